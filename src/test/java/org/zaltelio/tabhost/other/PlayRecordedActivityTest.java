/*
 * Seeds the play-history table directly through DaoPlayRecorde. It then drives, in one sequence,
 * the history row of OtherActivity, the PlayRecordedActivity list, a replay into MediaPlayActivity
 * and the clear-all action, because each step uses the state the previous one left. The test does
 * not extend the stub-server base class; playback is faked by registering media info with
 * ShadowMediaPlayer for the lesson's URL.
 */
package org.zaltelio.tabhost.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.zaltelio.dao.DaoPlayRecorde;
import org.zaltelio.host.Host;
import org.zaltelio.login.UserInfo;
import org.zaltelio.mediaplay.MediaPlayActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.view.VideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordedActivityTest {
	private static final String VIDEO = "http://school.example/search/upload/video/";

	@Before
	public void loggedOut() {
		UserInfo.UserInfoRemove();
	}

	@Test
	public void theHistoryListsNewestFirstARowReplaysAndClearEmptiesIt() throws Exception {
		// what the player wrote on leaving two lessons on two days, the older first, one of them
		// played before by another user
		SharedPreferencesDispose prefs = new SharedPreferencesDispose(RuntimeEnvironment.getApplication());
		// The first record is written while student2 is the stored user, and that user is then
		// removed. The later records therefore belong to no stored user, and the student2 record
		// must not be listed.
		prefs.setLoginData("UserInfo", "UserName", "student2");
		DaoPlayRecorde records = new DaoPlayRecorde(RuntimeEnvironment.getApplication());
		records.insertOrUpdate("1.1 货币资金", null, VIDEO + "50401.mp4", "12000", "2025/12/01", "10:00:00", "初级会计实务基础班");
		prefs.remove("UserInfo", "UserName");
		records.insertOrUpdate("2.1 会计要素", null, VIDEO + "50104.mp4", "3000", "2025/12/30", "08:00:00", "会计基础精讲班");
		// The same lesson again, saved with no stored user. Its progress of 65000 is shown as
		// 01:05, that is 65 seconds as mm:ss, and the other lesson's 3000 is shown as 00:03.
		records.insertOrUpdate("1.1 货币资金", null, VIDEO + "50401.mp4", "65000", "2026/01/05", "09:30:00", "初级会计实务基础班");

		OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		other.findViewById(R.id.otherAct_playrecorded).performClick();
		PlayRecordedActivity history = (PlayRecordedActivity) Host.start(shadowOf(other).getNextStartedActivity());
		// 100 ms lets the history list load before its texts are read.
		Host.runFor(100);
		// Newest first: each group is a date header followed by the lesson, class, progress and
		// viewing time; the record saved for student2 does not appear.
		assertEquals("[2026/01/05, 1.1 货币资金, 初级会计实务基础班, 观看进度：01:05, 观看时间：09:30:00, "
				+ "2025/12/30, 2.1 会计要素, 会计基础精讲班, 观看进度：00:03, 观看时间：08:00:00]",
				Host.visibleTexts(history.findViewById(R.id.PlayRecordedAct_expandableListView)).toString());

		// Registers a 60000 ms video with a 300 ms preparation delay for the lesson's URL, so the
		// shadow player can prepare it and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO + "50401.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 300));
		Host.tapRow(history.findViewById(R.id.PlayRecordedAct_expandableListView), "1.1 货币资金");
		Intent replay = shadowOf(history).getNextStartedActivity();
		// The replay intent carries the lesson list as a serialized ArrayList whose first map
		// holds the class name under MyClassNameOne.
		assertEquals("初级会计实务基础班", ((ArrayList<HashMap<String, Object>>) replay.getSerializableExtra("ArrayList")).get(0).get("MyClassNameOne"));
		MediaPlayActivity play = (MediaPlayActivity) Host.start(replay);
		VideoView video = (VideoView) play.findViewById(R.id.course_custom_videoplay);
		// Each poll advances the main looper by 20 ms, so the 300 ms preparation delay can run out
		// and playback can start within the 10000 ms limit.
		assertTrue(Host.runUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return video.isPlaying();
		}, 10000));
		assertEquals("1.1 货币资金", ((TextView) play.findViewById(R.id.textView_media_name)).getText().toString());

		// Clearing asks for confirmation. After 2500 ms the current user's records must be gone,
		// the list empty and the delete button hidden.
		history.findViewById(R.id.button_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		Host.runFor(2500);
		assertEquals(0, records.queryAllListByUserName().size());
		assertEquals(0, ((ListView) history.findViewById(R.id.PlayRecordedAct_expandableListView)).getCount());
		assertEquals(View.GONE, history.findViewById(R.id.button_delete).getVisibility());
	}
}
