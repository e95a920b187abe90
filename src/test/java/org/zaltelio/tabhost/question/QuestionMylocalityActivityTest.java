/*
 * Checks the local-papers screen while offline. One paper is downloaded for class 102 and two for
 * class 101, the network is cut, and then the 101 papers are listed, marked and deleted before the
 * database is checked. The @After step turns the network back on so that later tests start online.
 */
package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.dao.QuestionDao;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.ClassEntity;
import org.zaltelio.tabhost.question.modelExam.ExamSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionMylocalityActivityTest extends SchoolServerTestBase {
	private static final String FIRST = "会计从业资格《会计基础》全真模拟试卷（一）";
	private static final String SECOND = "会计基础单选与判断专项练习卷";

	@After
	public void networkBack() {
		ExamSteps.network(true);
	}

	/**
	 * Clicking the row marks that paper, and the screen's delete image then removes it; the 300 ms
	 * run lets the list refresh before the count is read.
	 */
	private static void markAndDelete(Activity local, String paper) {
		ListView rows = ExamSteps.list(local, R.id.question_local_modelexam_ExpandableList);
		View row = ExamSteps.row(rows, paper);
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		local.findViewById(R.id.list_question_localmodeitem_imageView).performClick();
		Host.runFor(300);
	}

	@Test
	public void listsMarksAndDeletesThisClassesPapersOffline() throws Exception {
		QuestionActivity home = ExamSteps.questionHome(server, "local1", true, 102);
		// The 102 paper is downloaded while 102 is still the default; after the default moves to
		// 101, the local screen is expected to list only the two 101 papers.
		ExamSteps.download(ExamSteps.open(home, home.findViewById(R.id.do_exam)), "经济法基础判断题专项卷");
		ExamSteps.chooseDefault(home, "local1", 101);
		Activity list = ExamSteps.open(home, home.findViewById(R.id.do_exam));
		ExamSteps.download(list, FIRST);
		ExamSteps.download(list, SECOND);

		ExamSteps.network(false);
		Activity local = ExamSteps.open(home, home.findViewById(R.id.locality_exam));
		ListView rows = ExamSteps.list(local, R.id.question_local_modelexam_ExpandableList);
		assertEquals(2, rows.getCount());
		assertTrue(Host.visibleTexts(ExamSteps.row(rows, FIRST)).containsAll(List.of("做答：60分钟,总分：11分", "做题")));
		markAndDelete(local, FIRST);
		assertEquals(1, rows.getCount());
		ExamSteps.row(rows, SECOND);
		markAndDelete(local, SECOND);
		assertEquals(0, rows.getCount());

		// Once both 101 papers are gone, the database is expected to keep a single class, 102,
		// with its one paper, so the class record goes with its last paper.
		QuestionDao dao = new QuestionDao(local, "local1");
		List<ClassEntity> classes = dao.getLocalUserClassInfo();
		assertEquals(1, classes.size());
		assertEquals(102, classes.get(0).getClassId());
		assertEquals(1, dao.getLocalPaperInfo(102).size());
		// The database is closed before the screen is opened again, so the test's handle stays
		// open no longer than these checks.
		dao.closeDataBase();
		Activity again = ExamSteps.open(home, home.findViewById(R.id.locality_exam));
		// With no papers left for the default class, the screen shows "没有本地数据!".
		assertTrue(ExamSteps.shown(again).contains("没有本地数据!"));
	}
}
