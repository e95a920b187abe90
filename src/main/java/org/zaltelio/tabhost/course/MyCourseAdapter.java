/*
 * Adapts a list of course groups to an ExpandableListView. Each group map stores its children
 * under a key equal to its own MyClassId value. Group rows show the name, an expiry line and an
 * arrow that follows the expanded state. The arrow is hidden when the group has no children. Child
 * rows show each child's MyClassName, with a connector line only on the first child.
 */
package org.zaltelio.tabhost.course;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.networkschool.R;

public class MyCourseAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Holds the caller's list itself, so cleanArray and addInfo change that list too.
	 */
	private ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the child list that getChildrenCount looked up most recently.
	 */
	private ArrayList<HashMap<String, Object>> item2 = new ArrayList<HashMap<String, Object>>();

	private Context mContext;
	private int mode;

	public MyCourseAdapter(Context context,
			ArrayList<HashMap<String, Object>> item, int mode) {
		this.mode = mode;
		mContext = context;
		this.item = item;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Empties the shared group list and returns it, ready to be refilled through addInfo.
	 */
	public ArrayList<HashMap<String, Object>> cleanArray() {
		item2.clear();
		item.clear();
		return item;
	}

	/**
	 * Appends the new groups after the existing ones and replaces the mode.
	 */
	public void addInfo(ArrayList<HashMap<String, Object>> listitem,
			int Footmode) {
		item.addAll(listitem);
		mode = Footmode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the position rather than the child map; the same applies to getGroup.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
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
			holder.vImageViewWire = (ImageView) convertView
					.findViewById(R.id.imageView_wire);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The children of this row's own group, stored under its MyClassId, whichever group
		// getChildrenCount counted last.
		ArrayList<HashMap<String, Object>> vChildren = (ArrayList<HashMap<String, Object>>) item
				.get(groupPosition).get(item.get(groupPosition).get("MyClassId"));
		// A child position beyond the list leaves the recycled row's previous text in place.
		if (childPosition < vChildren.size()) {
			holder.vTextView.setText((String) vChildren.get(childPosition).get(
					"MyClassName"));

		}

		// Only the first child of each group shows the connector line.
		if (childPosition == 0) {
			holder.vImageViewWire.setVisibility(View.VISIBLE);
		} else {
			holder.vImageViewWire.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String myclaaid = (String) item.get(groupPosition).get("MyClassId");
		// A group whose MyClassId is "7" has its children under the key "7" in the same map.
		item2 = (ArrayList<HashMap<String, Object>>) item.get(groupPosition)
				.get(myclaaid);

		return item2.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return item.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_course_my_item, null);

			holder.vImageView = (ImageView) convertView
					.findViewById(R.id.myCourseAdp_imageView);

			holder.vTextView = (TextView) convertView
					.findViewById(R.id.myCourseAdp_textView);
			holder.vTextView2 = (TextView) convertView
					.findViewById(R.id.myCourseAdp_textView_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The title always takes two lines, so group rows keep an even height.
		holder.vTextView.setLines(2);
		
		

		if (isExpanded) {
			holder.vImageView.setBackgroundResource(R.drawable.arrows_up);

		} else {
			holder.vImageView.setBackgroundResource(R.drawable.arrows_down);

		}
		
		// -----有效期---------------

		StringBuilder sb = new StringBuilder();
		// "1" shows the ValidityDate value as the valid-until date; any other value shows the
		// expired text. Both are colored through a font tag rendered by Html.fromHtml.
		if (item.get(groupPosition).get("IsValidityDate").equals("1")) {

			sb.append("<font color=\"-10771423\">有效期至："
					+ item.get(groupPosition).get("ValidityDate") + "</font>");

		} else {

			sb.append("<font color=\"-3332833\">已过期</font>");
		}
		holder.vTextView2.setText(Html.fromHtml(sb.toString()));

		holder.vTextView.setText((String) item.get(groupPosition).get(
				"MyClassName"));

		String myclaaid = (String) item.get(groupPosition).get("MyClassId");

		ArrayList<HashMap<String, Object>> vArrayList = (ArrayList<HashMap<String, Object>>) item
				.get(groupPosition).get(myclaaid);
		// INVISIBLE keeps the arrow's space, so titles stay aligned in groups with and without
		// children.
		if (vArrayList.size() == 0) {
			holder.vImageView.setVisibility(View.INVISIBLE);

		} else {
			holder.vImageView.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	private class ViewHolder {

		ImageView vImageView;
		TextView vTextView;

		ImageView vImageViewWire;

		TextView vTextView2;
	}
}
