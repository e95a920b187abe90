/*
 * Backs an expandable filter list in which each group title owns the values at the same index of
 * the children list. Both kinds of row come from createRow, which styles them differently:
 * children have smaller, lighter text on white and a deeper indent than their grey-backed group.
 * Rows are styled once, when no convertView is given, and after that only their text changes.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 侧滑菜单里的筛选列表:每组一个标题（如科目、年份）,组下是可选的值。
 */
public class QuestionexamSlidingleftAdaper extends BaseExpandableListAdapter {

	/**
	 * children must hold one list for each group; an extra group with no matching list makes
	 * getChildrenCount and getChildView throw.
	 */
	private List<String> groups;
	private List<List<String>> children;
	private Context context;
	/**
	 * Read once in the constructor; every dp size in createRow is multiplied by it.
	 */
	private float density;

	public QuestionexamSlidingleftAdaper(List<String> groups,
			List<List<String>> children, Context context) {
		this.groups = groups;
		this.children = children;
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs restart at 0 in each group. hasStableIds returns false, so the list does not
		// treat them as stable.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			// Group row: 16sp dark text on light grey with a 15dp left indent.
			textView = createRow(16, 0xFF333333, 0xFFEEEEEE, 15);
		}
		textView.setText(groups.get(groupPosition));
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			// Child row: 14sp text on white with a 30dp indent, twice the group's, so the values
			// sit visibly under their title.
			textView = createRow(14, 0xFF555555, 0xFFFFFFFF, 30);
		}
		textView.setText(children.get(groupPosition).get(childPosition));
		return textView;
	}

	private TextView createRow(int textSize, int textColor, int background,
			int paddingLeftDp) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Minimum height of 44dp, which is 66 pixels at density 1.5.
		textView.setMinHeight((int) (44 * density));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding((int) (paddingLeftDp * density), 0,
				(int) (10 * density), 0);
		textView.setTextSize(textSize);
		textView.setTextColor(textColor);
		// 按下时变成浅蓝色
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(0xFFD6E8F5));
		// Added after the pressed state because the empty state set matches anything, and the
		// first matching entry wins.
		states.addState(new int[0], new ColorDrawable(background));
		textView.setBackground(states);
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every value is selectable, so the list reports a child click for each row.
		return true;
	}
}
