/*
 * Plays the videos of a course list full-screen in landscape. The launching Intent supplies the
 * list, the start index and the first item's name, local path and URL. viewId wires the views and
 * player listeners, then calls paly, which stops the player, decrypts a local file and, after a
 * 2-second Timer, posts the path to vHandler, which hands it to the VideoView. onPrepared then
 * starts playback and the PROGRESS_CHANGED loop on myHandler. Scrolls on the root layout seek or
 * change music volume, and buttons and completion move through the list by the shared index
 * current. onPause stores the position through the play-record DAO, and onResume seeks back to it.
 */
package org.zaltelio.mediaplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.zaltelio.dao.DaoPlayRecorde;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseStyle;
import org.zaltelio.util.FileEnDecryptManager;
import org.zaltelio.util.FileUtils;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.VideoView;

/**
 * The activity is its own click, gesture and touch listener, so onClick dispatches on the id of
 * the view that was tapped.
 */
public class MediaPlayActivity extends Activity implements OnClickListener,
		OnGestureListener, OnTouchListener {
	RelativeLayout layout_loadinglogo, layout_title, layout_controls,
			layout_root, layout_gesture_volume, layout_gesture_progress;
	private VideoView custom_VideoPlay;
	SeekBar skbProgress;
	Button button_start, button_back, button_next, button_up;
	ImageView imageview_volume, imageview_progress;
	TextView textview_volume, textview_progress;
	private GestureDetector gestureDetector;
	private AudioManager audiomanager;
	private int playLength;
	/**
	 * Starts false while the video plays after preparation, so the first tap on the start button
	 * pauses; onClick flips it after every tap.
	 */
	private boolean isPaused;
	/**
	 * Delay in milliseconds before a HIDE_CONTROLER message hides the title and control bars;
	 * hideControllerDelay and onStopTrackingTouch both use it.
	 */
	private static final int TIME = 6868;
	/**
	 * HIDE_CONTROLER and PROGRESS_CHANGED are message codes for myHandler only; vHandler reads its
	 * own literals 1 and 2, so the shared value 1 does not clash.
	 */
	private static final int HIDE_CONTROLER = 1;
	/**
	 * While false, the seek bar shows no secondary buffer progress and user drags seek the player
	 * directly.
	 */
	private boolean isOnline = false;
	private boolean isChangedVideo = false;
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;
	private boolean firstScroll = false;
	/**
	 * 0 means no gesture mode; onScroll sets a mode on the first event of a drag and onTouch
	 * resets it to 0 on ACTION_UP.
	 */
	private int GESTURE_FLAG = 0;
	private static final float STEP_VOLUME = 2f;
	private static final float STEP_PROGRESS = 2f;
	private int maxVolume, currentVolume;
	/**
	 * Position in milliseconds, refreshed every 100 ms by the progress loop and also changed by
	 * seek bar drags and scroll gestures; the ±3000 ms gesture steps start from it.
	 */
	private long palyerCurrentPosition = 0;
	private long playerDuration = 0;

	private static int screenWidth = 0;
	private static int screenHeight= 0;

	String playedDownPath = null;
	String playedVideName = null;
	String playedVideoUrl = null;
	DaoPlayRecorde vDaoPlayRecorde;
	/**
	 * Replaced in viewId by the Intent's list; its maps are read by the keys "DownPath",
	 * "DownVideoName", "VideoUrl", "MyClassName", "IsFree" and "MyClassNameOne".
	 */
	ArrayList<HashMap<String, Object>> vArrayList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index of the playing item in vArrayList; MediaPlayUp and MediaPlayNext step it and step it
	 * back when it leaves the list.
	 */
	int current = 0;
	/**
	 * Set by vHandler to the last path given to the player; onResume checks it to decide whether a
	 * local file must be decrypted again.
	 */
	String palyURL = null;
	private static final int PROGRESS_CHANGED = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_media_play);
		vDaoPlayRecorde = new DaoPlayRecorde(this);
		// viewId also starts the first video, so the content view and the DAO must exist before it
		// runs.
		viewId();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The position is read before pause() so that onResume can seek back to the same
		// millisecond.
		playLength = custom_VideoPlay.getCurrentPosition();
		// The date uses "yyyy/MM/dd" and the time "hh:mm:ss", which is a 12-hour clock.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		String date = sDateFormat.format(new java.util.Date());
		SimpleDateFormat sTimeFormat = new SimpleDateFormat("hh:mm:ss");
		String time = sTimeFormat.format(new java.util.Date());
		// Stores the name, local path, URL and position (milliseconds as a string), the date and
		// time, and the list's first item's "MyClassNameOne" value.
		vDaoPlayRecorde.insertOrUpdate(playedVideName, playedDownPath,
				playedVideoUrl, String.valueOf(playLength), date, time,
				vArrayList.get(0).get("MyClassNameOne").toString());
		custom_VideoPlay.pause();
		button_start.setBackgroundResource(R.drawable.video_player);
		super.onPause();
	}

	@Override
	protected void onResume() {

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The loading logo stays up until onPrepared hides it.
		layout_loadinglogo.setVisibility(View.VISIBLE);
		// When isChangedVideo is set, this resume skips the seek-and-start once and clears the
		// flag.
		if (!isChangedVideo) {
			// The first onResume comes before paly's 2-second timer fires, so palyURL is still
			// null and the null branch runs with playLength 0.
			if (palyURL != null) {
				if (!palyURL.startsWith("http")) {
					// Local file: decrypt it, then resume playback after a delay
					FileEnDecryptManager.decrypt(palyURL);
					// The TimerTask runs on the Timer's own thread, so it only posts message 2 and
					// lets vHandler seek and start on the main thread.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message vMessage = new Message();
							vMessage.what = 2;
							vHandler.sendMessage(vMessage);
						}
					}, 2000);

				} else {
					custom_VideoPlay.seekTo(playLength);
					custom_VideoPlay.start();
				}
			} else {
				custom_VideoPlay.seekTo(playLength);
				custom_VideoPlay.start();
			}

		} else {
			isChangedVideo = false;
		}
		// For the delayed local path the player is not playing yet here, so the button icon and
		// the hide timer are left unchanged.
		if (custom_VideoPlay.isPlaying()) {
			button_start.setBackgroundResource(R.drawable.video_pauseer);
			hideControllerDelay();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing both codes stops the self-reposting progress loop and any pending hide, so
		// neither touches views after teardown.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (custom_VideoPlay.isPlaying()) {
			custom_VideoPlay.stopPlayback();
		}
		super.onDestroy();
	}

	/**
	 * Case 1 loads a new path into the player and case 2 resumes at playLength; only Timer tasks
	 * from paly and onResume send these messages.
	 */
	Handler vHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				palyURL = msg.obj.toString();
				custom_VideoPlay.setVideoPath(palyURL);
				break;
			case 2:
				custom_VideoPlay.seekTo(playLength);
				custom_VideoPlay.start();
				break;
			}

		}
	};

	private void viewId() {
		layout_loadinglogo = (RelativeLayout) findViewById(R.id.layout_loadinglogo);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		layout_controls = (RelativeLayout) findViewById(R.id.layout_controls);
		layout_root = (RelativeLayout) findViewById(R.id.layout_surfaceview);
		layout_root.setLongClickable(true);
		textview_media_name = (TextView) findViewById(R.id.textView_media_name);
		textview_time_start = (TextView) findViewById(R.id.textView_time_start);
		textview_time_end = (TextView) findViewById(R.id.textView_time_end);
		button_start = (Button) findViewById(R.id.button_media_start);
		button_up = (Button) findViewById(R.id.button_media_up);
		button_next = (Button) findViewById(R.id.button_media_next);
		button_back = (Button) findViewById(R.id.button_back);

		custom_VideoPlay = (VideoView) findViewById(R.id.course_custom_videoplay);
		skbProgress = (SeekBar) findViewById(R.id.seekBar_play);
		layout_gesture_volume = (RelativeLayout) findViewById(R.id.layout_gesture_volume);
		layout_gesture_progress = (RelativeLayout) findViewById(R.id.layout_gesture_progress);
		textview_progress = (TextView) findViewById(R.id.textView_progress_time);
		textview_volume = (TextView) findViewById(R.id.textView_volume_percentage);
		imageview_progress = (ImageView) findViewById(R.id.imageView_progress);
		imageview_volume = (ImageView) findViewById(R.id.imageView_volume);

		// On a player error this stops playback, clears isOnline and shows a dialog whose button
		// finishes the activity.
		custom_VideoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				custom_VideoPlay.stopPlayback();
				isOnline = false;
				showErrorDialog();
				return false;
			}
		});
		custom_VideoPlay.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				setVideoScale(SCREEN_DEFAULT);
				// The seek bar max is the duration in milliseconds, so progress values and seekTo
				// share units. For example, 3725000 ms gives i = 3725 s, minute = 62, hour = 1,
				// second = 5 and then minute = 2, shown as "01:02:05".
				int i = custom_VideoPlay.getDuration();
				playerDuration = i;
				skbProgress.setMax(i);
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				textview_time_end.setText(String.format("%02d:%02d:%02d", hour, minute,
						second));
				custom_VideoPlay.start();
				button_start.setBackgroundResource(R.drawable.video_pauseer);
				hideControllerDelay();

				// Starts the PROGRESS_CHANGED loop, which re-posts itself every
				// MEDIA_PLAYER_CHANGED ms until onDestroy removes it. The loop of an earlier video
				// is dropped first, so one loop runs.
				myHandler.removeMessages(PROGRESS_CHANGED);
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				layout_loadinglogo.setVisibility(View.GONE);
			}
		});

		custom_VideoPlay.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				MediaPlayNext();
			}
		});

		// maxVolume is cached once and later used as the divisor for the volume percentage.
		audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The activity is the gesture listener, and onTouch feeds it every touch event on the root
		// layout.
		gestureDetector = new GestureDetector(this, this);
		gestureDetector.setIsLongpressEnabled(true);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		layout_root.setOnClickListener(this);
		layout_root.setOnTouchListener(this);
		button_start.setOnClickListener(this);
		button_up.setOnClickListener(this);
		button_next.setOnClickListener(this);
		custom_VideoPlay.setOnClickListener(this);
		button_back.setOnClickListener(this);

		Intent intent = getIntent();
		String downPath = intent.getStringExtra("down_path");
		String videName = intent.getStringExtra("video_name");
		String videoUrl = intent.getStringExtra("video_url");
		vArrayList = (ArrayList<HashMap<String, Object>>) intent
				.getSerializableExtra("ArrayList");
		// current is passed as its own default, so it stays 0 when the Intent has no "current"
		// extra.
		current = intent.getIntExtra("current", current);
		// Starts the first video with the Intent's name, local path and URL.
		paly(videName, downPath, videoUrl);

	}


	TextView textview_time_start, textview_time_end, textview_media_name;

	public void showErrorDialog() {
		// show() runs before the window's content is replaced with the custom prompt layout;
		// setCancelable(false) means only the button closes the dialog.
		final AlertDialog vAlertDialog = new AlertDialog.Builder(this).create();
		vAlertDialog.show();
		Window window = vAlertDialog.getWindow();
		vAlertDialog.setCancelable(false);
		window.setContentView(R.layout.view_dialog_prompt2);
		TextView title = (TextView) window.findViewById(R.id.view_prompt_title);
		// The title and message are fixed strings.
		title.setText("错误");
		TextView vTextViewResult = (TextView) window
				.findViewById(R.id.view_prompt_textView);
		vTextViewResult.setGravity(Gravity.CENTER_HORIZONTAL);
		vTextViewResult.setText("视频播放已停止,请重新播放");
		View vButton = window.findViewById(R.id.view_prompt_button);
		vButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vAlertDialog.cancel();
				custom_VideoPlay.stopPlayback();
				finish();
			}
		});
	}

	/**
	 * Each call resets the time labels and gesture position and stops the current playback before
	 * the new source is loaded after a 2-second delay.
	 */
	private void paly(final String videName, final String downPath, final String videoUrl) {
		playedDownPath = downPath;
		playedVideName = videName;
		playedVideoUrl = videoUrl;
		textview_time_start.setText("00:00:00");
		textview_time_end.setText("00:00:00");
		custom_VideoPlay.stopPlayback();
		button_start.setBackgroundResource(R.drawable.video_player);
		palyerCurrentPosition = 0;
		textview_media_name.setText(videName);
		// A null path or the literal text "null" means the video has not been downloaded, so
		// videoUrl is streamed.
		if (downPath == null || downPath.equals("null")) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message vMessage = new Message();
					vMessage.obj = videoUrl;
					vMessage.what = 1;
					vHandler.sendMessage(vMessage);
				}
			}, 2000);
		} else {
			if (!downPath.startsWith("http")) {
				FileUtils vFileUtils = new FileUtils();
				// If the local file is missing, a toast is shown and the player stays stopped.
				if (!vFileUtils.isFolderExist(downPath)) {
					UniversalMethod.toastShow("视频不存在");
					return;
				} else {
					// Decrypt the downloaded file before handing it to the player
					FileEnDecryptManager.decrypt(downPath);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message vMessage = new Message();
							vMessage.obj = downPath;
							vMessage.what = 1;
							vHandler.sendMessage(vMessage);
						}
					}, 2000);
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 finishes; every key returns false, so the system still applies
		// its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.layout_surfaceview:
			// The two bars are toggled together: they are shown only when both are invisible, and
			// otherwise both are hidden.
			if (layout_title.getVisibility() == View.INVISIBLE
					&& layout_controls.getVisibility() == View.INVISIBLE) {
				layout_title.setVisibility(View.VISIBLE);
				layout_controls.setVisibility(View.VISIBLE);
			} else {
				layout_title.setVisibility(View.INVISIBLE);
				layout_controls.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.button_media_up:
			MediaPlayUp();
			break;
		case R.id.button_media_start:
			// The pending hide is cancelled so that pausing leaves the controls on screen;
			// resuming schedules a fresh hide.
			cancelDelayHide();
			if (isPaused) {
				custom_VideoPlay.start();
				button_start.setBackgroundResource(R.drawable.video_pauseer);
				hideControllerDelay();
			} else {
				custom_VideoPlay.pause();
				button_start.setBackgroundResource(R.drawable.video_player);
			}
			isPaused = !isPaused;
			break;
		case R.id.button_media_next:
			MediaPlayNext();
			break;
		}

	}

	private void MediaPlayUp() {
		// The index is moved first and restored if it falls below 0 or the list is empty, so
		// current never leaves the list.
		current--;
		String videoPath = null;
		if (current < 0 || vArrayList.size() == 0) {
			current++;
			return;
		}
		// If the list's text contains "DownPath", the list is treated as downloaded and the file
		// path is DownPath followed by DownVideoName, for example a folder ending in "/" plus
		// "a.mp4".
		if (vArrayList.toString().indexOf("DownPath") >= 0) {
			layout_loadinglogo.setVisibility(View.VISIBLE);
			videoPath = new StringBuilder().append(
					vArrayList.get(current).get("DownPath").toString()).append(
					vArrayList.get(current).get("DownVideoName").toString())
					.toString();
			String videoUrl = vArrayList.get(current).get("VideoUrl")
					.toString();
			String videoName = vArrayList.get(current).get("MyClassName")
					.toString();
			paly(videoName, videoPath, videoUrl);
		} else {
			// In a streamed list, only items with IsFree "1" are played, or any item when
			// CourseStyle.style is 1; videoPath stays null, so paly streams videoUrl.
			if (vArrayList.get(current).get("IsFree").equals("1")
					|| CourseStyle.style == 1) {
				layout_loadinglogo.setVisibility(View.VISIBLE);
				String videoUrl = vArrayList.get(current).get("VideoUrl")
						.toString();
				String videoName = vArrayList.get(current).get("MyClassName")
						.toString();
				paly(videoName, videoPath, videoUrl);
			}
		}
	}

	private void MediaPlayNext() {
		// Mirrors MediaPlayUp: it steps forward, restores the index at the end of the list, and is
		// also what onCompletion calls.
		current++;
		String videoPath = null;
		if (current >= vArrayList.size() || vArrayList.size() == 0) {
			current--;
			return;
		}
		if (vArrayList.toString().indexOf("DownPath") >= 0) {
			layout_loadinglogo.setVisibility(View.VISIBLE);
			videoPath = new StringBuilder().append(
					vArrayList.get(current).get("DownPath").toString()).append(
					vArrayList.get(current).get("DownVideoName").toString())
					.toString();
			String videoUrl = vArrayList.get(current).get("VideoUrl")
					.toString();
			String videoName = vArrayList.get(current).get("MyClassName")
					.toString();
			paly(videoName, videoPath, videoUrl);
		} else {
			if (vArrayList.get(current).get("IsFree").equals("1")
					|| CourseStyle.style == 1) {
				layout_loadinglogo.setVisibility(View.VISIBLE);
				String videoUrl = vArrayList.get(current).get("VideoUrl")
						.toString();
				String videoName = vArrayList.get(current).get("MyClassName")
						.toString();
				paly(videoName, videoPath, videoUrl);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_UP ends a gesture, so the mode resets and both overlays hide before the detector
		// sees the event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GESTURE_FLAG = 0;
			layout_gesture_volume.setVisibility(View.INVISIBLE);
			layout_gesture_progress.setVisibility(View.INVISIBLE);
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The next onScroll is marked as the first of this gesture, so it chooses the mode.
		firstScroll = true;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The first scroll event of a gesture decides whether it seeks or changes volume
		if (firstScroll) {
			// A tie between horizontal and vertical movement counts as progress.
			if (Math.abs(distanceX) >= Math.abs(distanceY)) {
				layout_gesture_volume.setVisibility(View.INVISIBLE);
				layout_gesture_progress.setVisibility(View.VISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
			} else {
				layout_gesture_volume.setVisibility(View.VISIBLE);
				layout_gesture_progress.setVisibility(View.INVISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
			}
		}
		if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// GestureDetector gives distance as previous minus current, so a positive
				// distanceX is a leftward drag and means backward. Each event past the threshold
				// moves 3000 ms: position 2000 moving backward becomes 3000.
				if (distanceX >= DensityUtil.dip2px(this, STEP_PROGRESS)) {
					imageview_progress
							.setImageResource(R.drawable.souhu_player_backward);
					if (palyerCurrentPosition > 3 * 1000)
						palyerCurrentPosition -= 3 * 1000;
					else
						palyerCurrentPosition = 3 * 1000;
				} else if (distanceX <= -DensityUtil.dip2px(this,
						STEP_PROGRESS)) {
					imageview_progress
							.setImageResource(R.drawable.souhu_player_forward);
					// With a 60000 ms duration, forward adds 3000 while the position is below
					// 44000; otherwise it jumps to 50000.
					if (palyerCurrentPosition < (playerDuration - 16 * 1000))
						palyerCurrentPosition += 3 * 1000;
					else
						palyerCurrentPosition = playerDuration - 10 * 1000;
				}
			}
			textview_progress.setText(UniversalMethod
					.converLongTimeToStr(palyerCurrentPosition)
					+ "/"
					+ UniversalMethod.converLongTimeToStr(playerDuration));
			// Every scroll event seeks, even when the threshold was not met.
			custom_VideoPlay.seekTo((int) palyerCurrentPosition);

		} else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
			// The volume is re-read on every event so that changes from hardware keys are picked
			// up.
			currentVolume = audiomanager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				// A positive distanceY is an upward drag and raises the volume, capped at
				// maxVolume; a downward drag stops at 0.
				if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {
					if (currentVolume < maxVolume) {
						currentVolume++;
					}
					imageview_volume
							.setImageResource(R.drawable.souhu_player_volume);

				} else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {
					if (currentVolume > 0) {
						currentVolume--;
						if (currentVolume == 0) {
							imageview_volume
									.setImageResource(R.drawable.souhu_player_silence);
						}
					}
				}
				// Integer percentage: with maxVolume 15 and currentVolume 7, the result is 700 /
				// 15 = 46%.
				int percentage = (currentVolume * 100) / maxVolume;
				textview_volume.setText(percentage + "%");
				// Flag 0 sets the stream volume without showing the system volume UI.
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);

			}
		}

		// Cleared after every event, so only the first scroll after onDown picks the mode.
		firstScroll = false;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}


	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;


	private void hideControllerDelay() {
		// A HIDE_CONTROLER message is queued after TIME ms; cancelDelayHide removes it.
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				// Each PROGRESS_CHANGED run copies the player position into the seek bar and
				// palyerCurrentPosition, then reposts itself.
				int i = custom_VideoPlay.getCurrentPosition();
				skbProgress.setProgress(i);
				palyerCurrentPosition = i;
				if (isOnline) {
					int j = custom_VideoPlay.getBufferPercentage();
					// Buffer percent scaled to the bar: with max 600000 and j = 50, the secondary
					// progress is 300000.
					skbProgress.setSecondaryProgress(skbProgress.getMax() * j
							/ 100);
				} else {
					skbProgress.setSecondaryProgress(0);
				}

				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				textview_time_start.setText(String.format("%02d:%02d:%02d", hour, minute,
						second));
				// The loop reposts itself every MEDIA_PLAYER_CHANGED ms until onDestroy or
				// onPrepared removes it.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, MEDIA_PLAYER_CHANGED);
				break;
			case HIDE_CONTROLER:
				layout_title.setVisibility(View.INVISIBLE);
				layout_controls.setVisibility(View.INVISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Period of the progress loop in milliseconds.
	 */
	private static final int MEDIA_PLAYER_CHANGED = 100;

	/**
	 * Only user drags seek: the loop's setProgress arrives with fromUser false, so it does not
	 * seek the player back.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			if (fromUser) {
				if (!isOnline) {
					custom_VideoPlay.seekTo(progress);
					palyerCurrentPosition = progress;
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
			// The controls stay visible while the thumb is dragged.
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A new hide is scheduled after TIME ms once the drag ends.
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		}
	}

	/**
	 * onPrepared calls this with SCREEN_DEFAULT; SCREEN_FULL sizes the view to the screen fields
	 * and sets the fullscreen flag.
	 */
	private void setVideoScale(int flag) {
		switch (flag) {
		case SCREEN_FULL:
			custom_VideoPlay.setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREEN_DEFAULT:
			int videoWidth = custom_VideoPlay.getVideoWidth();
			int videoHeight = custom_VideoPlay.getVideoHeight();

			int mWidth = screenWidth;
			int mHeight = screenHeight - 25;

			// Fits the video's aspect into the screen: for 1280x800 the height is 775, and a
			// 1920x1080 video has 1920*775 > 1280*1080, so mHeight becomes 1280*1080/1920 = 720.
			if (videoWidth > 0 && videoHeight > 0) {
					if (videoWidth * mHeight > mWidth * videoHeight) {
						mHeight = mWidth * videoHeight / videoWidth;
					} else if (videoWidth * mHeight < mWidth * videoHeight) {
						mWidth = mHeight * videoWidth / videoHeight;
					} 
				}
			// Clears the fullscreen flag that onCreate set.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}
}
