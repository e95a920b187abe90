/*
 * Adapts a list of maps to the rows of the teacher-choice popup, each row showing the map's
 * "TeacherName" value as text. The row's position doubles as its id, and the list is the caller's
 * own object, so changes made to it show once the list view is refreshed.
 */
package org.zaltelio.course.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.networkschool.R;

/**
 * The teachers of the teacher-choice popup, one "TeacherName" a row.
 */
public class TeacherPopupWindowAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> item;

	public TeacherPopupWindowAdapter(Context context, ArrayList<HashMap<String, Object>> item) {
		this.item = item;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a null convertView inflates a new row, with no parent passed; a recycled row is
			// reused as it is.
			convertView = mInflater.inflate(R.layout.view_popupwindow_item, null);
		}
		TextView vTextView = (TextView) convertView.findViewById(R.id.popupAdp_textView);
		// String.valueOf turns a missing "TeacherName" into the text "null" instead of failing.
		vTextView.setText(String.valueOf(item.get(position).get("TeacherName")));
		return convertView;
	}
}
