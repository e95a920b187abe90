package org.zaltelio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.zaltelio.course.data.CourseDataActivity;
import org.zaltelio.host.Host;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.util.HttpClients;

@RunWith(RobolectricTestRunner.class)
public class ChooseLessonsTest {
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private CourseDataActivity openBoughtClass() throws Exception {
		TabActivity tabs = (TabActivity) Host.launch();
		Host.signIn(server, "stu", "secret1");
		server.store().grantCourse("stu", "101", "2099-12-31", true);
		// The chapter list is asked of api.example, where only the question bank logs in (daily practice
		// and the chapter filter re-login there when it answers S=2); the user has been there before.
		HttpClients.LoginAgain(null, RuntimeEnvironment.getApplication(), "http://api.example/search/api/chapter/Login?userName="
				+ UserInfo.getUserName() + "&pwd=" + UserInfo.getPassWord());
		Host.runFor(4500);
		Activity courses = Host.currentTab(tabs.getTabHost());
		Host.runFor(2000);
		System.out.println("courses " + Host.visibleTexts(courses.getWindow().getDecorView()));
		ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.courseAct_expandableListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent host = shadowOf(courses).getNextStartedActivity();
		TabActivity classHost = (TabActivity) Host.start(host);
		CourseDataActivity data = (CourseDataActivity) Host.currentTab(classHost.getTabHost());
		Host.runFor(1500);
		System.out.println("data " + Host.visibleTexts(data.getWindow().getDecorView()));
		return data;
	}

	@Test
	public void probe() throws Exception {
		CourseDataActivity data = openBoughtClass();
		data.findViewById(R.id.courseDtAct_button_course_download).performClick();
		ExpandableListView list = (ExpandableListView) data.findViewById(R.id.courseDtAct_expandableListView);
		Host.runFor(200);
		View lesson = list.getChildAt(1);
		lesson.findViewById(R.id.child_item_layout).performClick();
		Host.runFor(500);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("svc " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
