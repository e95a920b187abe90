/*
 * Shows a fixed help screen as a collapsible list, where each of seven titles expands to one body
 * text, both read from string resources. onCreate finds the list, wires the back button and
 * removes the default group indicator, then init builds the child lists and an anonymous adapter
 * that reads them. The adapter's group methods read the local title array and its child methods
 * read the childTexts field, so both must hold the same number of entries. Leaving by the back
 * button or the back key finishes with a slide-down transition.
 */
package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zaltelio.networkschool.R;

/**
 * @Description:常见问题
 *
 */
public class AskActivity extends Activity implements View.OnClickListener {

	/**
	 * init ends by setting this list's adapter, so it must be assigned before init is called.
	 */
	ExpandableListView expandList;
	/**
	 * One inner list per group, each holding exactly one body string; built in init and read by
	 * the adapter on every child call.
	 */
	ArrayList<List<String>> childTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_ask);
		expandList = (ExpandableListView) findViewById(R.id.AskAct_ExpandableListView);
		findViewById(R.id.button_back).setOnClickListener(this);
		// Removes the built-in expand arrow; getGroupView draws its own arrow image instead.
		expandList.setGroupIndicator(null);
		init();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, so holding the key does not call
		// finish repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		// Returns false even after finishing, so the key event is not reported as consumed.
		return false;
	}

	// 初始化数据
	private void init() {
		// title 数据
		String titleTextStrs[] = {
				getResources().getString(R.string.helpTitleStr1),
				getResources().getString(R.string.helpTitleStr2),
				getResources().getString(R.string.helpTitleStr3),
				getResources().getString(R.string.helpTitleStr4),
				getResources().getString(R.string.helpTitleStr5),
				getResources().getString(R.string.helpTitleStr6),
				getResources().getString(R.string.helpTitleStr7) };

		// Child 数据
		String childTextStrs[] = {
				getResources().getString(R.string.helpChildStr1),
				getResources().getString(R.string.helpChildStr2),
				getResources().getString(R.string.helpChildStr3),
				getResources().getString(R.string.helpChildStr4),
				getResources().getString(R.string.helpChildStr5),
				getResources().getString(R.string.helpChildStr6),
				getResources().getString(R.string.helpChildStr7) };

		// Pairs titles and bodies by index, so group i gets the single child childTextStrs[i]. The
		// loop runs over titleTextStrs.length, so the body array needs at least as many entries;
		// for example, 7 titles and 7 bodies give 7 groups with one child each.
		childTexts = new ArrayList<List<String>>();
		for (int i = 0; i < titleTextStrs.length; i++) {
			List<String> childlist = new ArrayList<String>();
			childlist.add(childTextStrs[i]);
			childTexts.add(childlist);
		}

		// The anonymous adapter captures the local titleTextStrs array, so the titles need no
		// field of their own.
		BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {

			/**
			 * 获得某个父项的某个子项
			 */
			public Object getChild(int groupPosition, int childPosition) {

				return childTexts.get(groupPosition).get(childPosition);
			}

			/**
			 * 获得子项的ID
			 */
			public long getChildId(int groupPosition, int childPosition) {

				// Child and group IDs are plain positions, and hasStableIds returns false, so they
				// are not relied on across data changes.
				return childPosition;
			}

			/**
			 * 获取显示指定子项的视图对象
			 * 
			 * @param groupPosition 组位置
			 * @param childPosition 子项位置
			 * @param isLastChild 子项是否最后一各子项
			 * @param convertView 重用已有的视图对象
			 * @param parent 返回的视图对象始终依附于的视图组
			 * @return 返回一个视图对象
			 */
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// A recycled row reuses the holder stored in its tag, which skips another inflate
				// and findViewById.
				if (convertView == null) {

					holder = new ViewHolder();
					// 取得布局文件引用
					convertView = LayoutInflater.from(AskActivity.this).inflate(
							R.layout.child_ask_item, null);
					holder.vTextView = (TextView) convertView
							.findViewById(R.id.child_item_textView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The text is set for both new and recycled views, so a reused row never keeps an
				// earlier group's text.
				holder.vTextView.setText(childTexts.get(groupPosition).get(
						childPosition));
				return convertView;
			}

			/**
			 * 获取指定父项的子项数
			 * 
			 * @param groupPosition 组位置
			 * @return 子项数量
			 */
			public int getChildrenCount(int groupPosition) {

				// Always 1 here, since init gave each inner list a single entry.
				return childTexts.get(groupPosition).size();
			}

			/**
			 * 获取指定组位置的组数据
			 * 
			 * @param groupPosition 组位置
			 * @return 组的标题
			 */
			public Object getGroup(int groupPosition) {

				return titleTextStrs[groupPosition];
			}

			/**
			 * 获得组的数量
			 */
			public int getGroupCount() {

				return titleTextStrs.length;
			}

			/**
			 * 获取组的ID
			 * 
			 * @param groupPosition 组位置
			 */
			public long getGroupId(int groupPosition) {

				return groupPosition;
			}

			/**
			 * 获取显示指定组的视图对象
			 * 
			 * @param groupPosition 组位置
			 * @param isExpanded 该组是展开状态还是伸缩状态
			 * @param convertView 重用已有的视图(View)对象
			 * @param parent 返回的视图(View)对象始终依附于的视图组
			 */
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				if (convertView == null) {

					holder = new ViewHolder();
					// 取得布局文件引用
					convertView = LayoutInflater.from(AskActivity.this).inflate(
							R.layout.activity_course_experience_item, null);
					holder.vImageViewIcon = (ImageView) convertView
							.findViewById(R.id.experienceAdp_imageView_icon);
					holder.vImageView = (ImageView) convertView
							.findViewById(R.id.experienceAdp_imageView);
					holder.vTextView = (TextView) convertView
							.findViewById(R.id.experienceAdp_textView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The arrow is set on every call because a recycled group view may still show the
				// other state.
				if (isExpanded) {
					holder.vImageView
							.setBackgroundResource(R.drawable.arrows_up);
				} else {
					holder.vImageView
							.setBackgroundResource(R.drawable.arrows_down);
				}

				// The shared item layout has an icon slot that this screen hides; the padding is
				// also reapplied on each bind.
				holder.vImageViewIcon.setVisibility(View.GONE);
				holder.vTextView.setPadding(0, 10, 0, 10);
				// 填充数据
				holder.vTextView.setText(titleTextStrs[groupPosition]);

				return convertView;
			}

			/**
			 * 获取指定组中的子项Item是否可在选择
			 * 
			 * @param groupPosition 组位置
			 * @param childPosition 子项位置
			 */
			public boolean isChildSelectable(int groupPosition, int childPosition) {

				// Returning false keeps body rows unselectable, so they act as read-only text.
				return false;
			}

			/**
			 * 如果为true这组ID将在所有的组中是唯一的
			 */
			public boolean hasStableIds() {

				return false;
			}
		};
		expandList.setAdapter(adapter);
	}

	/**
	 * Caches the views found in an inflated row. Child rows fill only vTextView, while group rows
	 * fill the text and both images.
	 */
	private class ViewHolder {
		TextView vTextView;
		ImageView vImageView;
		ImageView vImageViewIcon;
		LinearLayout vLinearLayout;
	}
}
