/*
 * Robolectric tests of the question-bank home against the stub school server. They cover the
 * default exam class it shows and the screen and extras each tile starts. They also cover the
 * notice with no default class, going offline, a stored password the server rejects, and that its
 * "myexambroadcast" receiver is gone once the activity is destroyed. Exam classes are set up with
 * QuestionBankSteps.tagExamClass before the user signs in.
 */
package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Chapter.QuestionChapterActivity;
import org.zaltelio.tabhost.question.DailyPractice.QuestionDailyPracticeActivity;
import org.zaltelio.tabhost.question.modelExam.QuestionModelExamActivity;
import org.zaltelio.tabhost.question.practice.QuestionMyPracticeActivity;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest extends SchoolServerTestBase {
	@Test
	public void homeShowsTheDefaultClassAndTheTilesOpenItsScreens() throws Exception {
		// a user name may hold characters that a query string reserves
		server.store().register("qa&1", "pw1");
		// The user adds classes 102 and 101, but only 101 is approved, so the home shows it and
		// each tile's intent carries classId 101.
		QuestionBankSteps.tagExamClass("qa&1", "pw1", "Add", 102);
		QuestionBankSteps.tagExamClass("qa&1", "pw1", "Add", 101);
		QuestionBankSteps.tagExamClass("qa&1", "pw1", "AddApprove", 101);
		LoginActivity login = Host.signIn(server, "qa&1", "pw1");
		// The home has to log in again, with '&' in the name, before it loads.
		server.store().forgetSessions(); // the home's first call logs in again
		QuestionActivity home = QuestionBankSteps.openQuestionTab(login, true);
		Host.runFor(1500);
		assertEquals("会计从业资格", ((TextView) home.findViewById(R.id.going)).getText().toString());
		assertEquals("1正在练习", ((TextView) home.findViewById(R.id.textView_numberOfPeople)).getText().toString());

		// Parallel arrays: clicking tiles[i] must start screens[i].
		int[] tiles = { R.id.do_exam, R.id.daily_practice, R.id.chapter, R.id.my_practice, R.id.locality_exam };
		Class<?>[] screens = { QuestionModelExamActivity.class, QuestionDailyPracticeActivity.class,
				QuestionChapterActivity.class, QuestionMyPracticeActivity.class, QuestionMylocalityActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop reads only the
			// intent that its own click started.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(101, intent.getIntExtra("classId", 0));
			assertEquals("会计从业资格", intent.getStringExtra("className"));
			assertEquals("qa&1", intent.getStringExtra("userName"));
			assertEquals("pw1", intent.getStringExtra("userPwd"));
			// Only the daily-practice intent is checked for an fsid, here 9101.
			if (tiles[i] == R.id.daily_practice)
				assertEquals(9101, intent.getIntExtra("fsid", 0));
		}
	}

	@Test
	public void withoutADefaultTheTilesAskForOne() throws Exception {
		server.store().register("qa2", "pw2");
		// Added but never approved, so the user has no default class.
		QuestionBankSteps.tagExamClass("qa2", "pw2", "Add", 201);
		QuestionActivity home = QuestionBankSteps.signInAndOpenQuestionTab(server, "qa2", "pw2", true);
		home.findViewById(R.id.chapter).performClick();
		Host.runFor(300);
		// Null means the click started no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(Host.noticeShown(home, "请设置默认标签"));
	}

	@Test
	public void offlineSaysTheNetworkIsNotConnected() throws Exception {
		// false drops the network after the question tab is picked and before its activity starts.
		QuestionActivity home = QuestionBankSteps.signInAndOpenQuestionTab(server, "qa3", "pw3", false);
		assertTrue(Host.noticeShown(home, "网络未连接!"));
		// nothing loaded: a tile opens nothing
		home.findViewById(R.id.chapter).performClick();
		Host.runFor(300);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aStoredPasswordTheServerNoLongerTakesEndsInANotice() throws Exception {
		Host.signIn(server, "qa4", "pw4");
		// A password the server no longer takes, with the sessions dropped, makes the home's login
		// attempt fail.
		UserInfo.setPassWord("pw4-changed-elsewhere");
		server.store().forgetSessions();
		QuestionActivity home = QuestionBankSteps.startQuestionHome();
		assertTrue(Host.noticeShown(home, "未登录"));
	}

	@Test
	public void aClosedHomeNoLongerListensForExamChanges() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No network before the home is built, so it loads nothing from the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<QuestionActivity> home = Robolectric.buildActivity(QuestionActivity.class).setup();
		Host.runFor(300);
		home.pause().stop().destroy();
		// Once the home is destroyed, no receiver for "myexambroadcast" remains in the
		// application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("myexambroadcast"))
				.isEmpty());
	}
}
