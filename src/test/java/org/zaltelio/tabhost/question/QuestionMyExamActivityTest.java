package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionMyExamActivityTest {
	private SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens "my exams" from the home's default-class bar, as the user does. */
	static Activity myExams(QuestionActivity home) throws Exception {
		home.findViewById(R.id.layout_default).performClick();
		return Host.start(shadowOf(home).getNextStartedActivity());
	}

	private static void openGroup(Activity myExams, int group) {
		((ExpandableListView) myExams.findViewById(R.id.question_network_mkzj_ExpandableListView)).expandGroup(group);
		Host.runFor(200);
	}

	@Test
	public void settingAnotherDefaultShowsItAtHome() throws Exception {
		server.store().register("me1", "pw1");
		QuestionActivityTest.tag("me1", "pw1", "Add", 101);
		QuestionActivityTest.tag("me1", "pw1", "Add", 102);
		QuestionActivityTest.tag("me1", "pw1", "AddApprove", 101);
		QuestionActivity home = QuestionActivityTest.home(server, "me1", "pw1", true);
		Activity myExams = myExams(home);
		openGroup(myExams, 1);
		QuestionActivityTest.click(myExams, "设置默认");
		Host.runFor(1000);
		myExams.findViewById(R.id.button_back).performClick();
		Host.runFor(1500);
		assertEquals("初级会计职称", ((TextView) home.findViewById(R.id.going)).getText().toString());
	}

	@Test
	public void cancellingTheDefaultAndDeletingAnExamReachHome() throws Exception {
		server.store().register("me2", "pw2");
		QuestionActivityTest.tag("me2", "pw2", "Add", 101);
		QuestionActivityTest.tag("me2", "pw2", "Add", 102);
		QuestionActivityTest.tag("me2", "pw2", "AddApprove", 101);
		QuestionActivity home = QuestionActivityTest.home(server, "me2", "pw2", true);
		Activity myExams = myExams(home);
		openGroup(myExams, 0);
		QuestionActivityTest.click(myExams, "取消默认");
		Host.runFor(1000);
		QuestionActivityTest.click(myExams, "删除");
		Host.runFor(1000);
		assertFalse(Host.visibleTexts(myExams.getWindow().getDecorView()).contains("会计从业资格"));
		myExams.findViewById(R.id.button_back).performClick();
		Host.runFor(1500);
		assertEquals(1, QuestionActivity.courseList.size());
		assertEquals("102", QuestionActivity.courseList.get(0).getClassId());
		home.findViewById(R.id.chapter).performClick();
		Host.runFor(300);
		assertTrue(QuestionActivityTest.notified(home, "请设置默认标签"));
	}
}
