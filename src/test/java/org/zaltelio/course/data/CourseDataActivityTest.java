/*
 * Robolectric tests of the chapter screen for a class, run against the stub school server from
 * SchoolServerTestBase. Each test reaches the screen the way a user does, either through the trial
 * catalogue while logged out or after logging in for a bought class. The tests then check visible
 * texts, notices, the teacher popup and the intents that taps start. They cover switching teacher
 * and version, empty and "no data" chapter answers, offline use with the download receiver's
 * lifetime, paid versus free lessons, and pull to refresh replacing kept chapters.
 */
package org.zaltelio.course.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.UserInfo;
import org.zaltelio.mediaplay.MediaPlayActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.Response;
import org.zaltelio.tabhost.course.CourseActivity;
import org.zaltelio.tabhost.download.CourseDataTabHostActivity;
import org.zaltelio.util.SharedPreferencesDispose;

@RunWith(RobolectricTestRunner.class)
public class CourseDataActivityTest extends SchoolServerTestBase {
	@Before
	public void loggedOut() {
		// Clears any logged-in user so each test starts logged out.
		UserInfo.UserInfoRemove();
	}

	/**
	 * Opens the class through the trial catalogue and waits until lesson 1.3 shows, meaning the
	 * chapters have loaded.
	 */
	private static CourseDataActivity accountingBasics() throws Exception {
		return CourseSteps.classScreen(CourseSteps.trialClass("会计从业资格", "会计基础", "精讲班", "会计基础精讲班"), "1.3 会计基本假设");
	}

	private static List<String> texts(CourseDataActivity data) {
		// Texts only from the screen's own layout, in layout order, so texts outside it are left
		// out.
		return Host.visibleTexts(data.findViewById(R.id.layout));
	}

	@Test
	public void chaptersOfTheNewVersionATeacherChosenAndTheOldVersion() throws Exception {
		CourseDataActivity data = accountingBasics();
		assertEquals("会计基础精讲班", CourseDataTabHostActivity.getTextView_title().getText().toString());
		assertEquals("[新版课程, 旧版课程, 主讲：王明, 课时：5, 选老师, 第一章 总论, 1.1 会计的概念与目标, 1.2 会计的职能与方法, 1.3 会计基本假设, "
				+ "第二章 会计要素与会计等式]", texts(data).toString());

		data.findViewById(R.id.courseDtAct_button_course_teacher).performClick();
		// The teacher chooser is the popup window Robolectric saw last.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Gives the popup's teacher list time to fill before a row is tapped.
		Host.runFor(100);
		Host.tapRow((ListView) popup.getContentView().findViewById(R.id.lv), "李华");
		assertFalse(popup.isShowing());
		// A lesson found only in the chosen teacher's chapters shows once they have loaded.
		CourseSteps.await(data, "1.2 会计核算基础");
		assertTrue(texts(data).containsAll(List.of("主讲：李华", "课时：2", "第一章 总论", "1.1 会计概述")));
		// a refresh reloads the chosen teacher's chapters
		Host.pullDown(data.findViewById(R.id.pull_refresh_scrollview));
		// Watches the whole window, because the refresh text can show outside R.id.layout.
		assertTrue(Host.runUntil(() -> !Host.visibleTexts(data.getWindow().getDecorView()).contains("正在刷新..."), 15000));
		assertTrue(texts(data).containsAll(List.of("主讲：李华", "课时：2", "1.2 会计核算基础")));

		// The right button switches to the old version, whose chapters carry the "（旧版）" mark.
		data.findViewById(R.id.courseDtAct_button_right).performClick();
		CourseSteps.await(data, "1.2 会计的对象");
		assertTrue(texts(data).containsAll(List.of("主讲：王明", "课时：2", "第一章 总论（旧版）", "1.1 会计的概念")));
	}

	@Test
	public void chaptersThatNoVersionHasEndInANoticeAndAnEmptyListShowsNone() throws Exception {
		Intent intent = CourseSteps.trialClass("会计从业资格", "会计基础", "精讲班", "会计基础精讲班");
		AtomicInteger asked = new AtomicInteger();
		// An array so the route's lambda sees the answer when it is replaced later.
		String[] answer = { "{\"S\":\"0\",\"msg\":\"暂无数据\"}" };
		// Counts every chapter request the screen makes.
		server.route("/search/api/ipad/Course/GetCourseCharterList", req -> {
			asked.incrementAndGet();
			return Response.json(answer[0]);
		});
		TabActivity host = (TabActivity) Host.start(intent);
		CourseDataActivity data = (CourseDataActivity) Host.currentTab(host.getTabHost());
		Host.runFor(3000);
		assertEquals(2, asked.get()); // the new version, then the old one of its first teacher
		assertTrue(Host.noticeShown(data, "暂无数据"));

		// The next answer succeeds with an empty list, which should give an empty list rather than
		// a notice.
		answer[0] = "{\"S\":\"1\",\"msg\":\"获取成功\",\"List\":[]}";
		data.findViewById(R.id.courseDtAct_button_left).performClick();
		Host.runFor(1000);
		assertEquals(3, asked.get());
		// The empty answer leaves the chapter list with no groups.
		assertEquals(0, ((ExpandableListView) data.findViewById(R.id.courseDtAct_expandableListView)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void offlineTheBoughtClassSaysSoAndWaitsForAListToDownloadFrom() throws Exception {
		// The class is granted to the user before login, so it appears under the user's courses.
		server.store().grantCourse("student1", "101", "2030-12-31", true);
		CourseSteps.logIn(server, "student1");
		CourseActivity course = CourseSteps.courseTab("会计基础精讲班");
		Intent chapters = CourseSteps.tap(course, R.id.courseAct_expandableListView, "会计基础精讲班");
		Context app = RuntimeEnvironment.getApplication();
		// The network goes away only after the catalogue has loaded, so just the chapter screen
		// opens offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TabActivity host = (TabActivity) Host.start(chapters);
		// Built through an ActivityController instead of Host.currentTab so the test can drive the
		// screen's pause, resume and destroy.
		ActivityController<CourseDataActivity> screen = Robolectric.buildActivity(CourseDataActivity.class,
				shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
		CourseDataActivity data = screen.get();
		Host.runFor(500);
		assertTrue(Host.noticeShown(data, "网络连接出错"));
		// away and back twice: one receiver of download notices, which goes with the screen
		screen.pause().resume().pause().resume();
		assertEquals(1, downloadReceivers());

		// Delivers a download notice and presses the download button while offline, before the
		// screen is torn down.
		app.sendBroadcast(new Intent(CourseDataActivity.ReceiverKey));
		Host.runFor(100);
		data.findViewById(R.id.courseDtAct_button_course_download).performClick();
		screen.pause().stop().destroy();
		// Destroying the screen unregisters its receiver.
		assertEquals(0, downloadReceivers());
	}

	private static long downloadReceivers() {
		// Counts only CourseDataActivity.Receiver instances among the receivers matching the key.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(CourseDataActivity.ReceiverKey))
				.stream().filter(r -> r instanceof CourseDataActivity.Receiver).count();
	}

	@Test
	public void aClassWithoutANewVersionShowsItsOldOne() throws Exception {
		// For this class, chapters are shown without a new version to choose.
		CourseDataActivity data = CourseSteps.classScreen(
				CourseSteps.trialClass("会计从业资格", "财经法规与职业道德", "精讲班", "财经法规精讲班"), "1.2 会计工作管理体制");
		assertTrue(texts(data).containsAll(List.of("主讲：赵丽", "课时：4", "第一章 会计法律制度", "第二章 结算法律制度")));
	}

	@Test
	public void aPaidLessonOfACourseNotBoughtAsksToBuyItAndAFreeOnePlays() throws Exception {
		CourseDataActivity data = accountingBasics();
		Host.tapRow(data.findViewById(R.id.courseDtAct_expandableListView), "1.2 会计的职能与方法");
		// A paid lesson of a class not bought asks to buy it and starts nothing.
		assertEquals("该课程为收费课程,是否联系客服购买？", CourseSteps.dialogText());
		assertEquals(null, shadowOf(data).getNextStartedActivity());

		Intent play = CourseSteps.tap(data, R.id.courseDtAct_expandableListView, "1.1 会计的概念与目标");
		assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
		// The free lesson's URL, name and index 0 go to the player, with a list of three entries.
		CourseSteps.assertExtra(play, "video_url", "http://school.example/search/upload/video/50101.mp4");
		CourseSteps.assertExtra(play, "video_name", "1.1 会计的概念与目标");
		CourseSteps.assertExtra(play, "current", 0);
		assertEquals(3, ((List<?>) play.getSerializableExtra("ArrayList")).size());
	}

	@Test
	public void pullToRefreshReplacesTheChaptersKeptFromBefore() throws Exception {
		SharedPreferencesDispose prefs = new SharedPreferencesDispose(RuntimeEnvironment.getApplication());
		CourseDataActivity data = accountingBasics();
		// The chapter JSON the screen kept in preferences is edited, and the left button then
		// shows the edited lesson name.
		String kept = prefs.getLoginData("videoListData10171", "videoListJson");
		prefs.setLoginData("videoListData10171", "videoListJson", kept.replace("会计基本假设", "旧的课"));
		data.findViewById(R.id.courseDtAct_button_left).performClick();
		CourseSteps.await(data, "1.3 旧的课");

		Host.pullDown(data.findViewById(R.id.pull_refresh_scrollview));
		// A pull to refresh fetches from the server and replaces the edited name.
		CourseSteps.await(data, "1.3 会计基本假设");
	}
}
