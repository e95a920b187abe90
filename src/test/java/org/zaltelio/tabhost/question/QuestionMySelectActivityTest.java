package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.question.entity.DailyPraciceCourseEntity;

@RunWith(RobolectricTestRunner.class)
public class QuestionMySelectActivityTest {
	private SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Home, then "my exams", then its add button, as the user goes; returns {home, my exams, catalogue}. */
	private Activity[] reachCatalogue(String user, String pwd, boolean online) throws Exception {
		server.store().register(user, pwd);
		QuestionActivityTest.tag(user, pwd, "Add", 101);
		QuestionActivity home = QuestionActivityTest.home(server, user, pwd, true);
		Activity myExams = QuestionMyExamActivityTest.myExams(home);
		if (!online)
			shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		myExams.findViewById(R.id.addclass_imageView).performClick();
		Activity select = Host.start(shadowOf(myExams).getNextStartedActivity());
		Host.runFor(1000);
		return new Activity[] { home, myExams, select };
	}

	@Test
	public void addingAnExamMarksItAndItShowsAtHome() throws Exception {
		Activity[] screens = reachCatalogue("ms1", "pw1", true);
		Activity select = screens[2];
		List<String> kinds = Host.visibleTexts(select.findViewById(R.id.expandableListView1));
		assertEquals(Arrays.asList("财会类", "外语类"), kinds);
		((ExpandableListView) select.findViewById(R.id.expandableListView1)).expandGroup(0);
		Host.runFor(200);
		QuestionActivityTest.click(select, "添    加");
		Host.runFor(1000);
		assertEquals(Arrays.asList("财会类", "会计从业资格", "已添加", "初级会计职称", "已添加", "外语类"),
				trimmed(Host.visibleTexts(select.findViewById(R.id.expandableListView1))));
		select.findViewById(R.id.button_back).performClick();
		Host.runFor(1500);
		assertTrue(screens[1].isFinishing());
		List<String> names = new ArrayList<String>();
		for (DailyPraciceCourseEntity c : QuestionActivity.courseList)
			names.add(c.getClassName());
		assertEquals(Arrays.asList("会计从业资格", "初级会计职称"), names);
	}

	@Test
	public void offlineTheCatalogueSaysTheNetworkIsNotConnected() throws Exception {
		Activity select = reachCatalogue("ms2", "pw2", false)[2];
		assertTrue(QuestionActivityTest.notified(select, "网络未连接!"));
	}

	private static List<String> trimmed(List<String> texts) {
		List<String> l = new ArrayList<String>();
		for (String t : texts)
			l.add(t.trim());
		return l;
	}
}
