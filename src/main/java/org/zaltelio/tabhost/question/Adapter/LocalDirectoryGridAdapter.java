/*
 * Builds the answer-sheet grid cells for a directory's exams. Each cell shows the exam's order ID,
 * and its background marks whether the exam has an answer and what verdict value, "0" or "1", it
 * carries.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.LocalDirectory;

/**
 * 答题卡适配器
 */
public class LocalDirectoryGridAdapter extends BaseAdapter {
	private LocalDirectory directory;
	private LayoutInflater inflater;

	public LocalDirectoryGridAdapter(Context context, LocalDirectory directory) {
		this.directory = directory;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return directory.exams.size();
	}

	@Override
	public Object getItem(int position) {
		return directory.exams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh each time because the background is set only under conditions, so a
		// reused cell could keep another exam's background.
		convertView = inflater.inflate(R.layout.list_question_option, null);
		TextView optionTextView = (TextView) convertView.findViewById(R.id.optionTextView);
		optionTextView.setText(String.valueOf(directory.exams.get(position).getOrderId()));

		if (directory.exams.get(position).getUserAnswer() != null && directory.exams.get(position).getUserAnswer().length() != 0) {
			convertView.setBackgroundResource(R.drawable.contenttext_bg3);
		}
		// Runs after the answered check, so a verdict overrides it: an answered exam with "1" ends
		// on contenttext_bg5. Null or any other value keeps the earlier background.
		if (directory.exams.get(position).getRightOrWrong() != null) {
			if (directory.exams.get(position).getRightOrWrong().equals("0")) {
				convertView.setBackgroundResource(R.drawable.contenttext_bg4);
			} else if (directory.exams.get(position).getRightOrWrong().equals("1")) {
				convertView.setBackgroundResource(R.drawable.contenttext_bg5);
			}
		}

		return convertView;
	}
}
