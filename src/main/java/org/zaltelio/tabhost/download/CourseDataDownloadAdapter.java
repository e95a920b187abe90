/*
 * Binds in-progress download items to rows that show a name, a progress bar and a state button,
 * and turns button taps into DownloadService requests. Each item's integer download state picks
 * the button's look. A tap changes the state on the item, hands the item to the application
 * through setStopOrStartDownloadMovieItem, and starts the service with a servicetype extra. In
 * edit mode, set by the owning activity, each row shows a delete button instead. It removes the
 * item from the list and sends servicetype 8.
 */
package org.zaltelio.tabhost.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.zaltelio.download.util.DownloadMovieItem;
import org.zaltelio.download.util.DownloadService;
import org.zaltelio.download.util.MyBaseAdapter;
import org.zaltelio.networkschool.MainApplication;
import org.zaltelio.networkschool.R;
import org.zaltelio.util.UniversalMethod;

public class CourseDataDownloadAdapter extends MyBaseAdapter{
	private Context mContext;
	private ListView downloListView;
	private List<DownloadMovieItem> movies;
	private boolean isEditState;
	private MainApplication myApp;
	
	/**
	 * Binds itself to the ListView, so creating it is enough to show the rows. The cast needs the
	 * application class to be MainApplication.
	 */
	public CourseDataDownloadAdapter(Context context, ListView downloadListView, List<DownloadMovieItem> movies) {
		this.mContext = context;
		this.downloListView = downloadListView;
		this.movies = movies;
		this.downloListView.setAdapter(this);
		myApp=(MainApplication)mContext.getApplicationContext();
	}
  
	@Override
	public int getCount() {
		return movies.size();
	}

	@Override
	public Object getItem(int position) {
		return movies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DownloadMovieItem d = movies.get(position);
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored in their tag. New rows are inflated and tagged
		// once.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_course_data_download_item, null);
			holder = new ViewHolder();
			holder.textviewName = (TextView) convertView
					.findViewById(R.id.download_list_item_textview_name);
			holder.textviewSpeed = (TextView) convertView
					.findViewById(R.id.download_list_item_textview_speed);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_list_item_progressbar);
			holder.buttonPause = (Button) convertView
					.findViewById(R.id.download_list_item_button_pause);
			holder.buttonDelete = (Button) convertView
					.findViewById(R.id.download_list_item_button_delete);
			convertView.setTag(holder);
		}
		if (d != null) {
			// 12 shows the wait icon; 2 and 3 show the two icons a tap swaps between; 5 shows a
			// red retry label; 6 shows a player icon. Other codes leave the button as the recycled
			// row had it.
			switch (d.getDownloadState()) {
			case 12:
				holder.buttonPause
						.setBackgroundResource(R.drawable.download_wait);
				holder.textviewSpeed.setText("等待中");
				break;
			case 2:
				holder.buttonPause
						.setBackgroundResource(R.drawable.download_past);
				holder.buttonPause.setVisibility(View.VISIBLE);
				holder.textviewSpeed.setText(d.getPercentage());
				break;
			case 3:
				holder.buttonPause
						.setBackgroundResource(R.drawable.download_ing);
				holder.buttonPause.setVisibility(View.VISIBLE);
				holder.textviewSpeed.setText(d.getPercentage());
				break;
			case 5:
				holder.buttonPause.setBackgroundResource(0);
				holder.buttonPause.setText("重试");
				holder.buttonPause.setTextColor(Color.parseColor("#FF0000"));
				// While an item is in state 5, the file at its path is deleted each time its row
				// is bound.
				String pattth=d.getFilePath();
				File vFile=new  File(pattth);
				if (vFile.exists()) {
					vFile.delete();
				}
				break;
			case 6:
				holder.buttonPause
						.setBackgroundResource(R.drawable.video_player);
				holder.buttonPause.setVisibility(View.VISIBLE);
				holder.textviewSpeed.setText(d.getPercentage());
				break;
			}
			// Edit mode hides the state button and wires the delete button. Outside edit mode the
			// delete listener is cleared and the button hidden.
			if (isEditState) {
				holder.buttonDelete.setVisibility(View.VISIBLE);
				holder.buttonPause.setVisibility(View.GONE);
				holder.buttonDelete.setOnClickListener(new MyOnClick(holder,d,true,position));
			} else {
				holder.buttonDelete.setOnClickListener(null);
				holder.buttonDelete.setVisibility(View.GONE);
				holder.buttonPause.setVisibility(View.VISIBLE);
			}
			// The bar's maximum is the total count, so count 1000 with current 250 fills a
			// quarter. The size text, "current/total" through dataSize, replaces the text set in
			// the switch for every state.
			int count = d.getProgressCount();
			int currentPress = d.getCurrentProgress();
			holder.progressBar.setMax(count);
			holder.progressBar.setProgress(currentPress);
			holder.textviewSpeed.setText(UniversalMethod.dataSize(currentPress)
					+ "/"
					+ UniversalMethod.dataSize(count));
			// String.replace drops every ".mp4" in the name, not just a trailing one.
			holder.textviewName.setText(d.getMovieName().replace(".mp4", ""));
			holder.buttonPause.setOnClickListener(new MyOnClick(holder, d,false,position));
		}
		return convertView;
	}

	class ViewHolder {
		public TextView textviewName;
		public TextView textviewSpeed;
		public ProgressBar progressBar;
		public Button buttonPause;
		public Button buttonDelete;
	}
	/**
	 * Keeps the row position and looks the item up again at tap time, since the activity's polling
	 * can swap the list through setMovies.
	 */
	class MyOnClick implements View.OnClickListener {
		private ViewHolder holder;
		private DownloadMovieItem dmi;
		private boolean isDeleteMovie;
		private int position;
		public MyOnClick(ViewHolder holder, DownloadMovieItem dmi,boolean isDeleteMovie, int position) {
			this.holder = holder;
			this.dmi = dmi;
			this.isDeleteMovie = isDeleteMovie;
			this.position= position;
		}

		@Override
		public void onClick(View v) {
			// Taps on a position past the current list's end are ignored, e.g. after a delete
			// shrank the list.
			if (position<movies.size()) {
				this.dmi = movies.get(position);
				Intent i = new Intent(mContext, DownloadService.class);
				if(isDeleteMovie){
					myApp.setStopOrStartDownloadMovieItem(dmi); 
					movies.remove(position);
					notifyDataSetChanged();
					i.putExtra("servicetype",8);
				}else{
					// State 6 only prints the name and path; the intent still goes out with no
					// servicetype extra.
					if(dmi.getDownloadState() == 6){
						System.out.println("播放："+dmi.getMovieName()+"--路径是："+dmi.getFilePath());
					}else {
						int code = dmi.getDownloadState();
						// 3 becomes 4 and sends 7; 2 becomes 3 and sends 3; 5 becomes 4, sends 7
						// and shows the wait icon. Other codes change nothing but still start the
						// service.
						switch (code) {
						case 3:
							holder.buttonPause.setBackgroundResource(R.drawable.download_past);
							i.putExtra("servicetype",7);
							dmi.setDownloadState(4);
							break;
						case 2:
							holder.buttonPause.setBackgroundResource(R.drawable.download_ing);
							dmi.setDownloadState(3);
							i.putExtra("servicetype",3);
							break;
						case 5:
							dmi.setDownloadState(4);
							i.putExtra("servicetype",7);
							((Button)v).setText("");
							((Button)v).setBackgroundResource(R.drawable.download_wait);
							break;
						}
					}
					
				}
				// Every tap path passes the item to the application and starts the service. The
				// delete path passes it twice.
				myApp.setStopOrStartDownloadMovieItem(dmi); 
				mContext.startService(i); 

			}
		} 

	}    
	
	public List<DownloadMovieItem> getMovies() {
		return movies;
	}
	
    /**
     * Does not refresh the rows; the caller follows with notifyDataSetChanged.
     */
    public void setMovies(List<DownloadMovieItem> movies) {
		this.movies = movies;
	}
	
	public boolean isEditState() {
		return isEditState;
	}

	/**
	 * Takes effect on the next getView, so callers follow with notifyDataSetChanged.
	 */
	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}
}
