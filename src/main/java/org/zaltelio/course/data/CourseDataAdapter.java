/*
 * Drives a two-level expandable list of course chapters and their lessons, and turns a lesson
 * click into playback, a download request or a purchase prompt. Each group map in item gives its
 * title through "ChapterName" and its lessons through a "Children" list of maps. Each lesson row
 * chooses its icon and text colour from isBoolean, the "IsFree" value and CourseStyle.style. In
 * download mode the rows and the click listener share vArrayListDownload, the caller's list of
 * selected "VideoUrl" entries, and the accumulated result string. Download requests, and refusals
 * with their reason text, reach the caller as Handler messages.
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
import org.zaltelio.mediaplay.MediaPlayActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseStyle;
import org.zaltelio.util.FileUtils;
import org.zaltelio.util.UniversalMethod;

public class CourseDataAdapter extends BaseExpandableListAdapter
{

	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Group maps. getChildView and onClick also read item.get(0), the first group, for
	 * "MyClassName" and "IsSevenDay", so binding or clicking a child needs at least one group.
	 */
	private ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> item2 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Maps that each hold a "VideoUrl". The constructor, addInfo and setvArrayListDownload store
	 * the caller's list reference, so clearing or adding here changes the caller's list as well.
	 */
	private ArrayList<HashMap<String, Object>> vArrayListDownload = new ArrayList<HashMap<String, Object>>();
	/**
	 * Receives what=5 with a lesson map when a download is queued, and what=2 with a message
	 * string when one is refused.
	 */
	Handler vHandler;
	/**
	 * When true, lesson rows act as download checkboxes rather than play buttons. getChildView and
	 * onClick both read it, so setIsBoolean takes effect on the next bind or click.
	 */
	Boolean isBoolean = false;
	/**
	 * Comma-prefixed URLs merged from vArrayListDownload across clicks, for example ",u1,u2". It
	 * is emptied only when a click finds vArrayListDownload empty.
	 */
	String result = "";

	/**
	 * Stores references and makes no copies: info becomes item, so later addInfo and cleanArray
	 * calls change the caller's list.
	 */
	public CourseDataAdapter(Context context,
							 ArrayList<HashMap<String, Object>> info,
							 Boolean isBoolean,
							 Handler vHandler,
							 DaoVideo vDaoVideo,
							 ArrayList<HashMap<String, Object>> vArrayListDownload)
	{
		this.vArrayListDownload = vArrayListDownload;
		this.isBoolean = isBoolean;
		this.mContext = context;
		this.item = info;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.vHandler = vHandler;
	}

	/**
	 * Empties the lists in place and returns item, which is now empty and is the same object that
	 * was passed in as info.
	 */
	public ArrayList<HashMap<String, Object>> cleanArray()
	{
		item2.clear();
		item.clear();
		vArrayListDownload.clear();
		return item;
	}

	/**
	 * Appends the new groups to the existing ones, but replaces the download list reference rather
	 * than merging into it.
	 */
	public void addInfo(ArrayList<HashMap<String, Object>> listitem,
						ArrayList<HashMap<String, Object>> vArrayListDownload)
	{
		item.addAll(listitem);
		this.vArrayListDownload = vArrayListDownload;
	}

	public void setvArrayListDownload(
			ArrayList<HashMap<String, Object>> vArrayListDownload)
	{
		this.vArrayListDownload = vArrayListDownload;
	}

	public void cleanDownload()
	{
		vArrayListDownload.clear();
	}

	public Boolean getIsBoolean()
	{
		return isBoolean;
	}

	public void setIsBoolean(Boolean isBoolean)
	{
		this.isBoolean = isBoolean;
	}

	/**
	 * Returns the index itself, boxed as an Integer, rather than the lesson map.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition,
							 final int childPosition,
							 boolean isLastChild,
							 View convertView,
							 ViewGroup parent)
	{
		// The children of this row's own group, whichever group getChildrenCount counted last.
		ArrayList<HashMap<String, Object>> vChildren = (ArrayList<HashMap<String, Object>>) item
				.get(groupPosition).get("Children");
		HashMap<String, Object> vHashMap = vChildren.get(childPosition);
		ViewHolder holder = null;
		// A null convertView means a fresh inflate, and its holder is saved as the tag. A recycled
		// view reuses the holder and keeps the colour and icon from its previous bind until they
		// are set again below.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.child_item, null);
			holder.vTextView = (TextView) convertView
					.findViewById(R.id.child_item_textView);
			holder.vImageView2 = (ImageView) convertView
					.findViewById(R.id.child_item_imageView_play);
			holder.childItem = (LinearLayout) convertView.findViewById(R.id.child_item_layout);
			holder.vImageViewWire=(ImageView)convertView.findViewById(R.id.imageView_wire);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (childPosition < vChildren.size())
		{
			// 下面的章
			holder.vTextView.setText((String) vHashMap
					.get("MyClassName"));
		}
		// The wire image shows only on the first lesson of each group.
		if(childPosition==0)
		{
			holder.vImageViewWire.setVisibility(View.VISIBLE);
		}else
		{
			holder.vImageViewWire.setVisibility(View.GONE);
		}
		
		// The icon ends as check_alt when any entry's URL equals this lesson's URL. For example,
		// with entries [A, B] and lesson B, i=0 sets btn_down_pressed and i=1 sets check_alt and
		// breaks. An empty list goes straight to btn_down_pressed.
		if (isBoolean)
		{
			if (vArrayListDownload.size() != 0)
			{
				for (int i = 0; i < vArrayListDownload.size(); i++)
				{

					String CODE = vArrayListDownload.get(i).get(
							"VideoUrl").toString();
					if (CODE.equals(vHashMap.get("VideoUrl").toString()))
					{
						holder.vImageView2
								.setBackgroundResource(R.drawable.check_alt);
						break;
					} else
					{
						holder.vImageView2
								.setBackgroundResource(R.drawable.btn_down_pressed);
					}
				}

			} else
			{
				holder.vImageView2
						.setBackgroundResource(R.drawable.btn_down_pressed);
			}

		} else if (vHashMap.get("IsFree").equals("1")
				|| CourseStyle.style==1)
		{
			holder.vTextView.setTextColor(mContext.getResources().getColor(
					(R.color.black)));
			holder.vImageView2
					.setBackgroundResource(R.drawable.play_style_2);
		} else if (vHashMap.get("IsFree").equals("0"))
		{
			holder.vTextView.setTextColor(mContext.getResources().getColor(
					(R.color.gray9d)));
			holder.vImageView2
					.setBackgroundResource(R.drawable.play_2_on_gray);
		}
		holder.vImageView2.setVisibility(View.VISIBLE);
		
		
		// Each bind copies the first group's MyClassName into this lesson's map under
		// "MyClassNameOne". That map is the object later passed to the listener and sent in the
		// what=5 message.
		String MyClassNameOne=(item.get(0).get("MyClassName").toString());
		vHashMap.put("MyClassNameOne", MyClassNameOne);
		// The listener captures this lesson's map, its icon view, its index and its group's
		// children as they are at bind time.
		holder.childItem.setOnClickListener(new itemOnClickListener(vHashMap,
				holder.vImageView2, childPosition, vChildren));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Side effect: item2 now refers to this group's children, which cleanArray clears.
		item2 = (ArrayList<HashMap<String, Object>>) item.get(groupPosition)
				.get("Children");

		return item2.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public int getGroupCount()
	{
		return item.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * The arrow follows the expansion state: arrows_down when expanded, arrows_up when collapsed.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_course_data_item,
					null);
			holder.vImageView = (ImageView) convertView
					.findViewById(R.id.courseDataAdp_imageView);

			holder.vTextView = (TextView) convertView
					.findViewById(R.id.courseDataAdp_textView);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (isExpanded)
		{
			holder.vImageView.setBackgroundResource(R.drawable.arrows_down);
		} else
		{
			holder.vImageView.setBackgroundResource(R.drawable.arrows_up);
		}
		holder.vTextView.setText((String) item.get(groupPosition).get(
				"ChapterName"));

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	// 自定义些VIEW
	private class ViewHolder
	{
		/**
		 * Group rows fill vImageView and vTextView. Lesson rows fill vTextView, vImageView2,
		 * childItem and vImageViewWire. Fields that a row type does not use stay null.
		 */
		ImageView vImageView;
		TextView vTextView;
		ImageView vImageView2;
		LinearLayout childItem;
		ImageView vImageViewWire;
	}

	/**
	 * Handles taps on a lesson row. Download mode and play mode are chosen at click time from
	 * getIsBoolean.
	 */
	class itemOnClickListener implements View.OnClickListener
	{
		HashMap<String, Object> vHashMap;
		int current;
		ImageView vImageView;
		ArrayList<HashMap<String, Object>> vChildren;

		public itemOnClickListener(HashMap<String, Object> vHashMap,
								   ImageView vImageView, int current,
								   ArrayList<HashMap<String, Object>> vChildren)
		{
			this.vImageView = vImageView;
			this.vHashMap = vHashMap;
			this.current = current;
			this.vChildren = vChildren;
		}

		@Override
		public void onClick(View v)
		{
			if (CourseDataAdapter.this.getIsBoolean())
			{
				String vResult = vHashMap.get("VideoUrl").toString();
				// 如果缓存里面有数据
				if (vArrayListDownload.size() > 0)
				{
					// Merges every selected URL into result using a substring test. For example,
					// with result ",x/a1", the URL "x/a" counts as present and is not appended.
					for (int i = 0; i < vArrayListDownload.size(); i++)
					{

						if (!result.contains(vArrayListDownload.get(i).get(
								"VideoUrl").toString()))
						{
							result += ","
									+ vArrayListDownload.get(i).get("VideoUrl")
									.toString();
						}
					}
				} else
				{
					// An empty selection list discards all earlier accumulated URLs.
					result = "";
				}
				// A URL already found in result makes the click do nothing, so a lesson is queued
				// at most once while it remains selected.
				if (!result.contains(vResult))
				{
					// 七天保退才能下载
					if (item.get(0).get("IsSevenDay").toString().equals("1"))
					{
						// 判断内存卡是不是大于512M
						if (FileUtils.getAvailableExternalMemorySize() > 1024 * 1024
								* 512)
						{
							// Runs when external memory exceeds 1024*1024*512 = 536870912 bytes, a
							// product that fits in int. The lesson URL is added to the shared
							// list, so later binds show check_alt for it.
							HashMap<String, Object> vMap = new HashMap<String, Object>();
							vMap.put("VideoUrl", vHashMap.get("VideoUrl")
									.toString());
							vArrayListDownload.add(vMap);
							vImageView.setBackgroundResource(R.drawable.check_alt);
							
							
							
							Message vMessage=new Message();
							vMessage.what=5;
							vMessage.obj=vHashMap;
							vHandler.sendMessage(vMessage);
						} else
						{
							// The memory check failed, so nothing is added and the caller receives
							// what=2 with this text.
							Message message = new Message();
							message.what = 2;
							message.obj = "内存不足50M,下载失败";
							vHandler.sendMessage(message);
						}
					}

					// 不能下载
					else
					{
						// The first group's IsSevenDay is not "1", so no download is queued.
						Message message = new Message();
						message.what = 2;
						message.obj = "该课程在七天保退服务中,尚不能下载";
						vHandler.sendMessage(message);
					}
				}
			} else if (vHashMap.get("IsFree").equals("1")
					|| CourseStyle.style==1)
			{
				// "ArrayList" is the children list of the row's group, and "current" is the index
				// into it.
				Intent vIntent = new Intent();
				vIntent.setClass(mContext, MediaPlayActivity.class);
				AnimCommon.set(R.anim.push_up_in, R.anim.push_up_out);
				vIntent.putExtra("current", current);
				vIntent.putExtra("ArrayList", vChildren);
				vIntent.putExtra("video_name",
						vHashMap.get("MyClassName").toString());
				vIntent.putExtra("video_url", vHashMap.get("VideoUrl")
						.toString());
				vIntent.putExtra("urlStyle", "1");
				// The statement after this casts mContext to Activity, so this adapter needs an
				// Activity context; any other context throws ClassCastException there.
				mContext.startActivity(vIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_up_in, R.anim.push_up_out);
			} else if (vHashMap.get("IsFree").equals("0"))
			{
				// A paid lesson with style not 1 only opens a dialog.
				UniversalMethod
						.showACourseIsNullDialog(mContext,"该课程为收费课程,是否联系客服购买？");
			}
		}
	}
}
