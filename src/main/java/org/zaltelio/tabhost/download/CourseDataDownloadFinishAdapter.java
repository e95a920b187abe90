/*
 * Shows one row per finished download from a list of maps, with the name, the formatted size and
 * the finish time. The owning screen switches edit mode with setEditState and has to refresh the
 * list for the change to show. Outside edit mode a tap on the row or its play button opens the
 * player; in edit mode only the delete button acts, sending the row map to the screen's handler as
 * message 2. cleanArray and addInfo change the shared list in place.
 */
package org.zaltelio.tabhost.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.mediaplay.MediaPlayActivity;
import org.zaltelio.networkschool.R;

/**
 * Finished downloads (video_table rows with DOWN_CODE "1": MyClassName, DownSize, DownTime,
 * DownPath, DownVideoName, VideoUrl, MyClassNameOne). A row plays its file; in edit mode its
 * delete button sends what=2 with the row map to the handler.
 */
public class CourseDataDownloadFinishAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> item;
	private Handler vHandler;
	private boolean isEditState;

	public CourseDataDownloadFinishAdapter(Context context,
			ArrayList<HashMap<String, Object>> item, Handler vHandler) {
		this.mContext = context;
		this.item = item;
		this.vHandler = vHandler;
	}

	public void cleanArray() {
		// Clears the list handed to the constructor, so the caller's list is emptied as well.
		item.clear();
	}

	/** isCourseOn: the caller always passes true; the rows are shown the same either way. */
	public void addInfo(ArrayList<HashMap<String, Object>> listitem, Boolean isCourseOn) {
		// Appends in order with no duplicate check; a row added twice shows twice.
		item.addAll(listitem);
	}

	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_course_data_download_finish_item, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.download_finish_list_item_layout);
			holder.textviewName = (TextView) convertView
					.findViewById(R.id.download_finish_list_item_textview_name);
			holder.textviewSize = (TextView) convertView
					.findViewById(R.id.download_finish_list_item_textview_size);
			holder.textviewTime = (TextView) convertView
					.findViewById(R.id.download_finish_list_item_textview_finish_time);
			holder.buttonPlay = (Button) convertView
					.findViewById(R.id.download_finish_list_item_button_play);
			holder.buttonDelete = (Button) convertView
					.findViewById(R.id.download_finish_list_item_button_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, Object> vHashMap = item.get(position);
		holder.textviewName.setText(String.valueOf(vHashMap.get("MyClassName")));
		// A numeric DownSize is turned into a size with units by Formatter; anything else,
		// including a missing value shown as "null", stays as stored text.
		String size = String.valueOf(vHashMap.get("DownSize"));
		try {
			size = Formatter.formatFileSize(mContext, Long.parseLong(size));
		} catch (NumberFormatException e) {
			// not a byte count: shown as stored
		}
		holder.textviewSize.setText(size);
		holder.textviewTime.setText(String.valueOf(vHashMap.get("DownTime")));
		View.OnClickListener play = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEditState is read at click time, not bind time, so a mode switch takes effect
				// even on rows not yet redrawn.
				if (!isEditState) {
					play(position);
				}
			}
		};
		holder.layout.setOnClickListener(play);
		holder.buttonPlay.setOnClickListener(play);
		if (isEditState) {
			holder.buttonPlay.setVisibility(View.GONE);
			holder.buttonDelete.setVisibility(View.VISIBLE);
			holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message vMessage = new Message();
					vMessage.what = 2;
					// Carries the row map itself, not its position, so the message still names the
					// same row if positions shift.
					vMessage.obj = vHashMap;
					vHandler.sendMessage(vMessage);
				}
			});
		} else {
			// The listener is cleared and both buttons are reset because a recycled view may come
			// from an edit-mode row.
			holder.buttonDelete.setOnClickListener(null);
			holder.buttonDelete.setVisibility(View.GONE);
			holder.buttonPlay.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Plays the downloaded file; the whole list goes along, so the player's previous/next move
	 * through the other downloaded files (it joins DownPath and DownVideoName).
	 */
	private void play(int position) {
		HashMap<String, Object> vHashMap = item.get(position);
		Intent vIntent = new Intent();
		vIntent.setClass(mContext, MediaPlayActivity.class);
		// DownPath and DownVideoName are joined directly, so DownPath must end with a separator.
		vIntent.putExtra("down_path", String.valueOf(vHashMap.get("DownPath"))
				+ String.valueOf(vHashMap.get("DownVideoName")));
		vIntent.putExtra("video_name", String.valueOf(vHashMap.get("MyClassName")));
		vIntent.putExtra("video_url", String.valueOf(vHashMap.get("VideoUrl")));
		vIntent.putExtra("current", position);
		// A copy of the list, so later changes to the adapter's list leave the player's untouched;
		// "current" is this row's index in it.
		vIntent.putExtra("ArrayList", new ArrayList<HashMap<String, Object>>(item));
		mContext.startActivity(vIntent);
		((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	class ViewHolder {
		LinearLayout layout;
		TextView textviewName;
		TextView textviewSize;
		TextView textviewTime;
		Button buttonPlay;
		Button buttonDelete;
	}
}
