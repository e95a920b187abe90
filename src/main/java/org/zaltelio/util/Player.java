package org.zaltelio.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the audio of a question from its URL. The stop listener hears when the playback ends by
 * itself (finished or failed).
 */
public class Player implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnStopListener {
		void onStop();
	}

	private MediaPlayer mediaPlayer;
	private OnStopListener onStopListener;

	public Player() {
	}

	/** Starts playing the audio at url; it plays once it is loaded. */
	public void playUrl(String url) {
		stop();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			// Told after playUrl returns, when the caller has set its listener.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					stopped();
				}
			});
		}
	}

	/** Stops the playback and frees the player. */
	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			release();
		}
	}

	public void setOnStopListener(OnStopListener listener) {
		onStopListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		stopped();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		stopped();
		return true;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void stopped() {
		if (onStopListener != null) {
			onStopListener.onStop();
		}
	}
}
