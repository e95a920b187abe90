package org.zaltelio.tabhost.question.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.Question_error_pListAdapter;
import org.zaltelio.tabhost.question.QuestionBankSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionMyPracticeActivityTest extends SchoolServerTestBase {
	/** The my-practice tile opens the folder menu and my wrong questions, ten a page. */
	@Test
	public void wrongQuestionsPageUpAndDown() throws Exception {
		Activity mine = openMine("mp1", 5001, 5002, 5003, 5004, 5005, 5006, 5007, 5008, 5009, 5010, 5011, 5012);
		ListView menu = (ListView) mine.findViewById(R.id.expandablepracticeview);
		assertEquals(Arrays.asList("做的错题", "全部收藏", "错题集"),
				Arrays.asList(menu.getAdapter().getItem(0), menu.getAdapter().getItem(1), menu.getAdapter().getItem(2)));
		final Question_error_pListAdapter rows = QuestionMyPracticeActivity.questlistadapter;
		assertEquals(10, rows.getCount());
		assertEquals("5012", rows.getArrayList().get(0).get("ExamID"));
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.question_practice_List);
		PracticeSteps.pull(list, false);
		assertTrue(Host.runUntil(() -> rows.getCount() == 12, 8000));
		assertEquals("5001", rows.getArrayList().get(11).get("ExamID"));
		PracticeSteps.pull(list, true);
		assertTrue(Host.runUntil(() -> QuestionMyPracticeActivity.questlistadapter.getCount() == 10, 8000));
	}

	/** A row opens the question (its picture from the server) to review or redo, 重做错题 all of them; 删除 takes it off the lists. */
	@Test
	public void reviewRedoAndDeleteOne() throws Exception {
		Activity mine = openMine("mp2", 5006, 5004);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.question_practice_List)).getRefreshableView();
		Activity look = QuestionBankSteps.open(mine, row(list, R.id.errorLayout1), 500);
		assertEquals("X", text(look, R.id.myAnswerTextView));
		assertEquals("B", text(look, R.id.sysAnswerTextView));
		assertEquals(View.VISIBLE, look.findViewById(R.id.exam_answer_layout).getVisibility());
		final TextView content = (TextView) look.findViewById(R.id.exam_Content);
		assertTrue(Host.runUntil(() -> ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0]
				.getDrawable().getBounds().width() == 96, 5000));

		Activity all = QuestionBankSteps.open(mine, mine.findViewById(R.id.exam_fav_againBtn), 500);
		assertEquals("1/2", text(all, R.id.serial_TextView));

		Activity redo = QuestionBankSteps.open(mine, row(list, R.id.errorLayout2), 500);
		assertEquals(View.GONE, redo.findViewById(R.id.exam_answer_layout).getVisibility());
		((RadioGroup) redo.findViewById(R.id.examOption)).getChildAt(1).performClick();
		redo.findViewById(R.id.answerBtn).performClick();
		assertEquals(View.VISIBLE, redo.findViewById(R.id.exam_answer_layout).getVisibility());
		assertEquals("B", text(redo, R.id.myAnswerTextView));

		server.store().forgetSessions(); // the delete logs in again
		redo.findViewById(R.id.selectTopicId_ImgBtn).performClick();
		assertTrue(Host.runUntil(() -> QuestionMyPracticeActivity.questlistadapter.getCount() == 1, 8000));
		assertEquals("5006", QuestionMyPracticeActivity.questlistadapter.getArrayList().get(0).get("ExamID"));
		String[] session = PracticeSteps.otherClientSession("mp2");
		String left = Host.serverGet("http://school.example/search/UserCenter/ExamSystem/Ajax/UserLable.ashx"
				+ "?act=GetExamNewsListByDynamic&types=wrong&ClassID=101&page=1&pageSize=10", session);
		assertTrue(left, left.contains("\"ExamID\":\"5006\"") && !left.contains("5004"));
	}

	private Activity openMine(String user, int... wrong) throws Exception {
		Activity home = PracticeSteps.home(server, user, 101);
		PracticeSteps.answerWrong(user, wrong);
		Activity mine = QuestionBankSteps.open(home, home.findViewById(R.id.my_practice), 0);
		PracticeSteps.loaded((PullToRefreshListView) mine.findViewById(R.id.question_practice_List));
		return mine;
	}

	/** The first list row's view with the id (the newest wrong question). */
	private static View row(ListView list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null)
				return v;
		}
		throw new AssertionError("no row");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
