/*
 * Tests the exam-records screen, which lists the papers a user has taken or handed in. It checks
 * how records of finished and unfinished papers look and open, deletes all of them, pages through
 * them and reloads them on return. Record rows are counted as adapter size minus 2, because the
 * pull list's header and footer are rows too. handIn() hands a paper in from another client of the
 * server by logging in and calling its finish action with one shared session.
 */
package org.zaltelio.tabhost.question.modelExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionModelExamRecordActivityTest extends SchoolServerTestBase {
	/**
	 * DONE is handed in through the report card; GOING is answered once and left with the exit
	 * button, so it stays unfinished.
	 */
	private static final String DONE = "会计从业资格《会计基础》全真模拟试卷（一）";
	private static final String GOING = "会计基础单选与判断专项练习卷";

	@Test
	public void recordsContinueViewAndDeleteTogether() throws Exception {
		Activity list = ExamSteps.paperList(server, "rec1", true);
		Activity exam = ExamSteps.paper(list, DONE);
		ExamSteps.choose(exam, 0);
		ExamSteps.open(exam, exam.findViewById(R.id.answerBtn));
		exam = ExamSteps.paper(list, GOING);
		ExamSteps.choose(exam, 0);
		exam.findViewById(R.id.exitExamImgBtn).performClick();

		Activity records = ExamSteps.open(list, list.findViewById(R.id.question_modelexam_lookRecordView));
		ListView rows = ExamSteps.list(records, R.id.question_modelexam_Record_ListView);
		Host.runUntil(() -> rows.getAdapter() != null, 15000);
		assertEquals(2, rows.getAdapter().getCount() - 2); // the pull header and footer are rows too
		View going = ExamSteps.row(rows, GOING);
		assertTrue(Host.visibleTexts(going).containsAll(List.of("未完成", "继续")));
		View done = ExamSteps.row(rows, DONE);
		assertTrue(Host.visibleTexts(done).containsAll(List.of("1分", "查看")));

		// An unfinished record opens that paper's answer sheet; a finished one opens its report
		// card.
		Activity sheet = ExamSteps.open(records, going.findViewById(R.id.examRecord_paper_exam));
		assertTrue(ExamSteps.shown(sheet).containsAll(List.of("一、单项选择题（每题1分）", "二、判断题（每题1分）")));
		Activity card = ExamSteps.open(records, done.findViewById(R.id.examRecord_paper_exam));
		assertTrue(ExamSteps.shown(card).contains("本次得分：1分"));

		// Edit mode, then the select button and delete; waiting for a count of 2 means only header
		// and footer rows are left.
		records.findViewById(R.id.question_modelexam_EditBtn).performClick();
		records.findViewById(R.id.question_modeExamRecord_selectBtn).performClick();
		records.findViewById(R.id.question_modeExamRecord_delBtn).performClick();
		Host.runUntil(() -> rows.getAdapter().getCount() == 2, 15000);
		assertEquals(0, rows.getAdapter().getCount() - 2);
		// Opening the records again proves the delete reached the server, not just the list on
		// screen.
		Activity again = ExamSteps.open(list, list.findViewById(R.id.question_modelexam_lookRecordView));
		ListView left = ExamSteps.list(again, R.id.question_modelexam_Record_ListView);
		Host.runUntil(() -> left.getAdapter() != null, 15000);
		assertEquals(0, left.getAdapter().getCount() - 2);
	}

	@Test
	public void recordsPageUpAndShowOnReturnWhatWasHandedInMeanwhile() throws Exception {
		Activity list = ExamSteps.paperList(server, "rec2", true);
		// Eleven papers are handed in, one more than a page of 10.
		int[] papers = { 3001, 3002, 3005, 3006, 3007, 3008, 3009, 3010, 3011, 3012, 3013 };
		for (int id : papers) {
			handIn("rec2", id);
		}
		// Draining the earlier started activities leaves the records screen's intent as the next
		// one.
		while (shadowOf(list).getNextStartedActivity() != null) {
		}
		list.findViewById(R.id.question_modelexam_lookRecordView).performClick();
		// Built from the intent with a controller so that the test can stop and restart the
		// screen.
		ActivityController<QuestionModelExamRecordActivity> records = Robolectric
				.buildActivity(QuestionModelExamRecordActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		ListView rows = ExamSteps.list(records.get(), R.id.question_modelexam_Record_ListView);
		Host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2, 15000);
		assertEquals(10, rows.getAdapter().getCount() - 2);
		ExamSteps.pullUp((PullToRefreshListView) records.get().findViewById(R.id.question_modelexam_Record_ListView));
		// A pull at the end loads the eleventh record.
		assertEquals(11, rows.getAdapter().getCount() - 2);

		// another screen in front (an exam), where the user hands in one more paper, then back
		records.pause().stop();
		handIn("rec2", 3014);
		// Coming back must reload the records, so the list drops back to a first page of 10 and
		// the paper handed in while stopped is expected among them.
		records.restart().resume();
		Host.runUntil(() -> rows.getAdapter().getCount() - 2 == 10, 15000);
		Host.runFor(300);
		assertEquals(10, rows.getAdapter().getCount() - 2);
		assertTrue(Host.visibleTexts(ExamSteps.row(rows, "财经法规历年真题（上海卷）")).contains("查看"));
	}

	/** The user hands in a paper from another client of the server. */
	private static void handIn(String user, int paperId) throws Exception {
		// One-element array that Host.serverGet fills with the session, so the finish call runs as
		// the logged-in user.
		String[] session = new String[1];
		Host.serverGet("http://wx.examsite.example/search/shoujiapp/memberlogin.asp?uid=" + user + "&pwd=" + ExamSteps.PASSWORD, session);
		Host.serverGet("http://wx.examsite.example/search/shoujiapp/exam.asp?act=finish&paperid=" + paperId, session);
	}
}
