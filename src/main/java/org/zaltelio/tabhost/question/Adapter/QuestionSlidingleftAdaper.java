/*
 * Feeds a string array into a list, one plain TextView per row, built in code rather than inflated
 * from a layout. getView styles a view only when the list passes no convertView to reuse, and
 * afterwards just sets the text. The array order is the display order, and getItemId returns the
 * position.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 侧滑菜单里的列表:每行一项文字。
 */
public class QuestionSlidingleftAdaper extends BaseAdapter {

	private Context context;
	private String[] items;

	public QuestionSlidingleftAdaper(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes that every recycled view was made here. Sizes are in dp scaled by
		// density, so 44 becomes 88 pixels at density 2.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			textView = new TextView(context);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			textView.setMinHeight((int) (44 * density));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding((int) (15 * density), 0, (int) (10 * density), 0);
			textView.setTextSize(16);
			textView.setTextColor(0xFF333333);
			// 按下时变成浅蓝色
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(0xFFD6E8F5));
			// The empty state set matches every state, so it must be added after the pressed
			// state; if it were added first it would always win.
			states.addState(new int[0], new ColorDrawable(0xFFFFFFFF));
			textView.setBackground(states);
		}
		textView.setText(items[position]);
		return textView;
	}
}
