/*
 * Robolectric tests of the course tab against the stub school server. Courses granted to a user on
 * the server must show under my courses with their validity dates or as expired. A valid class
 * opens the chapter screen with its id, name and teachers, while an expired one shows a notice
 * instead. The tests also cover a second user after a logout, an account with no courses, a
 * pull-to-refresh that must sign in again after the server forgets sessions, and the trial
 * catalogue's path down to a class.
 */
package org.zaltelio.tabhost.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.zaltelio.course.data.CourseSteps;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.download.CourseDataTabHostActivity;
import org.zaltelio.tabhost.other.OtherActivity;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest extends SchoolServerTestBase {
	@Before
	public void loggedOut() {
		UserInfo.UserInfoRemove();
	}

	/**
	 * Joins each teacher's name and id with no space between them, and separates teachers by one
	 * space. For example, 王明 with id 7 and 李华 with id 8 give "王明7 李华8".
	 */
	private static String teachers(Intent intent) {
		StringBuilder names = new StringBuilder();
		// The extra "arrayList" is cast unchecked to a list of maps; each map needs the keys
		// TeacherName and TeacherId.
		for (HashMap<String, Object> t : (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("arrayList"))
			names.append(t.get("TeacherName")).append(t.get("TeacherId")).append(' ');
		return names.toString().trim();
	}

	@Test
	public void myCoursesShowTheirValidityAClassOpensItsChaptersAndAnExpiredOneSaysSo() throws Exception {
		// Course 200 is still valid; course 104 ends 2020-01-01 with the last flag false and is
		// expected to show as expired.
		server.store().grantCourse("student1", "200", "2030-12-31", true);
		server.store().grantCourse("student1", "104", "2020-01-01", false);
		LoginActivity login = CourseSteps.logIn(server, "student1");
		TabActivity tabs = (TabActivity) Host.start(shadowOf(login).getNextStartedActivity());
		// The tab host's specs are added later, so the test polls up to 10 s for "tab1".
		assertTrue(Host.runUntil(() -> shadowOf(tabs.getTabHost()).getSpecByTag("tab1") != null, 10000));
		CourseActivity course = (CourseActivity) Host.currentTab(tabs.getTabHost());
		// "已过期" is the last row, so once it shows the whole list has loaded.
		CourseSteps.await(course, "已过期");
		// The package's classes are listed under it, with the validity line between the package
		// name and its classes.
		assertEquals("[我的课程, 体验课程, 会计从业资格全科套餐, 有效期至：2030-12-31, 会计基础精讲班, 财经法规精讲班, 初级会计实务基础班, 已过期]",
				Host.visibleTexts(course.findViewById(R.id.layout)).toString());

		Intent chapters = CourseSteps.tap(course, R.id.courseAct_expandableListView, "会计基础精讲班");
		assertEquals(CourseDataTabHostActivity.class.getName(), chapters.getComponent().getClassName());
		CourseSteps.assertExtra(chapters, "classId", "101");
		CourseSteps.assertExtra(chapters, "className", "会计基础精讲班");
		assertEquals("王明7 李华8", teachers(chapters));

		// An expired class must show a notice and start no activity.
		Host.tapRow(course.findViewById(R.id.courseAct_expandableListView), "初级会计实务基础班");
		assertTrue(Host.noticeShown(course, "课程已到期"));
		assertEquals(null, shadowOf(course).getNextStartedActivity());
	}

	@Test
	public void afterALogoutTheNextUserSeesOnlyHerOwnCourses() throws Exception {
		server.store().grantCourse("student1", "200", "2030-12-31", true);
		server.store().grantCourse("student2", "104", "2031-01-31", true);
		CourseSteps.logIn(server, "student1");
		CourseSteps.courseTab("会计从业资格全科套餐");
		// The exit button on the other tab logs student1 out before student2 signs in.
		Robolectric.buildActivity(OtherActivity.class).setup().get().findViewById(R.id.otherAct_button_exit).performClick();
		CourseSteps.logIn(server, "student2");
		CourseActivity course = CourseSteps.courseTab("初级会计实务基础班");
		// withText returns null when no view under the root shows that text.
		assertEquals(null, Host.withText(course.getWindow().getDecorView(), "会计从业资格全科套餐"));
	}

	@Test
	public void noCourseBoughtAsksToContactTheService() throws Exception {
		CourseSteps.logIn(server, "student1");
		CourseActivity course = CourseSteps.courseTab("我的课程");
		// With no course granted, a dialog must offer to contact the service.
		assertEquals("您暂未开通任何课程,是否联系客服？", CourseSteps.dialogText());
		assertEquals(null, Host.withText(course.getWindow().getDecorView(), "初级会计实务基础班"));
	}

	@Test
	public void pullToRefreshShowsACourseBoughtSinceAndItOpens() throws Exception {
		String user = "li&wang"; // the tab's own login again sends the name as one value
		server.store().grantCourse(user, "102", "2030-06-30", true);
		CourseSteps.logIn(server, user);
		ActivityController<CourseActivity> tab = Robolectric.buildActivity(CourseActivity.class).setup();
		CourseActivity course = tab.get();
		CourseSteps.await(course, "会计基础习题班");
		// a look at the trial catalogue, away and back: the tab shows my courses, and refreshes them
		course.findViewById(R.id.courseAct_button_right).performClick();
		CourseSteps.await(course, "会计从业资格");
		// Pausing and resuming the tab brings back my courses and loads them again.
		tab.pause().resume();
		CourseSteps.await(course, "会计基础习题班");
		server.store().grantCourse(user, "104", "2031-01-31", true);
		server.store().forgetSessions(); // the list answers "not logged in": the tab logs in again and asks again
		// The refresh must log in again and then show course 104, granted after the first load.
		Host.pullDown(course.findViewById(R.id.pull_refresh_scrollview));
		CourseSteps.await(course, "初级会计实务基础班");
		assertTrue(Host.visibleTexts(course.getWindow().getDecorView()).contains("有效期至：2031-01-31"));

		Intent chapters = CourseSteps.tap(course, R.id.courseAct_expandableListView, "初级会计实务基础班");
		CourseSteps.assertExtra(chapters, "classId", "104");
		assertEquals("赵丽9", teachers(chapters));
	}

	@Test
	public void theTrialCatalogueLeadsThroughASubjectsClassesToAClass() throws Exception {
		// The trial catalogue is walked from a subject through its classes to "会计基础精讲班".
		Intent chapters = CourseSteps.trialClass("会计从业资格", "会计基础", "精讲班", "会计基础精讲班");
		assertEquals(CourseDataTabHostActivity.class.getName(), chapters.getComponent().getClassName());
		CourseSteps.assertExtra(chapters, "classId", "101");
		CourseSteps.assertExtra(chapters, "className", "会计基础精讲班");
		// Classes opened from the trial catalogue carry STYLE "1".
		CourseSteps.assertExtra(chapters, "STYLE", "1");
		assertEquals("王明7 李华8", teachers(chapters));
		assertEquals(0, CourseStyle.style);
	}
}
