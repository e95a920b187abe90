/*
 * Robolectric tests of the daily-practice day list against the stub school server. The first test
 * seeds answers from two users and opens the list. It then checks the texts of the first three day
 * rows and pages through the pull-to-refresh list up to its end. A pull down reloads it. The
 * second test stores a wrong password, so the re-login that forgotten sessions force fails and a
 * notice shows. The helpers read rows through the adapter's getView, not the drawn children, so
 * rows off screen can be checked too.
 */
package org.zaltelio.tabhost.question.DailyPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.QuestionBankSteps;
import org.zaltelio.tabhost.question.practice.PracticeSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionDailyPracticeActivityTest extends SchoolServerTestBase {
	/**
	 * The days with participants, average rate and the user's state (the user, whose name holds a '&', logged in
	 * again); pull up pages, to the end; pull down reloads.
	 */
	@Test
	public void daysPageUpToTheEndAndReload() throws Exception {
		// A second user answers the same day, so that row 0 reports two participants.
		server.store().register("other", "pw-other");
		PracticeSteps.answerDaily("other", 7004, "5021:A");
		QuestionActivity home = PracticeSteps.home(server, "dl&1", 201);
		PracticeSteps.answerDaily("dl&1", 7004, "5021:C", "5022:B");
		// One answer on another day; the list below expects one row reading 未完成/续做.
		PracticeSteps.answerDaily("dl&1", 7006, "5023:B");
		server.store().forgetSessions(); // the day list logs in again
		Activity days = QuestionBankSteps.open(home, home.findViewById(R.id.daily_practice), 0);
		PullToRefreshListView pull = (PullToRefreshListView) days.findViewById(R.id.question_dailypractice_exlistview);
		final ListView list = PracticeSteps.loaded(pull);
		// Today's date in the row title's format, so the expected title matches whatever day the
		// test runs.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
		assertEquals(Arrays.asList(today + "《听力理解》 每日一练", today + " 共有：2 人参与练习, 平均正确率：50%", "    查看", "重做"),
				row(list, 0));
		assertEquals(Arrays.asList("未完成", "续做"), row(list, 1).subList(2, 4));
		assertEquals(Arrays.asList("未做", "做题"), row(list, 2).subList(2, 4));
		// The first load shows ten days.
		assertEquals(10, rows(list));

		// false pulls up; each pull adds one row, 10 to 11 and then 11 to 12.
		PracticeSteps.pull(pull, false);
		assertTrue(Host.runUntil(() -> rows(list) == 11, 8000));
		PracticeSteps.pull(pull, false);
		assertTrue(Host.runUntil(() -> rows(list) == 12, 8000));
		// The twelfth row holds the end-of-list text instead of a day.
		assertEquals("暂时没有搜到您的练习记录", row(list, 11).get(0));
		// true pulls down, which reloads only the first page, so the count goes back to 10.
		PracticeSteps.pull(pull, true);
		assertTrue(Host.runUntil(() -> rows(list) == 10, 8000));
	}

	/** The session expired and logging in again fails (the password changed elsewhere): the screen says so. */
	@Test
	public void failedReLoginShowsTheError() throws Exception {
		QuestionActivity home = PracticeSteps.home(server, "dl2", 201);
		// Replaces the stored password, so the re-login below fails.
		UserInfo.setPassWord("pw-old");
		server.store().forgetSessions();
		Activity days = QuestionBankSteps.open(home, home.findViewById(R.id.daily_practice), 0);
		assertTrue(Host.runUntil(() -> Host.noticeShown(days, "登录超时或未登录,请先登录"), 10000));
	}

	/**
	 * Two of the adapter's positions are not day rows, so they are left out of the count.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** The texts of the day's row as the list's adapter draws it. */
	private static List<String> row(ListView list, int day) {
		// day + 1 skips the adapter's first position. A null convertView makes the adapter build a
		// fresh row, so the list's drawn children are not reused.
		View row = list.getAdapter().getView(day + 1, null, list);
		return Arrays.asList(text(row, R.id.exam_practice_aday_list_title), text(row, R.id.exam_practice_aday_list_content),
				text(row, R.id.exam_practice_aday_list_not), text(row, R.id.exam_practice_aday_list_examTx));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
