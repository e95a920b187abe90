/*
 * Supplies the digits 0 to 9 as ten cells, each showing its number in the option layout.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zaltelio.networkschool.R;

public class Question_optionAdapter extends BaseAdapter {

	// 参数设置
	private LayoutInflater inflater;
	/**
	 * getItem returns these values, and each equals its own position.
	 */
	private int[] num = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	public Question_optionAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return num.length;
	}

	@Override
	public Object getItem(int position) {
		return num[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh each time without reusing convertView; the text is the digit at this
		// position, e.g. position 7 shows "7".
		View view = inflater.inflate(R.layout.list_question_option, null);
		// 对布局元素进行赋值
		TextView optionTextView = (TextView) view
				.findViewById(R.id.optionTextView);
		optionTextView.setText(String.valueOf(num[position]));

		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// 使GridView中的元素都可以获得焦点
		return true;
	}

}
