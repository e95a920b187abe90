/*
 * Feeds an expandable list from a list of group maps, each holding its class maps under a
 * configurable list key; group rows and class rows both show the value under a configurable name
 * key. The public constructor fixes the keys to "ChildList" and "ClassName", while subclasses pass
 * their own through the protected one and can override children to change how a group's classes
 * are found. Every child count and lookup goes through children, so each group map needs a list
 * under the key, because getChildrenCount calls size on whatever comes back. Ids are plain
 * positions.
 */
package org.zaltelio.tabhost.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.networkschool.R;

/**
 * The trial catalogue: each group map has "ClassId", "ClassName" and its classes under
 * "ChildList" ({ClassId, ClassName}).
 */
public class ExperienceCourseAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's own list object, not a copy; changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> item;
	/** the keys of a group's class list and of a group's or class's name */
	private final String childListKey, nameKey;

	/** mode: the callers pass 0; it changes nothing here. */
	public ExperienceCourseAdapter(Context context,
			ArrayList<HashMap<String, Object>> item, int mode) {
		this(context, item, "ChildList", "ClassName");
	}

	protected ExperienceCourseAdapter(Context context,
			ArrayList<HashMap<String, Object>> item, String childListKey, String nameKey) {
		this.item = item;
		this.childListKey = childListKey;
		this.nameKey = nameKey;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected ArrayList<HashMap<String, Object>> children(int groupPosition) {
		// The cast is unchecked, so a value of another type under the key fails with
		// ClassCastException at this point.
		return (ArrayList<HashMap<String, Object>>) item.get(groupPosition).get(childListKey);
	}

	@Override
	public int getGroupCount() {
		return item.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return item.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift whenever the list changes, so they cannot be stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_course_experience_item, null);
			holder.vImageView = (ImageView) convertView
					.findViewById(R.id.experienceAdp_imageView);
			holder.vTextView = (TextView) convertView
					.findViewById(R.id.experienceAdp_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The arrow is set on every bind because a recycled group view may still carry the other
		// arrow.
		if (isExpanded) {
			holder.vImageView.setBackgroundResource(R.drawable.arrows_up);
		} else {
			holder.vImageView.setBackgroundResource(R.drawable.arrows_down);
		}
		holder.vTextView.setText(String.valueOf(item.get(groupPosition).get(nameKey)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.child_item, null);
			holder.vTextView = (TextView) convertView
					.findViewById(R.id.child_item_textView);
			holder.vImageView = (ImageView) convertView
					.findViewById(R.id.child_item_imageView_play);
			holder.vImageViewWire = (ImageView) convertView
					.findViewById(R.id.imageView_wire);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a class row opens the class, it plays nothing
		holder.vImageView.setVisibility(View.GONE);
		// Only the first class of a group shows the wire image; the GONE branch hides it again on
		// recycled rows that had it.
		holder.vImageViewWire.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
		holder.vTextView.setText(String.valueOf(children(groupPosition)
				.get(childPosition).get(nameKey)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every class row is clickable, so the list's child-click listener fires for each one.
		return true;
	}

	private class ViewHolder {
		ImageView vImageView;
		TextView vTextView;
		ImageView vImageViewWire;
	}
}
