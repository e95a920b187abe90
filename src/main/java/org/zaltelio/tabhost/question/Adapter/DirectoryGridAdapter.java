/*
 * Backs a grid of exam entries from a Directory, with one cell per entry that shows its order id
 * and a background chosen from its answer state. Each call inflates a new cell from the option
 * layout. doModeType decides whether an answered entry is colored by comparing the user's answer
 * with the system answer, or only marked as answered.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.Directory;

public class DirectoryGridAdapter extends BaseAdapter {
	private Directory directory;
	private LayoutInflater inflater;
	private String doModeType;

	public DirectoryGridAdapter(Context context, Directory directory,
			String doModeType) {
		this.directory = directory;
		this.inflater = LayoutInflater.from(context);
		this.doModeType = doModeType;
	}

	@Override
	public int getCount() {
		// The cell count follows directory.exams directly, so that list must be non-null whenever
		// the grid asks for it.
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
		View view = inflater.inflate(R.layout.list_question_option, null);
		TextView alreadStat = (TextView) view
				.findViewById(R.id.optionTextView);
		alreadStat.setText(String.valueOf(directory.exams.get(position)
				.getOrderId()));

		// A set rightOrWrong takes precedence over the user's answer: "0" gets the same background
		// as a correct answer in lookExam mode, "1" the same as a wrong one, and any other value
		// keeps the layout's default.
		if (directory.exams.get(position).getRightOrWrong() != null) {
			if (directory.exams.get(position).getRightOrWrong().equals("0")) {
				view.setBackgroundResource(R.drawable.contenttext_bg4);
			} else if (directory.exams.get(position).getRightOrWrong()
					.equals("1")) {
				view.setBackgroundResource(R.drawable.contenttext_bg5);
			}
		} else {
			if (directory.exams.get(position).getUserAnswer() != null) {

				// An empty answer leaves the default background, as a null one does, so the entry
				// shows as unanswered.
				if (directory.exams.get(position).getUserAnswer().length() == 0) {

				} else {
					if (doModeType.equals("lookExam")) {
						if (directory.exams.get(position).getUserAnswer()
								.equals(directory.exams.get(position).getSysAnswer())) {
							// 答对
							view.setBackgroundResource(R.drawable.contenttext_bg4);
						} else {
							view.setBackgroundResource(R.drawable.contenttext_bg5);
						}
					} else {
						view.setBackgroundResource(R.drawable.contenttext_bg3);
					}

				}

			}
		}

		return view;
	}

}
