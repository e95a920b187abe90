/*
 * Plays course videos full-screen in landscape and steps through a list of episodes passed in the
 * launching intent. onCreate binds the views and listeners, reads the intent and calls paly. paly
 * resets the UI and, after a 2 s timer, passes a stream URL or a decrypted local path to the video
 * view through vHandler. Once the player is prepared, myHandler runs a 100 ms loop that mirrors
 * the position on the seek bar and clock, and it also hides the controls after a delay. Horizontal
 * drags seek in 3 s steps and vertical drags change music volume; onPause stores the position in
 * the play record database and onResume resumes from it.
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
import android.media.MediaPlayer.OnErrorListener;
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
 * The activity is its own click, gesture and touch listener: onTouch feeds raw events to
 * gestureDetector, which calls back into onDown and onScroll below.
 */
@SuppressWarnings("deprecation")
public class NoMediaPlayActivity extends Activity implements OnClickListener, OnGestureListener, OnTouchListener
{
	private final static int			HIDE_CONTROLER					= 1;															//隐藏控制器
	private static int					screenWidth						= 0;															// 屏幕宽
	private static int					screenHeight					= 0;															// 屏幕高
	private static final int			PROGRESS_CHANGED				= 0;
	/**
	 * Delay in milliseconds before a HIDE_CONTROLER message hides the title and control bars; it
	 * is also rescheduled when a seek-bar drag ends.
	 */
	private static final int			TIME							= 6868;															// 隐藏时间
	/**
	 * Measured in dip and converted with DensityUtil.dip2px, so one scroll event must move at
	 * least this far before the volume changes by one step.
	 */
	private static final float			STEP_VOLUME						= 2f;															// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
	private static final int			GESTURE_MODIFY_VOLUME			= 2;															// 声音
	private static final int			GESTURE_MODIFY_PROGRESS			= 1;															// 进度
	/**
	 * Also in dip; a horizontal scroll event shorter than this neither seeks forward nor back.
	 */
	private static final float			STEP_PROGRESS					= 2f;															// 协调进度滑动时步长
	private static final int			SCREEN_FULL						= 0;
	private static final int			SCREEN_DEFAULT					= 1;

	RelativeLayout						layout_title;																					// 标题布局
	RelativeLayout						layout_controls;																				// 控制器布局
	RelativeLayout						layout_loadinglogo;																				// loading布局
	RelativeLayout						layout_root;																					// 根布局
	TextView							textview_media_name;																			// 视频名称
	TextView							textview_time_start;																			// 开始时间
	TextView							textview_time_end;																				// 结束时间
	Button								button_start;																					// 开始暂停按钮
	Button								button_up;																						// 上一集按钮
	Button								button_next;																					// 下一集按钮
	Button								button_back;																					// 返回按钮
	SeekBar								skbProgress;																					// 进度条
	private AudioManager				audiomanager;																					// 音频管理器
	private boolean						isOnline						= false;														// 是否在线
	private int							maxVolume, currentVolume;
	private VideoView					custom_VideoPlay;																				// 播放器
	private boolean						isChangedVideo					= false;														// 是否切换视频
	String								playedDownPath					= null;															// 当前播放视频地址
	String								playedVideName					= null;															// 当前播放视频名称
	String								playedVideoUrl					= null;															// 当前播放视频URL
	private boolean						isPaused						= false;														// 是否暂停
	private GestureDetector				gestureDetector;																				// 声明手势识别器
	private boolean						firstScroll						= false;														// 上下滑动标志
	private int							GESTURE_FLAG					= 0;															// 手势标志（0无 1进度 2声音)
	/**
	 * Position in milliseconds, shared by the progress loop, the seek bar listener and the scroll
	 * gesture, which moves it in 3000 ms steps.
	 */
	private long						palyerCurrentPosition			= 0;															// 当前播放位置
	private long						playerDuration					= 0;															// 视频长度
	RelativeLayout						layout_gesture_volume;
	RelativeLayout						layout_gesture_progress;
	TextView							textview_progress;
	TextView							textview_volume;
	ImageView							imageview_progress;
	ImageView							imageview_volume;
	/**
	 * Milliseconds captured in onPause; onResume and vHandler seek back to it.
	 */
	private int							playLength;																						// 视频播放记录时间
	DaoPlayRecorde						vDaoPlayRecorde;																				// 播放视频数据库
	/**
	 * Episode entries, replaced with the intent's list in viewId; current is the index of the
	 * entry now playing.
	 */
	ArrayList<HashMap<String, Object>>	vArrayList						= new ArrayList<HashMap<String, Object>>();
	int									current							= 0;
	/**
	 * Set only by vHandler message 1, and onResume checks its prefix to tell a local file from a
	 * stream.
	 */
	String								palyURL							= null;															// 播放地址
	/**
	 * Created on the main thread, so the java.util.Timer tasks post here instead of touching the
	 * video view from the timer thread. Message 1 sets msg.obj as the video path; message 2
	 * resumes at playLength.
	 */
	Handler								vHandler						= new Handler()
																		{

																			@Override
																			public void handleMessage(Message msg)
																			{
																				switch (msg.what)
																				{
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

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display awake for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_media_play);
		vDaoPlayRecorde = new DaoPlayRecorde(this);
		// viewId also reads the intent and starts the first video.
		viewId();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// Captured before pause() so the saved record holds the position the user actually
		// reached.
		playLength = custom_VideoPlay.getCurrentPosition();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		String date = sDateFormat.format(new java.util.Date());
		SimpleDateFormat sTimeFormat = new SimpleDateFormat("hh:mm:ss");
		String time = sTimeFormat.format(new java.util.Date());
		// Needs vArrayList to have at least one entry with a MyClassNameOne key; the position is
		// stored as a decimal string of milliseconds.
		vDaoPlayRecorde.insertOrUpdate(playedVideName, playedDownPath, playedVideoUrl, String.valueOf(playLength), date, time, vArrayList.get(0).get("MyClassNameOne").toString());
		custom_VideoPlay.pause();
		button_start.setBackgroundResource(R.drawable.video_player);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Forces landscape on every resume, not only on the first one.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)// 强制横屏
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		layout_loadinglogo.setVisibility(View.VISIBLE);
		// When isChangedVideo is set, this resume skips seeking once and clears the flag.
		if (!isChangedVideo)
		{
			if (palyURL != null)
			{
				// A local file is decrypted again, and the resume waits 2 s, then goes through
				// vHandler message 2.
				if (!palyURL.startsWith("http"))
				{
					FileEnDecryptManager.decrypt(palyURL);
					Timer timer = new Timer();
					timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							Message vMessage = new Message();
							vMessage.what = 2;
							vHandler.sendMessage(vMessage);
						}
					}, 2000);
				}
				else
				{
					// A stream resumes at once from the saved position.
					custom_VideoPlay.seekTo(playLength);
					custom_VideoPlay.start();
				}
			}
			else
			{
				// palyURL stays null until vHandler sets the first source, so the first resume
				// after onCreate takes this branch with playLength still 0.
				custom_VideoPlay.seekTo(playLength);
				custom_VideoPlay.start();
			}

		}
		else
		{
			isChangedVideo = false;
		}
		// The pause icon and the delayed hide are set only if playback is already running at this
		// point.
		if (custom_VideoPlay.isPlaying())
		{
			button_start.setBackgroundResource(R.drawable.video_pauseer);
			hideControllerDelay();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the self-rescheduling progress loop and any pending hide, so neither touches the
		// views after destruction.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (custom_VideoPlay.isPlaying()) custom_VideoPlay.stopPlayback();
		super.onDestroy();
	}

	private void viewId()
	{
		layout_loadinglogo = (RelativeLayout) findViewById(R.id.layout_loadinglogo);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		layout_controls = (RelativeLayout) findViewById(R.id.layout_controls);
		layout_root = (RelativeLayout) findViewById(R.id.layout_surfaceview);
		// The root layout is long-clickable so that it keeps receiving the touch stream that
		// drives the gestures.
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

		// On any player error, playback stops and a dialog that can only close the activity is
		// shown.
		custom_VideoPlay.setOnErrorListener(new OnErrorListener()
		{

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				custom_VideoPlay.stopPlayback();
				isOnline = false;
				showErrorDialog();
				return false;
			}
		});
		custom_VideoPlay.setOnPreparedListener(new OnPreparedListener()
		{

			@Override
			public void onPrepared(MediaPlayer mp)
			{
				setVideoScale(SCREEN_DEFAULT);
				// Duration in ms becomes the seek bar maximum, so bar progress and player position
				// share one unit.
				int i = custom_VideoPlay.getDuration();
				playerDuration = i;
				skbProgress.setMax(i);
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				// For example 3725000 ms gives i = 3725 s, minute 62, hour 1, second 5, minute 2,
				// shown as 01:02:05.
				textview_time_end.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				custom_VideoPlay.start();
				button_start.setBackgroundResource(R.drawable.video_pauseer);
				hideControllerDelay();
				// Starts the progress polling loop that reschedules itself every 100 ms, after
				// dropping the loop of an earlier video.
				myHandler.removeMessages(PROGRESS_CHANGED);
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				// Hides the loading overlay shown by onResume or by switching episodes.
				layout_loadinglogo.setVisibility(View.GONE);
			}
		});
		// At the end of a video the next entry starts; at the last entry MediaPlayNext changes
		// nothing.
		custom_VideoPlay.setOnCompletionListener(new OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				MediaPlayNext();
			}
		});
		audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// maxVolume is the divisor for the volume percentage shown in onScroll.
		maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		gestureDetector = new GestureDetector(this, this);// 实例化手势识别器
		gestureDetector.setIsLongpressEnabled(true); // 保证拖动时不退出播放
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		layout_root.setOnClickListener(this);
		layout_root.setOnTouchListener(this);
		button_start.setOnClickListener(this);
		button_up.setOnClickListener(this);
		button_next.setOnClickListener(this);
		custom_VideoPlay.setOnClickListener(this);
		button_back.setOnClickListener(this);

		// 初始化
		Intent intent = this.getIntent();
		String downPath = intent.getStringExtra("down_path");
		String videName = intent.getStringExtra("video_name");
		String videoUrl = intent.getStringExtra("video_url");
		// Unchecked cast: the extra must be an ArrayList of HashMap entries, since every episode
		// method indexes it.
		vArrayList = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("ArrayList");
		// Without a current extra, the index keeps its default of 0.
		current = intent.getIntExtra("current", current);
		paly(videName, downPath, videoUrl);
	}

	/**
	 * 显示播放错误对话框
	 * 
	 * @return void
	 */
	public void showErrorDialog()
	{

		// show() comes before getWindow().setContentView, so the custom prompt layout replaces the
		// dialog's content after it is shown.
		final AlertDialog vAlertDialog = new AlertDialog.Builder(this).create();
		vAlertDialog.show();
		android.view.Window window = vAlertDialog.getWindow();
		// Not cancelable, so the button is the only way out, and it stops playback and finishes
		// the activity.
		vAlertDialog.setCancelable(false);
		window.setContentView(R.layout.view_dialog_prompt2);
		TextView vTextViewTitle = (TextView) window.findViewById(R.id.view_prompt_title);
		vTextViewTitle.setText("错误");
		TextView vTextViewResult = (TextView) window.findViewById(R.id.view_prompt_textView);
		vTextViewResult.setGravity(Gravity.CENTER_HORIZONTAL);
		vTextViewResult.setText("视频播放已停止,请重新播放");
		window.findViewById(R.id.view_prompt_button).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				vAlertDialog.cancel();
				custom_VideoPlay.stopPlayback();
				finish();
			}
		});
	}

	/**
	 * 播放视频
	 * 
	 * @param videName
	 * @return void
	 */
	private void paly(final String videName, final String downPath, final String videoUrl)
	{
		// Stored so that onPause can write them to the play record.
		playedDownPath = downPath;
		playedVideName = videName;
		playedVideoUrl = videoUrl;
		// 初始化组件
		textview_time_start.setText("00:00:00");
		textview_time_end.setText("00:00:00");
		// Releases the previous source before a new one is set.
		custom_VideoPlay.stopPlayback();
		button_start.setBackgroundResource(R.drawable.video_player);
		palyerCurrentPosition = 0;
		textview_media_name.setText(videName);
		// A missing download path, given either as null or as the text "null", means the video is
		// streamed from videoUrl after a 2 s delay.
		if (downPath == null || downPath.equals("null"))
		{
			Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					Message vMessage = new Message();
					vMessage.obj = videoUrl;
					vMessage.what = 1;
					vHandler.sendMessage(vMessage);
				}
			}, 2000);
		}
		else
		{
			// A path beginning with http gets no branch here, so the view is reset but no source
			// is set.
			if (!downPath.startsWith("http"))
			{
				FileUtils vFileUtils = new FileUtils();
				if (!vFileUtils.isFolderExist(downPath))
				{
					// If the file does not exist, only a toast is shown and no source is set.
					UniversalMethod.toastShow("视频不存在");
				}
				else
				{
					// Decrypts the file in place, then sets the same path as the source 2 s later
					// on the main thread.
					FileEnDecryptManager.decrypt(downPath);
					Timer timer = new Timer();
					timer.schedule(new TimerTask()
					{

						@Override
						public void run()
						{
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
	public void onClick(View v)
	{
		boolean flag;
		switch (v.getId())
		{
			case R.id.button_back:
				finish();
				break;
			case R.id.layout_surfaceview:
				// Shows both bars only when both are hidden; in any other state a tap hides both.
				if (layout_title.getVisibility() == View.INVISIBLE && layout_controls.getVisibility() == View.INVISIBLE)
				{
					layout_title.setVisibility(View.VISIBLE);
					layout_controls.setVisibility(View.VISIBLE);
				}
				else
				{
					layout_title.setVisibility(View.INVISIBLE);
					layout_controls.setVisibility(View.INVISIBLE);
				}
				break;

			// 上一集
			case R.id.button_media_up:
				MediaPlayUp();
				break;
			// 开始暂停
			case R.id.button_media_start:
				// Drops any pending hide so the controls stay visible while toggling; only
				// resuming schedules a new hide.
				cancelDelayHide();
				flag = false;
				if (isPaused)
				{
					custom_VideoPlay.start();
					button_start.setBackgroundResource(R.drawable.video_pauseer);
					hideControllerDelay();
				}
				else
				{
					custom_VideoPlay.pause();
					button_start.setBackgroundResource(R.drawable.video_player);
				}
				// flag is always false here, so this flips isPaused: false becomes true after
				// pausing, true becomes false after resuming.
				isPaused = !isPaused ? true : flag;
				break;
			// 下一集
			case R.id.button_media_next:
				MediaPlayNext();
				break;

			default:
				break;
		}
	}

	/**
	 * 上一集点击事件
	 * 
	 * @return void
	 */
	private void MediaPlayUp()
	{
		// Moves back first and undoes the move at the start: current 0 becomes -1 and is restored
		// to 0.
		current--;
		if (current < 0 || vArrayList.size() == 0)
		{
			current++;
		}
		else
		{
			String videoPath = null;
			// Searches the whole list's text for DownPath to decide whether these are downloaded
			// entries; if so, the file path is DownPath followed by DownVideoName.
			if (vArrayList.toString().indexOf("DownPath") >= 0)
			{
				layout_loadinglogo.setVisibility(View.VISIBLE);
				videoPath = vArrayList.get(current).get("DownPath").toString() + vArrayList.get(current).get("DownVideoName").toString();
				String videoUrl = vArrayList.get(current).get("VideoUrl").toString();
				String videoName = vArrayList.get(current).get("MyClassName").toString();
				paly(videoName, videoPath, videoUrl);
			}
			else if (vArrayList.get(current).get("IsFree").equals("1") || CourseStyle.style == 1)
			{
				// Streamed entries play only when IsFree is "1" or CourseStyle.style is 1;
				// videoPath stays null, so paly streams from videoUrl.
				layout_loadinglogo.setVisibility(View.VISIBLE);
				String videoUrl = vArrayList.get(current).get("VideoUrl").toString();
				String videoName = vArrayList.get(current).get("MyClassName").toString();
				paly(videoName, videoPath, videoUrl);
			}
		}
	}

	/**
	 * 下一集点击事件
	 * 
	 * @return void
	 */
	private void MediaPlayNext()
	{
		// Moves forward first and undoes the move past the end: with 3 entries, current 2 becomes
		// 3 and is restored to 2.
		current++;
		if (current >= vArrayList.size() || vArrayList.size() == 0)
		{
			current--;
		}
		else
		{
			String videoPath = null;
			if (vArrayList.toString().indexOf("DownPath") >= 0)
			{
				layout_loadinglogo.setVisibility(View.VISIBLE);
				// Downloaded entry: the local path and the URL are both passed, and paly prefers
				// the path.
				videoPath = vArrayList.get(current).get("DownPath").toString() + vArrayList.get(current).get("DownVideoName").toString();
				String videoUrl = vArrayList.get(current).get("VideoUrl").toString();
				String videoName = vArrayList.get(current).get("MyClassName").toString();
				paly(videoName, videoPath, videoUrl);
			}
			else if (vArrayList.get(current).get("IsFree").equals("1") || CourseStyle.style == 1)
			{
				// Same streaming rule as MediaPlayUp: only free entries, or course style 1, start
				// here.
				layout_loadinglogo.setVisibility(View.VISIBLE);
				String videoUrl = vArrayList.get(current).get("VideoUrl").toString();
				String videoName = vArrayList.get(current).get("MyClassName").toString();
				paly(videoName, videoPath, videoUrl);
			}
		}
	}

	/**
	 * 延时隐藏控制器
	 * 
	 * @return void
	 */
	private void hideControllerDelay()
	{
		// Each call queues another message; cancelDelayHide removes all of them at once.
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * 取消隐藏
	 * 
	 * @return void
	 */
	private void cancelDelayHide()
	{
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * 设置视频大小
	 * 
	 * @param flag
	 * @return void
	 */
	private void setVideoScale(int flag)
	{
		switch (flag)
		{
			case SCREEN_FULL:
				// 设置全屏
				custom_VideoPlay.setVideoScale(screenWidth, screenHeight);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			case SCREEN_DEFAULT:
				// 设置默认
				int videoWidth = custom_VideoPlay.getVideoWidth();
				int videoHeight = custom_VideoPlay.getVideoHeight();
				int mWidth = screenWidth;
				// The default fit is computed inside the screen size, with 25 taken off the
				// height.
				int mHeight = screenHeight - 25;
				if (videoWidth > 0 && videoHeight > 0)
				{
					// Compares aspect ratios by cross-multiplying to avoid fractions, e.g. a
					// 1920x1080 video in 1280x695 gives 1334400 < 1382400, so mWidth becomes
					// 695*1920/1080 = 1235.
					if (videoWidth * mHeight > mWidth * videoHeight)
					{
						mHeight = mWidth * videoHeight / videoWidth;
					}
					else if (videoWidth * mHeight < mWidth * videoHeight)
					{
						mWidth = mHeight * videoWidth / videoHeight;
					}
				}
				// The default mode leaves full-screen, while SCREEN_FULL sets that flag again.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			default:
				break;
		}
	}

	/**
	 * 返回键退出播放
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Finishes on the first back press and ignores auto-repeats; returning false leaves every
		// key to default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Lifting the finger ends the gesture: the mode is cleared and both overlays hidden, so
		// the next drag picks its mode again.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			GESTURE_FLAG = 0;
			layout_gesture_volume.setVisibility(View.INVISIBLE);
			layout_gesture_progress.setVisibility(View.INVISIBLE);
		}

		return gestureDetector.onTouchEvent(event);
	}

	// 拖动条变化监听
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			// Only user drags seek; moves made by the progress loop through setProgress are
			// ignored here, as are all drags while isOnline is set.
			if (fromUser && !isOnline)
			{
				custom_VideoPlay.seekTo(progress);
				palyerCurrentPosition = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// Keeps the controls visible while the thumb is held.
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Restarts the hide countdown once the drag ends.
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		}

	}

	Handler	myHandler	= new Handler()
						{
							public void handleMessage(Message msg)
							{
								switch (msg.what)
								{
									case PROGRESS_CHANGED:
										// Runs on the main thread and copies the player position
										// into the bar and the shared position field.
										int i = custom_VideoPlay.getCurrentPosition();
										skbProgress.setProgress(i);
										palyerCurrentPosition = i;

										if (isOnline)
										{
											// Buffer percentage is scaled to the bar range, e.g.
											// 40% of a 600000 ms bar is 240000.
											int j = custom_VideoPlay.getBufferPercentage();
											skbProgress.setSecondaryProgress(j * skbProgress.getMax() / 100);
										}
										else
										{
											skbProgress.setSecondaryProgress(0);
										}

										// Same ms to hh:mm:ss split as in onPrepared.
										i /= 1000;
										int minute = i / 60;
										int hour = minute / 60;
										int second = i % 60;
										minute %= 60;

										textview_time_start.setText(String.format("%02d:%02d:%02d", hour, minute, second));

										// Reschedules itself every 100 ms until onDestroy or
										// onPrepared removes it.
										sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
										break;
									case HIDE_CONTROLER:
										// Hides both bars; a tap on the root layout or onResume
										// makes them visible again.
										layout_title.setVisibility(View.INVISIBLE);
										layout_controls.setVisibility(View.INVISIBLE);
										break;
								}
								super.handleMessage(msg);
							}
						};

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning false means the press itself is not consumed.
		firstScroll = true; // 设定是触摸屏幕后第一次scroll的标志
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Only the first scroll after a touch picks the mode: a mostly horizontal move seeks, a
		// mostly vertical one changes volume.
		if (firstScroll)
		{// 横向的距离变化大则调整进度，纵向的变化大则调整音量
			if (Math.abs(distanceX) >= Math.abs(distanceY))
			{
				layout_gesture_volume.setVisibility(View.INVISIBLE);
				layout_gesture_progress.setVisibility(View.VISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
			}
			else
			{
				layout_gesture_volume.setVisibility(View.VISIBLE);
				layout_gesture_progress.setVisibility(View.INVISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
			}
		}
		// 如果每次触摸屏幕后第一次scroll是调节进度，那之后的scroll事件都处理音量进度，直到离开屏幕执行下一次操作
		if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS)
		{// distanceX>0：前进 distanceX<0：后退
			// Within progress mode, scroll events that are mostly vertical move nothing.
			if (Math.abs(distanceX) > Math.abs(distanceY))
			{// 横向移动大于纵向移动
				// distanceX is the previous x minus the current x, so a positive value is a
				// leftward drag and rewinds 3000 ms.
				if (distanceX >= DensityUtil.dip2px(this, STEP_PROGRESS))
				{// 快退，用步长控制改变速度，可微调
					imageview_progress.setImageResource(R.drawable.souhu_player_backward);
					// Clamps at 3000 ms rather than going below zero: a position of 2000 becomes
					// 3000.
					if (palyerCurrentPosition > 3000)
					{// 避免为负
						palyerCurrentPosition -= 3000;
					}
					else
					{
						palyerCurrentPosition = 3000;
					}
				}
				else if (distanceX <= -DensityUtil.dip2px(this, STEP_PROGRESS))
				{// 快进
					imageview_progress.setImageResource(R.drawable.souhu_player_forward);
					// Steps forward only while more than 16 s remain; otherwise it jumps to 10 s
					// before the end, e.g. at 45000 of 60000 it becomes 50000.
					if (palyerCurrentPosition < playerDuration - 16000)
					{// 避免超过总时长N-15秒
						palyerCurrentPosition += 3000;
					}
					else
					{
						palyerCurrentPosition = playerDuration - 10000;
					}
				}
			}
			textview_progress.setText(UniversalMethod.converLongTimeToStr(palyerCurrentPosition) + "/" + UniversalMethod.converLongTimeToStr(playerDuration));
			// Seeks on every scroll event, so the video follows the finger as it moves.
			custom_VideoPlay.seekTo((int) palyerCurrentPosition);

		}
		else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME)
		{// 音量
			// Re-reads the system volume each time, so changes made with the hardware keys are
			// picked up.
			currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX))
			{// 纵向移动大于横向移动
				// distanceY is the previous y minus the current y, so an upward drag raises the
				// volume by one step, capped at maxVolume.
				if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME))
				{// 音量调大,注意横屏时的坐标体系,尽管左上角是（0，0）
					if (currentVolume < maxVolume)
					{// 为避免调节过快，distanceY应大于一个设定值
						currentVolume++;
					}
					imageview_volume.setImageResource(R.drawable.souhu_player_volume);
				}
				else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME))
				{// 音量调小
					if (currentVolume > 0)
					{
						currentVolume--;
						if (currentVolume == 0)
						{// 静音，设定静音独有的图片
							imageview_volume.setImageResource(R.drawable.souhu_player_silence);
						}
					}
				}
				// Integer percentage, e.g. volume 7 of 15 gives 700/15 = 46%.
				int percentage = (currentVolume * 100) / maxVolume;
				textview_volume.setText(percentage + "%");
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		}
		// Later scroll events in the same touch keep the mode chosen on the first one.
		firstScroll = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

}
