/*
 * Plays a video through MediaPlayer on this SurfaceView. Two fields track state: mCurrentState is
 * where the player is, and mTargetState is what the caller last asked for. setVideoPath releases
 * any old player, builds a new one and prepares it asynchronously. The surface callback attaches
 * or detaches the display whenever the surface comes or goes, whatever the player is doing. start
 * and seekTo calls made before preparation are recorded and replayed in onPrepared. Internal
 * MediaPlayer listeners update the state and then forward to the listeners the caller set, and
 * onMeasure sizes the view to the video's aspect ratio.
 */
package org.zaltelio.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * 播放视频的SurfaceView,用android.media.MediaPlayer解码播放。
 * setVideoPath后马上开始异步准备,画面在Surface建好后接上;准备好之前调用的start/seekTo
 * 会记下来,准备好后执行。出错、准备好、播放完时通知设置的监听器。
 */
public class VideoView extends SurfaceView {

	/**
	 * Only ERROR, IDLE and PREPARING fail isInPlaybackState. PREPARED, PLAYING, PAUSED and
	 * PLAYBACK_COMPLETED allow calls on the player.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private int mCurrentState = STATE_IDLE;
	/** start/pause在准备好之前调用时,准备好后要进入的状态 */
	private int mTargetState = STATE_IDLE;
	/**
	 * A pending seek in milliseconds, where 0 means none is pending.
	 */
	private int mSeekWhenPrepared = 0;
	private int mCurrentBufferPercentage = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered at construction so the holder is tracked from the first surface creation.
		getHolder().addCallback(mSHCallback);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/** 播放path（本地文件路径或网址）:放掉原来的播放器,新建一个并开始异步准备 */
	public void setVideoPath(String path) {
		// Releases the previous player and resets the state to IDLE before a new one is created.
		release();
		mSeekWhenPrepared = 0;
		mCurrentBufferPercentage = 0;
		mVideoWidth = 0;
		mVideoHeight = 0;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setDataSource(path);
			// If the surface already exists it is attached now; otherwise surfaceCreated attaches
			// it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// Reached only if every call above returned; any exception goes to openFailed instead
			// and the state stays IDLE.
			mCurrentState = STATE_PREPARING;
		} catch (IOException e) {
			e.printStackTrace();
			openFailed();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			openFailed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			openFailed();
		}
		requestLayout();
		invalidate();
	}

	private void openFailed() {
		// Routes through the internal error listener, so the state becomes ERROR and the caller's
		// listener hears MEDIA_ERROR_UNKNOWN.
		mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// Recorded even when not yet prepared, so onPrepared starts playback later.
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		// Pauses only a player that is actually playing; the target is recorded either way.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	/** 跳到msec毫秒处;还没准备好时记下,准备好后再跳 */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			// A seek done now clears any recorded one. Before preparation the latest request
			// replaces the earlier one.
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** 停止播放并放掉播放器 */
	public void stopPlayback() {
		release();
		mTargetState = STATE_IDLE;
	}

	/** 当前位置（毫秒）,没有可播放的视频时为0 */
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/** 总时长（毫秒）,没有准备好时为-1 */
	public int getDuration() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getDuration();
		}
		return -1;
	}

	/** 网络视频已缓冲的百分比 */
	public int getBufferPercentage() {
		// Reports the last buffering update while a player exists, and 0 otherwise.
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** 把本控件设成width x height像素大小 */
	public void setVideoScale(int width, int height) {
		// Needs the view to already have layout params, which it has once placed in a parent.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The state goes back to IDLE even when there was no player to release.
		mCurrentState = STATE_IDLE;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The player is freed when the view leaves its window.
		release();
		super.onDetachedFromWindow();
	}

	/** 触摸不在这里处理,交给后面的播放界面（点按显示/隐藏控制条,滑动快进快退和调音量） */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets every touch pass up to the parent.
		return false;
	}

	/** 按视频的宽高比在给定的区域里取最大的大小 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the spec's size unless the spec is UNSPECIFIED, in which case it
		// falls back to the video's size.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Compares aspect ratios by cross-multiplying. For example, a 1920x1080 video in a
			// 1080x1080 area gives 1920*1080 > 1080*1080, so the height becomes 1080*1080/1920 =
			// 607.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// PREPARED is set before forwarding, so the caller's listener may already call start
			// or seekTo.
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			// 监听器里可能已经停止了播放
			if (mMediaPlayer == null) {
				return;
			}
			// The seek runs before start so playback begins at the recorded position. seekTo
			// clears the record because the player is now in a playback state.
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			if (mTargetState == STATE_PLAYING && !mMediaPlayer.isPlaying()) {
				start();
			}
			// Measured again with the video size read above.
			requestLayout();
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			// A zero width or height is skipped. Otherwise the surface buffer is fixed to the
			// video's resolution and the view measured again.
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				requestLayout();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// A completed player still counts as a playback state, so start and seekTo keep
			// working on it.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	};

	/** 出错时只通知监听器,不再当作播放完成 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			// ERROR leaves the playback states, so later calls touch the player no more until
			// setVideoPath.
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err);
			}
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			// Kept so that a player created later in setVideoPath can attach to it.
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The display is detached while the surface is gone; the playback state is left as it
			// is.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};
}
