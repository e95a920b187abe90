/*
 * Tests the model-exam paper list: paging through the server's papers, filtering them by type, the
 * daily download limit and refusing users who have not paid. Each test opens the list through
 * ExamSteps for a new user, with class 101 where the question home is used. names() reads each
 * paper's paperName from the list's adapter, and pickPastPapers() picks the 历年真题 type in the
 * filter menu so that the list shows only the three papers in PAST.
 */
package org.zaltelio.tabhost.question.modelExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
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
import org.zaltelio.tabhost.question.entity.Paper;

@RunWith(RobolectricTestRunner.class)
public class QuestionModelExamActivityTest extends SchoolServerTestBase {
	private static List<String> names(Activity list) {
		List<String> l = new ArrayList<String>();
		// The names come from the adapter's Paper objects, so rows off the screen count as well.
		for (Paper p : ExamSteps.papers(list, R.id.question_modelexam_List)) {
			l.add(p.paperName);
		}
		return l;
	}

	@Test
	public void listPagesUpAndFiltersByType() throws Exception {
		QuestionActivity home = ExamSteps.questionHome(server, "paper&1", true, 101);
		// With the sessions cleared, the list's first load must log in again.
		server.store().forgetSessions(); // the list's first load logs in again
		Activity list = ExamSteps.open(home, home.findViewById(R.id.do_exam));
		assertEquals(10, names(list).size());
		assertEquals("会计从业资格《会计基础》全真模拟试卷（一）", names(list).get(0));

		// A pull at the end loads the second page; the server holds 12 papers, so it adds 2.
		ExamSteps.pullUp((PullToRefreshListView) list.findViewById(R.id.question_modelexam_List));
		assertEquals(12, names(list).size());
		assertEquals("财经法规历年真题（上海卷）", names(list).get(11));

		pickPastPapers(list);
		assertEquals("历年真题", ExamSteps.text(list, R.id.exam_model_type));
		assertEquals(PAST, names(list));
	}

	/**
	 * The papers of type 历年真题, in the order the filtered list must show them.
	 */
	private static final List<String> PAST = List.of("会计从业资格《财经法规》历年真题（北京卷）", "会计基础历年真题（北京卷）",
			"财经法规历年真题（上海卷）");

	/** Picks the paper type 历年真题 in the filter menu. */
	private static void pickPastPapers(Activity list) {
		list.findViewById(R.id.exam_model_type).performClick();
		Host.runFor(300);
		ExpandableListView menu = list.findViewById(R.id.expandablemodelview);
		// Group 1, child 4 is packed and then turned into a flat list position, which counts group
		// rows as well as child rows.
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 4));
		// getChildAt indexes only the rows laid out, so the flat position is shifted by the first
		// visible one.
		View child = menu.getChildAt(flat - menu.getFirstVisiblePosition());
		menu.performItemClick(child, flat, 0);
		QuestionBankSteps.settle();
	}

	@Test
	public void aFilterPickedBeforeStillFiltersTheRefreshedList() throws Exception {
		QuestionActivity home = ExamSteps.questionHome(server, "paper4", true, 101);
		Activity list = ExamSteps.open(home, home.findViewById(R.id.do_exam));
		pickPastPapers(list);
		list.finish();

		Activity again = ExamSteps.open(home, home.findViewById(R.id.do_exam));
		// The filter picked on the earlier screen must still be applied when the list opens again.
		assertEquals("历年真题", ExamSteps.text(again, R.id.exam_model_type));
		PullToRefreshListView view = again.findViewById(R.id.question_modelexam_List);
		Object shown = view.getRefreshableView().getAdapter();
		Host.pullDown(view);
		// A pull-down refresh is done once the list holds a new adapter; the refreshed rows must
		// still be filtered.
		Host.runUntil(() -> view.getRefreshableView().getAdapter() != shown, 15000);
		QuestionBankSteps.settle();
		assertEquals(PAST, names(again));
	}

	@Test
	public void downloadsAtMostThreePapersADay() throws Exception {
		Activity list = ExamSteps.paperList(server, "paper2", true);
		String[] three = { "会计从业资格《会计基础》全真模拟试卷（一）", "会计基础单选与判断专项练习卷", "会计基础考前预测卷" };
		// After each of the first three downloads the row must read 已下载.
		for (String name : three) {
			ExamSteps.download(list, name);
			View row = ExamSteps.row(ExamSteps.list(list, R.id.question_modelexam_List), name);
			assertTrue(Host.visibleTexts(row).contains("已下载"));
		}
		// A fourth download on the same day must be refused with a notice and leave the row at 下载.
		ExamSteps.download(list, "财经法规名师押题卷");
		assertTrue(ExamSteps.shown(list).contains("每天最多下载三套试题!"));
		View row = ExamSteps.row(ExamSteps.list(list, R.id.question_modelexam_List), "财经法规名师押题卷");
		assertTrue(Host.visibleTexts(row).contains("下载"));
	}

	@Test
	public void aDownloadWhoseLoginIsRefusedFails() throws Exception {
		QuestionActivity home = ExamSteps.questionHome(server, "paper5", true, 101);
		// The app's own session still works until forgetSessions; after that its login fails, so
		// the download must not be marked done.
		UserInfo.setPassWord("changed-elsewhere"); // the stored password no longer logs in
		Activity list = ExamSteps.open(home, home.findViewById(R.id.do_exam));
		server.store().forgetSessions();
		ExamSteps.download(list, "会计基础考前预测卷");
		View row = ExamSteps.row(ExamSteps.list(list, R.id.question_modelexam_List), "会计基础考前预测卷");
		assertTrue(Host.visibleTexts(row).contains("下载"));
	}

	@Test
	public void papersAreForPayingUsers() throws Exception {
		Activity list = ExamSteps.paperList(server, "paper3", false);
		View row = ExamSteps.row(ExamSteps.list(list, R.id.question_modelexam_List), "会计从业资格《会计基础》全真模拟试卷（一）");
		// Draining the activities started while opening the list leaves only those the taps start,
		// so assertNull sees just those.
		while (shadowOf(list).getNextStartedActivity() != null) {
		}
		// Neither practising nor downloading may start a screen for a user who has not paid; both
		// show the notice.
		row.findViewById(R.id.paper_exercises_linearLayout).performClick();
		row.findViewById(R.id.paper_down_linearLayout).performClick();
		Host.runFor(300);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(ExamSteps.shown(list).contains("该功能仅对付费用户开发，请先购买课程!"));
	}
}
