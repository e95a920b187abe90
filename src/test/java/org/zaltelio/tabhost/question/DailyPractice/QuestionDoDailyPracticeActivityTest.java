/*
 * Robolectric tests of the daily-practice question screen against the stub school server. They
 * cover answering part of a day, continuing it, and the end dialog with the score. They also cover
 * the answer review opened from 查看, a listening question's audio, and the countdown stopping when
 * the screen goes. Each test opens the day list with days() and reaches a day's screen by clicking
 * a view in that day's row, which dayView finds among the list's drawn children. Answers made
 * outside the screen, through PracticeSteps.answerDaily, show in the list only after a pull-down
 * reload, so tests wait for the row text before clicking.
 */
package org.zaltelio.tabhost.question.DailyPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.QuestionBankSteps;
import org.zaltelio.tabhost.question.practice.PracticeSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionDoDailyPracticeActivityTest extends SchoolServerTestBase {
	/** Each answer goes to the server; continuing the day skips what was done; the end dialog sums up. */
	@Test
	public void doPartContinueAndEnd() throws Exception {
		Activity days = days("dd&1", 101);
		PullToRefreshListView pull = (PullToRefreshListView) days.findViewById(R.id.question_dailypractice_exlistview);
		ListView list = pull.getRefreshableView();
		// Forgetting the sessions here makes the question screen's first request log in again.
		server.store().forgetSessions(); // the question screen logs the user ('&' in the name) in again
		// Day 1 is the second row that holds the start button.
		Activity doing = PracticeSteps.question(QuestionBankSteps.open(days, dayView(list, 1, R.id.exam_practice_aday_list_ok), 0));
		// The day has three questions.
		assertEquals("1/3", text(doing, R.id.serial_TextView));
		assertEquals("我国会计法律制度中，层次最高的是（ ）。", text(doing, R.id.exam_Content));
		((RadioGroup) doing.findViewById(R.id.examOption)).getChildAt(0).performClick();
		// Gives the answer time to reach the server before the screen is left after one question.
		Host.runFor(2000);
		doing.findViewById(R.id.exitExamImgBtn).performClick();

		// Reloads the list so that the row shows 续做 for the part-done day.
		PracticeSteps.pull(pull, true);
		assertTrue(Host.runUntil(() -> "续做".equals(dayText(list, 1, R.id.exam_practice_aday_list_examTx)), 10000));
		Activity again = PracticeSteps.question(QuestionBankSteps.open(days, dayView(list, 1, R.id.exam_practice_aday_list_ok), 0));
		// 1/2: continuing skips the question already answered, so two remain.
		assertEquals("1/2", text(again, R.id.serial_TextView));
		assertEquals("单位负责人对本单位的会计工作和会计资料的真实性、完整性负责。", text(again, R.id.exam_Content));
		((RadioGroup) again.findViewById(R.id.examOption)).getChildAt(1).performClick();
		Host.runFor(1500);
		// Next after an answer moves on; after the last question it brings up the score dialog
		// read below.
		again.findViewById(R.id.nextBtn).performClick();
		((RadioGroup) again.findViewById(R.id.examOption)).getChildAt(0).performClick();
		Host.runFor(1500);
		again.findViewById(R.id.nextBtn).performClick();
		String score = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_scoreText)).getText().toString();
		// The score is passed as the message, so a failure shows the whole text. Two done and one
		// right gives the 50% rate.
		assertTrue(score, score.startsWith("做题数：2  做对数：1") && score.endsWith("正确率：50%"));

		// A separate session, as if from another client, reads the day straight from the server:
		// day 7002 done, all three IDs answered, two right.
		String[] session = PracticeSteps.otherClientSession("dd&1");
		String list101 = Host.serverGet("http://school.example/search/api/app/DailyV1/GetDailyList?classid=101", session);
		assertTrue(list101, list101.contains("\"DayId\":7002,") && list101.contains("\"IsDone\":\"1\",\"ExamIds\":\"5011,5013,5014\","
				+ "\"UserExamIds\":\"5011,5013,5014\",\"SubClassId\":1012,\"AllCount\":3,\"DoneCount\":3,\"RightCount\":2"));
	}

	/** 查看 on a done day shows the user's answers beside the right ones. */
	@Test
	public void viewTheAnswers() throws Exception {
		Activity days = days("dd2", 101);
		// Answers day 7001 outside the app, so its row turns to 查看 only after the reload below.
		PracticeSteps.answerDaily("dd2", 7001, "5001:A", "5002:1", "5003:A,B,C");
		PullToRefreshListView pull = (PullToRefreshListView) days.findViewById(R.id.question_dailypractice_exlistview);
		PracticeSteps.pull(pull, true);
		// The runUntil result is not asserted here; it only waits for the row, and the clicks
		// after it fail if the row never turns.
		Host.runUntil(() -> "    查看".equals(dayText(pull.getRefreshableView(), 2, R.id.exam_practice_aday_list_not)), 10000);
		Activity look = PracticeSteps.question(QuestionBankSteps.open(days, dayView(pull.getRefreshableView(), 2, R.id.exam_practice_aday_list_not), 0));
		assertEquals("会计的基本职能是（ ）。", text(look, R.id.exam_Content));
		// In review mode the answer panel shows the user's answer beside the system's.
		assertEquals(View.VISIBLE, look.findViewById(R.id.exam_answer_layout).getVisibility());
		assertEquals("A", text(look, R.id.myAnswerTextView));
		assertEquals("A", text(look, R.id.sysAnswerTextView));
		look.findViewById(R.id.nextBtn).performClick();
		assertEquals("2/3", text(look, R.id.serial_TextView));
		// The answer sent as "1" shows as 对, while the system answer shows 错.
		assertEquals("对", text(look, R.id.myAnswerTextView));
		assertEquals("错", text(look, R.id.sysAnswerTextView));
	}

	/** A listening question's audio plays through the player until it ends; 查看 of a done day shows its play button. */
	@Test
	public void questionAudioPlays() throws Exception {
		Activity days = days("dd3", 201);
		PracticeSteps.answerDaily("dd3", 7007, "5021:C", "5022:A");
		PullToRefreshListView pull = (PullToRefreshListView) days.findViewById(R.id.question_dailypractice_exlistview);
		PracticeSteps.pull(pull, true);
		Host.runUntil(() -> "    查看".equals(dayText(pull.getRefreshableView(), 2, R.id.exam_practice_aday_list_not)), 10000);
		// Row 0 opens the day's questions; the 3000 ms wait lets the first question load.
		Activity doing = QuestionBankSteps.open(days, dayView(pull.getRefreshableView(), 0, R.id.exam_practice_aday_list_ok), 3000);
		assertEquals("Listen to the conversation. What does the man mean?", text(doing, R.id.exam_Content));
		// Gives ShadowMediaPlayer the audio URL's info: a duration of 1000 ms and no preparation
		// delay, so playback can start and end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/search/upload/audio/cet4-short1.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		View hearing = doing.findViewById(R.id.exam_hearing);
		hearing.performClick();
		Host.runFor(200);
		// While the audio plays, the button's background is a running frame animation.
		assertTrue(((AnimationDrawable) hearing.getBackground()).isRunning());
		// Idling 2 s passes the 1000 ms duration, so playback completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After completion the background is the drawable built from ex_sound_nomal again.
		assertEquals(R.drawable.ex_sound_nomal, ((ShadowDrawable) Shadow.extract(hearing.getBackground())).getCreatedFromResId());

		Activity look = PracticeSteps.question(QuestionBankSteps.open(days, dayView(pull.getRefreshableView(), 2, R.id.exam_practice_aday_list_not), 0));
		assertEquals("Listen to the conversation. What does the man mean?", text(look, R.id.exam_Content));
		assertEquals(View.VISIBLE, look.findViewById(R.id.exam_hearing).getVisibility());
	}

	/** Leaving the question screen stops its clock. */
	@Test
	public void leavingStopsTheClock() throws Exception {
		Activity days = days("dd4", 101);
		ListView list = ((PullToRefreshListView) days.findViewById(R.id.question_dailypractice_exlistview)).getRefreshableView();
		// The started activity is built through a controller, not through QuestionBankSteps.open,
		// so that its lifecycle can be driven below.
		dayView(list, 0, R.id.exam_practice_aday_list_ok).performClick();
		// setup() takes the activity through create, start and resume.
		ActivityController<QuestionDoDailyPracticeActivity> screen = Robolectric.buildActivity(
				QuestionDoDailyPracticeActivity.class, shadowOf(days).getNextStartedActivity()).setup();
		Activity doing = PracticeSteps.question(screen.get());
		TextView clock = (TextView) doing.findViewById(R.id.timecount_down_TextView);
		// Waits until the countdown has drawn something, so that it is known to be running.
		assertTrue(Host.runUntil(() -> clock.getText().length() > 0, 5000));
		doing.findViewById(R.id.exitExamImgBtn).performClick();
		// The controller drives the screen through pause, stop and destroy.
		screen.pause().stop().destroy();
		Host.runFor(1500);
		// Samples the clock 1500 ms after leaving, then checks that it has not changed 2500 ms
		// later.
		String left = clock.getText().toString();
		Host.runFor(2500);
		assertEquals(left, clock.getText().toString());
	}

	/**
	 * Opens the question home for the user and class, then the day list, and waits until the list
	 * has loaded.
	 */
	private Activity days(String user, int classId) throws Exception {
		QuestionActivity home = PracticeSteps.home(server, user, classId);
		Activity days = QuestionBankSteps.open(home, home.findViewById(R.id.daily_practice), 0);
		PracticeSteps.loaded((PullToRefreshListView) days.findViewById(R.id.question_dailypractice_exlistview));
		return days;
	}

	/** The view with the id in the list's day row (0: newest). */
	private static View dayView(ListView list, int day, int id) {
		// n counts only the children that contain the id, so rows without it are skipped. Only
		// drawn children are searched, so a day scrolled out of view is not found.
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// n++ compares before it increments: for day 1, the first match leaves n at 1 and the
			// second match returns.
			if (v != null && n++ == day)
				return v;
		}
		throw new AssertionError("no day " + day);
	}

	/**
	 * Gives null instead of failing when the row is missing, so runUntil conditions can keep
	 * polling until the row appears.
	 */
	private static String dayText(ListView list, int day, int id) {
		try {
			return ((TextView) dayView(list, day, id)).getText().toString();
		} catch (AssertionError e) {
			return null;
		}
	}

	private static String text(Activity a, int id) {
		// Trimmed because the screen's texts may carry blanks around them.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}
}
