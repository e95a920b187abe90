/*
 * Robolectric tests of the lesson player, opened by tapping a lesson in a course the user bought.
 * ShadowMediaPlayer is given each video's length and preparation delay per URL, and the main
 * looper's clock is advanced by hand so playback time passes. One test drives play, pause, seek by
 * bar and by swipe, next and previous lessons, checks that a single progress loop runs, and checks
 * the play record stored on leaving. The other schedules a playback error and expects the stop
 * dialog, whose button closes the player.
 */
package org.zaltelio.mediaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.zaltelio.course.data.CourseDataActivity;
import org.zaltelio.course.data.CourseSteps;
import org.zaltelio.dao.DaoPlayRecorde;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseActivity;
import org.zaltelio.tabhost.other.PlayRecordedInfo;
import org.zaltelio.view.VideoView;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest extends SchoolServerTestBase {
	/**
	 * The lesson URLs are this prefix plus the lesson id and ".mp4", e.g. 50101.mp4.
	 */
	private static final String VIDEO = "http://school.example/search/upload/video/";

	@Before
	public void loggedOut() {
		UserInfo.UserInfoRemove();
	}

	/** The player of a lesson tapped in a course the user bought (my courses). */
	private ActivityController<MediaPlayActivity> playBought(String lesson) throws Exception {
		// Gives student1 course 101 until 2030-12-31 before signing in, so it appears among the
		// user's courses.
		server.store().grantCourse("student1", "101", "2030-12-31", true);
		CourseSteps.logIn(server, "student1");
		CourseActivity course = CourseSteps.courseTab("会计基础精讲班");
		CourseDataActivity data = CourseSteps.classScreen(
				CourseSteps.tap(course, R.id.courseAct_expandableListView, "会计基础精讲班"), "1.3 会计基本假设");
		Intent play = CourseSteps.tap(data, R.id.courseDtAct_expandableListView, lesson);
		// setup() runs the player through create, start and resume with the intent the lesson tap
		// produced.
		return Robolectric.buildActivity(MediaPlayActivity.class, play).setup();
	}

	private static String text(MediaPlayActivity play, int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	/** Runs until the player plays the lesson called name, of the length end (the video's own time passing too). */
	private static void awaitPlaying(MediaPlayActivity play, String name, String end) {
		VideoView video = (VideoView) play.findViewById(R.id.course_custom_videoplay);
		assertTrue(name + " not playing", Host.runUntil(() -> {
			// Each poll advances the main looper by 20 ms, so both the video and the screen's time
			// labels move forward.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// "end" is the formatted length, e.g. "00:01:00" for the 60000 ms given to
			// ShadowMediaPlayer.
			return video.isPlaying() && name.equals(text(play, R.id.textView_media_name)) && end.equals(text(play, R.id.textView_time_end));
		}, 10000));
	}

	/** How many progress updates wait on the main looper: one for each running update loop. */
	private static int progressUpdates(MediaPlayActivity play) {
		int n = 0;
		// Reads MessageQueue's private fields by reflection: mMessages is the head of the pending
		// list, and each message points to the next.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next"))
			if (m.getTarget() == play.myHandler && m.what == 0)
				n++;
		return n;
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down at fromX, move to toX, then up at toX, so the gesture covers fromX - toX
		// horizontally.
		float[] xs = { fromX, toX, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			// The events are 30 ms apart and at half the view's height.
			MotionEvent e = MotionEvent.obtain(t, t + 30 * i, actions[i], xs[i], view.getHeight() / 2, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void aLessonPlaysPausesSeeksGoesToTheNextAndBackAndLeavingRecordsIt() throws Exception {
		// MediaInfo(60000, 300) means 60 s long, ready 300 ms after preparation starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO + "50101.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 300));
		// The next lesson is 90000 ms long, which the screen shows as "00:01:30".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO + "50102.mp4"), new ShadowMediaPlayer.MediaInfo(90000, 300));
		ActivityController<MediaPlayActivity> player = playBought("1.1 会计的概念与目标");
		MediaPlayActivity play = player.get();
		VideoView video = (VideoView) play.findViewById(R.id.course_custom_videoplay);
		awaitPlaying(play, "1.1 会计的概念与目标", "00:01:00");
		// the controls hide after a while of play; a tap on the picture shows them
		View controls = play.findViewById(R.id.layout_controls);
		// 7 s of play with no touch is enough for the controls to hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals(View.INVISIBLE, controls.getVisibility());
		play.findViewById(R.id.layout_surfaceview).performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());

		// The same button toggles: the first click pauses, the second resumes.
		play.findViewById(R.id.button_media_start).performClick();
		assertFalse(video.isPlaying());
		play.findViewById(R.id.button_media_start).performClick();
		assertTrue(video.isPlaying());

		SeekBar bar = (SeekBar) play.findViewById(R.id.seekBar_play);
		assertEquals(60000, bar.getMax());
		// Calls the listener directly with fromUser true, as a drag to 30000 of 60000 would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, video.getCurrentPosition());
		View surface = play.findViewById(R.id.layout_surfaceview);
		// Swipes from 80% to 20% of the width, leftwards, which moves the position back from 30000
		// to 27000.
		swipe(surface, surface.getWidth() * 0.8f, surface.getWidth() * 0.2f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(27000, video.getCurrentPosition());
		// 1.5 s of play moves 27000 to 28500 ms, which is shown as "00:00:28".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("00:00:28", text(play, R.id.textView_time_start));

		play.findViewById(R.id.button_media_next).performClick();
		awaitPlaying(play, "1.2 会计的职能与方法", "00:01:30");
		play.findViewById(R.id.button_media_up).performClick();
		awaitPlaying(play, "1.1 会计的概念与目标", "00:01:00");
		// After the move to the next lesson and back, exactly one update loop is pending; a loop
		// left over from an earlier lesson would make it 2.
		assertEquals(1, progressUpdates(play));
		// Plays 5 s more, so the stored play length is at least 5000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

		play.findViewById(R.id.button_back).performClick();
		assertTrue(play.isFinishing());
		// Runs the rest of the lifecycle after finish, by the end of which the play record is
		// stored.
		player.pause().stop().destroy();
		List<PlayRecordedInfo> records = new DaoPlayRecorde(RuntimeEnvironment.getApplication()).queryAllListByUserName();
		assertEquals(1, records.size());
		PlayRecordedInfo record = records.get(0);
		assertEquals("1.1 会计的概念与目标", record.getVideName());
		assertEquals("会计基础精讲班", record.getClassName());
		assertEquals(VIDEO + "50101.mp4", record.getVideoUrl());
		// The length is stored as text; it is passed as the assertion message so a failure shows
		// it.
		assertTrue(record.getVideoLength(), Long.parseLong(record.getVideoLength()) >= 5000);
	}

	@Test
	public void aVideoThatStopsPlayingShowsTheErrorDialogWhichClosesThePlayer() throws Exception {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 300);
		// Makes the shadow player report an I/O error when playback reaches 3000 ms.
		info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO + "50101.mp4"), info);
		MediaPlayActivity play = playBought("1.1 会计的概念与目标").get();
		awaitPlaying(play, "1.1 会计的概念与目标", "00:01:00");
		// 4000 ms of play passes the 3000 ms error point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("视频播放已停止,请重新播放", ((TextView) dialog.findViewById(R.id.view_prompt_textView)).getText().toString());
		// The dialog's only button must close the dialog and finish the player.
		dialog.findViewById(R.id.view_prompt_button).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(play.isFinishing());
	}
}
