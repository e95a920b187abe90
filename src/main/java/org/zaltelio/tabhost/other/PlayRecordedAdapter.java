/*
 * Backs a date-grouped list of play records and also acts as the scroll listener of a
 * TitledListView. Each row shows a record's name, date header, class name, formatted progress and
 * viewing time. Tapping a row opens MediaPlayActivity with that record's path, name, URL and class
 * name. A row's date header is shown only on the first row and wherever the date differs from the
 * row above, so grouping relies on records with equal dates sitting next to each other. On scroll,
 * the pinned title either moves or takes the first visible row's date.
 */
package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zaltelio.mediaplay.MediaPlayActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.TitledListView;

public class PlayRecordedAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {
	/**
	 * The constructor replaces this empty list with the caller's list by reference, so the adapter
	 * reads the caller's list in place rather than a copy.
	 */
	private List<PlayRecordedInfo> datas = new ArrayList<PlayRecordedInfo>();
	private LayoutInflater mInflater;
	Context vContext;

	public PlayRecordedAdapter(Context context, List<PlayRecordedInfo> _data) {
		this.vContext = context;
		this.datas = _data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not identify a record once the list changes.
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row view is
	 * first inflated.
	 */
	class ViewHolder {
		public TextView textViewVideName;

		public TextView textViewTile;

		public TextView textViewClassName;

		public TextView textViewVideLength;

		public TextView textViewVideTime;

		LinearLayout layout;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_title_list, null);

			holder.textViewVideName = (TextView) convertView.findViewById(R.id.content);
			holder.textViewTile = (TextView) convertView.findViewById(R.id.title);
			holder.textViewClassName = (TextView) convertView.findViewById(R.id.playRecordAdp_textView_className);
			holder.textViewVideLength = (TextView) convertView.findViewById(R.id.playRecordAdp_textView_videoLength);
			holder.textViewVideTime = (TextView) convertView.findViewById(R.id.playRecordAdp_textView_videoTime);
			
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		

		// Row views are recycled, so every text and the header visibility are set on each call;
		// otherwise a reused row would keep the previous record's values.
		holder.textViewVideName.setText(datas.get(position).getVideName());
		holder.textViewTile.setText(datas.get(position).getVideoDate());
		holder.textViewClassName.setText(datas.get(position).getClassName());
		// The stored length is a string parsed with Long.valueOf; a non-numeric value throws
		// NumberFormatException here.
		holder.textViewVideLength.setText("观看进度：" + UniversalMethod.converLongTimeToStr(Long.valueOf(datas.get(position).getVideoLength())) );
		holder.textViewVideTime.setText("观看时间：" + datas.get(position).getVideoTime());

		// With dates A, A, B, rows 0 and 2 show the header and row 1 hides it with GONE, so it
		// takes no space.
		if (position == 0) {
			holder.textViewTile.setVisibility(View.VISIBLE);
		} else if (position < getCount()
				&& !datas.get(position).getVideoDate()
						.equals(datas.get(position - 1).getVideoDate())) {
			holder.textViewTile.setVisibility(View.VISIBLE);
		} else {
			holder.textViewTile.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, and it captures this call's final position, so a
		// recycled row opens the record it currently shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent vIntent = new Intent();
				vIntent.setClass(vContext, MediaPlayActivity.class);
				vIntent.putExtra("down_path",  datas.get(position).getVidePath());
				vIntent.putExtra("video_name",  datas.get(position).getVideName());
				vIntent.putExtra("video_url",  datas.get(position).getVideoUrl());
				
				// The player gets a fixed start index of 0 and a one-element list whose single map
				// holds the class name.
				vIntent.putExtra("current", 0 );  
				ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> vHashMap = new HashMap<String, Object>();
				vHashMap.put("MyClassNameOne",  datas.get(position).getClassName() );
				item.add(vHashMap);
				
				vIntent.putExtra("ArrayList", item);  
				
				// The context is cast to Activity for the transition, so the adapter must be built
				// with an Activity context.
				vContext.startActivity(vIntent); 
				((Activity)vContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing happens on an empty list. If item 3 is first visible with date A and item 4 has
		// date B, the title is moved; with equal dates, or when the first visible row is the last
		// one, the title is set to that row's date. The view must be a TitledListView.
		if (datas.size() != 0) {
			if (firstVisibleItem + 1 < datas.size()) {
				if (!datas.get(firstVisibleItem).getVideoDate()
						.equals(datas.get(firstVisibleItem + 1).getVideoDate())) {
					((TitledListView) view).moveTitle();
				} else {
					((TitledListView) view).updateTitle(datas
							.get(firstVisibleItem).getVideoDate());
				}
			} else {
				((TitledListView) view).updateTitle(datas
						.get(firstVisibleItem).getVideoDate());
			}
		}
	}
}
