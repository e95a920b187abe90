package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zaltelio.host.Host;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.question.Chapter.QuestionChapterActivity;
import org.zaltelio.tabhost.question.DailyPractice.QuestionDailyPracticeActivity;
import org.zaltelio.tabhost.question.modelExam.QuestionModelExamActivity;
import org.zaltelio.tabhost.question.practice.QuestionMyPracticeActivity;
import org.zaltelio.util.HttpClients;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {
	private SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Calls the stub server's tag.ashx as the user (act Add, AddApprove, ...) to set up the user's exams. */
	static void tag(String user, String pwd, String act, int classId) {
		new HttpClients(RuntimeEnvironment.getApplication()).doGet("http://wx.example/search/UserCenter/play/shoujiapp/tag.ashx?act="
				+ act + "&UserName=" + user + "&PassWord=" + pwd + "&ClassID=" + classId);
	}

	/** Logs in through the app, opens the tab host and picks the question tab (tab 2); returns its activity. */
	static QuestionActivity home(SchoolServer server, String user, String pwd, boolean online) throws Exception {
		Activity tabs = Host.start(shadowOf(Host.signIn(server, user, pwd)).getNextStartedActivity());
		Host.runFor(4000);
		tabs.findViewById(R.id.radio_button2).performClick();
		if (!online) {
			ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		QuestionActivity home = (QuestionActivity) Host.currentTab(((TabActivity) tabs).getTabHost());
		Host.runFor(1500);
		return home;
	}

	/** Clicks the shown text view that reads text. */
	static void click(Activity activity, String text) {
		TextView view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" in " + Host.visibleTexts(activity.getWindow().getDecorView()));
		view.performClick();
	}

	private static TextView find(android.view.View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
			return (TextView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static boolean notified(Activity activity, String msg) {
		return msg.equals(ShadowToast.getTextOfLatestToast())
				|| Host.visibleTexts(activity.getWindow().getDecorView()).contains(msg);
	}

	@Test
	public void homeShowsTheDefaultClassAndTheTilesOpenItsScreens() throws Exception {
		server.store().register("qa1", "pw1");
		tag("qa1", "pw1", "Add", 102);
		tag("qa1", "pw1", "Add", 101);
		tag("qa1", "pw1", "AddApprove", 101);
		QuestionActivity home = home(server, "qa1", "pw1", true);
		assertEquals("会计从业资格", ((TextView) home.findViewById(R.id.going)).getText().toString());
		assertEquals("1正在练习", ((TextView) home.findViewById(R.id.textView_numberOfPeople)).getText().toString());

		int[] tiles = { R.id.do_exam, R.id.daily_practice, R.id.chapter, R.id.my_practice, R.id.locality_exam };
		Class<?>[] screens = { QuestionModelExamActivity.class, QuestionDailyPracticeActivity.class,
				QuestionChapterActivity.class, QuestionMyPracticeActivity.class, QuestionMylocalityActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(101, intent.getIntExtra("classId", 0));
			assertEquals("会计从业资格", intent.getStringExtra("className"));
			assertEquals("qa1", intent.getStringExtra("userName"));
			assertEquals("pw1", intent.getStringExtra("userPwd"));
			if (tiles[i] == R.id.daily_practice)
				assertEquals(9101, intent.getIntExtra("fsid", 0));
		}
	}

	@Test
	public void withoutADefaultTheTilesAskForOne() throws Exception {
		server.store().register("qa2", "pw2");
		tag("qa2", "pw2", "Add", 201);
		QuestionActivity home = home(server, "qa2", "pw2", true);
		home.findViewById(R.id.chapter).performClick();
		Host.runFor(300);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(notified(home, "请设置默认标签"));
	}

	@Test
	public void offlineSaysTheNetworkIsNotConnected() throws Exception {
		QuestionActivity home = home(server, "qa3", "pw3", false);
		assertTrue(notified(home, "网络未连接!"));
	}
}
