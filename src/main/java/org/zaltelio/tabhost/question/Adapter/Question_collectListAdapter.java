/*
 * Shows a list of course classes, one row per class with its name and recordNum value, using a
 * view holder kept in each row's tag. The list passed to the constructor replaces the empty
 * default. Its reference is read on every call, so later changes to it appear after
 * notifyDataSetChanged.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.CourseClass;

public class Question_collectListAdapter extends BaseAdapter {

	private List<CourseClass> courseClasses = new ArrayList<CourseClass>();
	private Context context;
	private LayoutInflater inflater;

	public Question_collectListAdapter(List<CourseClass> courseClasses,
			Context context) {
		this.courseClasses = courseClasses;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return courseClasses.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the CourseClass at the position; item ids are the positions themselves.
		return courseClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Viewv {
		TextView classNameText;
		TextView recordText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Viewv viewv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.question_collect_list_view,
					null);
			viewv = new Viewv();
			viewv.classNameText = (TextView) convertView
					.findViewById(R.id.classNameText);
			viewv.recordText = (TextView) convertView
					.findViewById(R.id.recordText);

			convertView.setTag(viewv);
		} else {
			viewv = (Viewv) convertView.getTag();
		}
		viewv.classNameText.setText(courseClasses.get(position).className);
		// String.valueOf turns recordNum into its text form for display.
		viewv.recordText.setText(String.valueOf(courseClasses.get(position).recordNum));
		return convertView;
	}

}
