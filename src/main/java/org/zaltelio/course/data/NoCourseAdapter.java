/*
 * Adapts a list of chapter maps, each with a "ChapterName" and a "Children" list of lesson maps,
 * to an expandable list, with one row per chapter and one per lesson. The isBoolean flag switches
 * every lesson row between a download-selection mode and a play mode. In download mode, rows are
 * marked against the shared vArrayListDownload list, and a click adds the lesson's VideoUrl and
 * posts a message to vHandler. In play mode, rows are coloured by "IsFree" and CourseStyle.style,
 * and a click opens NoMediaPlayActivity or a purchase dialog.
 */
package org.zaltelio.course.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.dao.DaoVideo;
import org.zaltelio.login.AnimCommon;
import org.zaltelio.mediaplay.NoMediaPlayActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseStyle;
import org.zaltelio.util.FileUtils;
import org.zaltelio.util.UniversalMethod;

public class NoCourseAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Holds the caller's chapter list itself, as given to the constructor, so changes made through
	 * either reference are seen by both.
	 */
	private ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> item2 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Receives what=2 with a String to show, and what=5 with the clicked lesson's map.
	 */
	Handler vHandler;
	//下载
	private ArrayList<HashMap<String, Object>> vArrayListDownload = new ArrayList<HashMap<String, Object>>();
	Boolean isBoolean = false;
	/**
	 * Comma-joined VideoUrls gathered across download-mode clicks; it is rebuilt in onClick and
	 * never read elsewhere.
	 */
	String result = "";
	public NoCourseAdapter(Context context,ArrayList<HashMap<String, Object>> item,Boolean isBoolean,Handler vHandler,DaoVideo vDaoVideo,ArrayList<HashMap<String, Object>> vArrayListDownload) {
		this.vArrayListDownload = vArrayListDownload;
		this.isBoolean = isBoolean;
		this.mContext = context;
		this.item = item;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.vHandler = vHandler;
	}
	/**
	 * Empties the caller's chapter list and download list in place, and also whichever chapter's
	 * "Children" list getChildrenCount last put in item2. It returns the now-empty list so the
	 * caller can refill it.
	 */
	public ArrayList<HashMap<String, Object>> cleanArray(){
		item2.clear();
		item.clear();
		vArrayListDownload.clear();
		return item;
	}

	/**
	 * Appends chapters to the list in place but swaps the download list for the given reference.
	 */
	public void addInfo(ArrayList<HashMap<String, Object>> listitem,ArrayList<HashMap<String, Object>> vArrayListDownload) {
		this.item.addAll(listitem);
		this.vArrayListDownload = vArrayListDownload;
	}
	public void setvArrayListDownload(ArrayList<HashMap<String, Object>> vArrayListDownload) {
		this.vArrayListDownload = vArrayListDownload;
	}
	public void cleanDownload(){
		vArrayListDownload.clear();
	}

	public Boolean getIsBoolean() {
		return isBoolean;
	}
	public void setIsBoolean(Boolean isBoolean) {
		this.isBoolean = isBoolean;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the index, not the lesson map; the view code reads lessons straight from item.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// The children of this row's own group, whichever group getChildrenCount counted last.
		ArrayList<HashMap<String, Object>> vChildren = (ArrayList<HashMap<String, Object>>) item.get(groupPosition).get("Children");
		final HashMap<String, Object> vHashMap = vChildren.get(childPosition);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.child_item, null);
			holder.vTextView = (TextView) convertView.findViewById(R.id.child_item_textView);
			holder.vImageView2 = (ImageView)convertView.findViewById(R.id.child_item_imageView_play);
			holder.childItem = (LinearLayout)convertView.findViewById(R.id.child_item_layout);
			holder.vImageViewWire = (ImageView)convertView.findViewById(R.id.imageView_wire);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		if (childPosition<vChildren.size()) {
			holder.vTextView.setText((String)vHashMap.get("MyClassName"));
		}
		// Only the first lesson row of each chapter shows the wire image.
		if (childPosition==0) {
			holder.vImageViewWire.setVisibility(View.VISIBLE);
		}else {
			holder.vImageViewWire.setVisibility(View.GONE);
		}

		if (isBoolean==true){
			// The icon ends as the check only if some entry matches. For example, with list [A, B]
			// and a row for B, i=0 sets the down icon and i=1 sets the check icon and breaks.
			if (vArrayListDownload.size()!=0) {
				for (int i = 0; i < vArrayListDownload.size(); i++) {
					String CODE = vArrayListDownload.get(i).get("VideoUrl").toString();
					if (CODE.equals(vHashMap.get("VideoUrl").toString())){
						holder.vImageView2.setBackgroundResource(R.drawable.check_alt);
						break;
					}
					holder.vImageView2.setBackgroundResource(R.drawable.btn_down_pressed);
				}
			}else {
				holder.vImageView2.setBackgroundResource(R.drawable.btn_down_pressed);
			}
		}else {
			
			// A lesson is playable when "IsFree" is "1" or CourseStyle.style is 1. Values other
			// than "1" and "0" leave the recycled row's colour and icon as they were.
			if (vHashMap.get("IsFree").equals("1")||CourseStyle.style==1) {
				holder.vTextView.setTextColor(mContext.getResources().getColor(R.color.black));
				holder.vImageView2.setBackgroundResource(R.drawable.play_style_2);
			}else if (vHashMap.get("IsFree").equals("0")) {
				holder.vTextView.setTextColor(mContext.getResources().getColor(R.color.gray9d));
				holder.vImageView2.setBackgroundResource(R.drawable.play_2_on_gray);
			}
		}
		holder.vImageView2.setVisibility(View.VISIBLE);
		// Every bind writes the first chapter's name into this lesson's map, so the map sent with
		// what=5 or used on click carries it.
		String MyClassNameOne = item.get(0).get("MyClassName").toString();
		vHashMap.put("MyClassNameOne", MyClassNameOne);
		// A fresh listener per bind captures this row's map, icon, index and sibling list, so a
		// recycled view never acts on an old row.
		holder.childItem.setOnClickListener(new itemOnClickListener(vHashMap,holder.vImageView2,childPosition,vChildren));

		return convertView;
	}
	//点击条目
	class itemOnClickListener implements View.OnClickListener{

		HashMap<String, Object> vHashMap;
		ImageView vImageView;
		int current;
		ArrayList<HashMap<String, Object>> vChildren;

		public itemOnClickListener(HashMap<String, Object> vHashMap,ImageView vImageView,int current,ArrayList<HashMap<String, Object>> vChildren){
			this.vImageView = vImageView;
			this.vHashMap = vHashMap;
			this.current = current;
			this.vChildren = vChildren;
		}

		@Override
		public void onClick(View v) {
			if (getIsBoolean()==true){
				String vResult = vHashMap.get("VideoUrl").toString();

				// Matching is a substring check on the joined string. For example, with the list
				// [A] and result "", result becomes ",A". The string is reset only when the list
				// is empty; otherwise it keeps earlier URLs and only gains new ones.
				if (vArrayListDownload.size()>0){
					for (int i = 0; i < vArrayListDownload.size(); i++) {
						if (!result.contains(vArrayListDownload.get(i).get("VideoUrl").toString())){
							result += ","+vArrayListDownload.get(i).get("VideoUrl").toString();
						}
					}
				}else {
					result = "";
				}
				// A lesson already present in result ignores the click.
				if (!result.contains(vResult)) {
					// The seven-day check reads the first chapter's map, not this lesson's.
					if (!item.get(0).get("IsSevenDay").toString().equals("1")) {

						Message message = new Message();
						message.what = 2;
						message.obj = "该课程在七天保退服务中,尚不能下载";
						vHandler.sendMessage(message);

					} else if (FileUtils.getAvailableExternalMemorySize() > 536870912) {
						// The stored entry holds only the VideoUrl, which is all the row binding
						// and the result string compare. The check icon is set at once, before any
						// notifyDataSetChanged.
						HashMap<String, Object> vMap = new HashMap<>();
						vMap.put("VideoUrl",vHashMap.get("VideoUrl").toString());
						vArrayListDownload.add(vMap);
						vImageView.setBackgroundResource(R.drawable.check_alt);
						Message vMessage = new Message();
						vMessage.what = 5;
						vMessage.obj = vHashMap;
						vHandler.sendMessage(vMessage);
					} else {
						Message message = new Message();
						message.what = 2;
						message.obj = "内存不足50M,下载失败";
						vHandler.sendMessage(message);
					}
				}
			}else {
				// Applies the same playable rule as getChildView, so the icon shown and the click
				// result agree.
				if (vHashMap.get("IsFree").equals("1")||CourseStyle.style==1) {
					Intent vIntent = new Intent();
					vIntent.setClass(mContext, NoMediaPlayActivity.class);
					// Set before startActivity so the player can use these animations.
					AnimCommon.set(R.anim.push_up_in,R.anim.push_up_out);
					vIntent.putExtra("current", current);
					// current indexes into this list, the children of the row's group.
					vIntent.putExtra("ArrayList", vChildren);
					vIntent.putExtra("video_name", vHashMap.get("MyClassName").toString());
					vIntent.putExtra("video_url", vHashMap.get("VideoUrl").toString());
					// mContext must be an Activity, or the cast on the next line throws
					// ClassCastException after the activity has already been started.
					mContext.startActivity(vIntent);
					((Activity)mContext).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);

				}else if (vHashMap.get("IsFree").equals("0")) {
					UniversalMethod.showACourseIsNullDialog(mContext,"该课程为收费课程,是否联系客服购买？");
				}
			}

		}
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Replaces item2 with this group's "Children" list, not a copy; cleanArray clears it.
		item2 = (ArrayList<HashMap<String, Object>>) item.get(groupPosition).get("Children");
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_course_data_item, null);
			holder.vImageView = (ImageView) convertView.findViewById(R.id.courseDataAdp_imageView);
			holder.vTextView = (TextView) convertView.findViewById(R.id.courseDataAdp_textView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The arrow follows the expanded state that the list passes in on each bind.
		if (isExpanded) {
			holder.vImageView.setBackgroundResource(R.drawable.arrows_down);
		}else {
			holder.vImageView.setBackgroundResource(R.drawable.arrows_up);
		}
		holder.vTextView.setText((String)(item.get(groupPosition ).get("ChapterName")));
		
		return convertView;
	}


	@Override
	public boolean hasStableIds() {
		// False because ids are plain positions, which change whenever cleanArray or addInfo
		// reshapes the list.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * One holder type serves both layouts: chapter rows fill vImageView and vTextView, and lesson
	 * rows fill vTextView, vImageView2, childItem and vImageViewWire.
	 */
	private class ViewHolder{
		ImageView vImageView;
		TextView vTextView;
		ImageView vImageView2;
		LinearLayout childItem;
		ImageView vImageViewWire;
	}
}
