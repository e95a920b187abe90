/*
 * Tests the my-practice screen: the user's wrong questions, ten a page with the newest first,
 * opened to review, redo or delete, together with favourites, folders, failed logins and odd
 * question rows. Most tests use openMine(), which logs a new user in with class 101, has another
 * client answer the given questions wrong and waits for the list's first load. The wrong-question
 * rows are read through the static QuestionMyPracticeActivity.questlistadapter, and some results
 * are checked by asking the server directly with another client's session.
 */
package org.zaltelio.tabhost.question.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.Question_error_pListAdapter;
import org.zaltelio.tabhost.question.QuestionBankSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionMyPracticeActivityTest extends SchoolServerTestBase {
	/** The my-practice tile opens the folder menu and my wrong questions, ten a page (the next after logging in again). */
	@Test
	public void wrongQuestionsPageUpAndDown() throws Exception {
		// Twelve questions answered wrong, 5001 to 5012; the newest, 5012, heads the first page.
		Activity mine = openMine("mp&1", 5001, 5002, 5003, 5004, 5005, 5006, 5007, 5008, 5009, 5010, 5011, 5012);
		ListView menu = (ListView) mine.findViewById(R.id.expandablepracticeview);
		assertEquals(Arrays.asList("做的错题", "全部收藏", "错题集"),
				Arrays.asList(menu.getAdapter().getItem(0), menu.getAdapter().getItem(1), menu.getAdapter().getItem(2)));
		// A static field, so the screens a row opens update the same list that later checks read.
		final Question_error_pListAdapter rows = QuestionMyPracticeActivity.questlistadapter;
		assertEquals(10, rows.getCount());
		assertEquals("5012", rows.getArrayList().get(0).get("ExamID"));
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.question_practice_List);
		server.store().forgetSessions(); // the user ('&' in the name) logs in again
		// Pulling at the end (down false) loads the second page: 2 more rows, ending with the
		// oldest, 5001.
		PracticeSteps.pull(list, false);
		assertTrue(Host.runUntil(() -> rows.getCount() == 12, 8000));
		assertEquals("5001", rows.getArrayList().get(11).get("ExamID"));
		// Pulling at the top refreshes back to a first page of 10.
		PracticeSteps.pull(list, true);
		assertTrue(Host.runUntil(() -> QuestionMyPracticeActivity.questlistadapter.getCount() == 10, 8000));
	}

	/** A row opens the question (its picture from the server) to review or redo, 重做错题 all of them; 删除 takes it off the lists. */
	@Test
	public void reviewRedoAndDeleteOne() throws Exception {
		// 5004 is answered last, so it is the newest and heads the list.
		Activity mine = openMine("mp&2", 5006, 5004);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.question_practice_List)).getRefreshableView();
		Activity look = QuestionBankSteps.open(mine, row(list, R.id.errorLayout1), 500);
		// X is the answer answerWrong saves; B is the right answer of 5004.
		assertEquals("X", text(look, R.id.myAnswerTextView));
		assertEquals("B", text(look, R.id.sysAnswerTextView));
		assertEquals(View.VISIBLE, look.findViewById(R.id.exam_answer_layout).getVisibility());
		final TextView content = (TextView) look.findViewById(R.id.exam_Content);
		// The question's picture must arrive from the server and be set as an image span 96 pixels
		// wide.
		assertTrue(Host.runUntil(() -> ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0]
				.getDrawable().getBounds().width() == 96, 5000));

		// Redoing all the wrong questions starts at the first of the two.
		Activity all = QuestionBankSteps.open(mine, mine.findViewById(R.id.exam_fav_againBtn), 500);
		assertEquals("1/2", text(all, R.id.serial_TextView));

		Activity redo = QuestionBankSteps.open(mine, row(list, R.id.errorLayout2), 500);
		// In redo the answer stays hidden until the user answers.
		assertEquals(View.GONE, redo.findViewById(R.id.exam_answer_layout).getVisibility());
		((RadioGroup) redo.findViewById(R.id.examOption)).getChildAt(1).performClick();
		redo.findViewById(R.id.answerBtn).performClick();
		assertEquals(View.VISIBLE, redo.findViewById(R.id.exam_answer_layout).getVisibility());
		assertEquals("B", text(redo, R.id.myAnswerTextView));

		server.store().forgetSessions(); // the delete logs the user ('&' in the name) in again
		// On this screen the selectTopicId button deletes the question; with the sessions cleared
		// it must log in again first.
		redo.findViewById(R.id.selectTopicId_ImgBtn).performClick();
		assertTrue(Host.runUntil(() -> QuestionMyPracticeActivity.questlistadapter.getCount() == 1, 8000));
		assertEquals("5006", QuestionMyPracticeActivity.questlistadapter.getArrayList().get(0).get("ExamID"));
		String[] session = PracticeSteps.otherClientSession("mp&2");
		String left = Host.serverGet("http://school.example/search/UserCenter/ExamSystem/Ajax/UserLable.ashx"
				+ "?act=GetExamNewsListByDynamic&types=wrong&ClassID=101&page=1&pageSize=10", session);
		// The server's own list must keep 5006 and no longer hold 5004.
		assertTrue(left, left.contains("\"ExamID\":\"5006\"") && !left.contains("5004"));
	}

	/** In 重做错题 (all of them) 删除 takes the shown question off the screen too, so a delete after moving on takes off the one shown. */
	@Test
	public void deleteFromAllThenMoveOnAndDeleteAgain() throws Exception {
		Activity mine = openMine("mp3", 5001, 5004, 5006);
		// The list is 5006, 5004, 5001, so 重做错题 opens 5006 at 1/3.
		final Activity all = QuestionBankSteps.open(mine, mine.findViewById(R.id.exam_fav_againBtn), 500);
		all.findViewById(R.id.selectTopicId_ImgBtn).performClick();
		// Deleting the shown 5006 leaves 1/2 showing 5004.
		assertTrue(text(all, R.id.serial_TextView), Host.runUntil(() -> text(all, R.id.serial_TextView).equals("1/2"), 8000));
		all.findViewById(R.id.nextBtn).performClick();
		all.findViewById(R.id.selectTopicId_ImgBtn).performClick();
		// Moving on to 5001 and deleting leaves 1/1, so the second delete takes the question
		// shown, not the first one.
		assertTrue(Host.runUntil(() -> text(all, R.id.serial_TextView).equals("1/1"), 8000));
		assertEquals(1, QuestionMyPracticeActivity.questlistadapter.getCount());
		assertEquals("5004", QuestionMyPracticeActivity.questlistadapter.getArrayList().get(0).get("ExamID"));
		String left = Host.serverGet("http://school.example/search/UserCenter/ExamSystem/Ajax/UserLable.ashx"
				+ "?act=GetExamNewsListByDynamic&types=wrong&ClassID=101&page=1&pageSize=10", PracticeSteps.otherClientSession("mp3"));
		assertTrue(left, left.contains("\"ExamID\":\"5004\"") && !left.contains("5001") && !left.contains("5006"));
	}

	/** A favourite that fails (another client added it) leaves the question shown and the button working; leaving the screen ends its clock. */
	@Test
	public void failedFavouriteThenLeave() throws Exception {
		Activity mine = openMine("mp4", 5006, 5004);
		// Another client already filed 5004 as a favourite, so the app's favourite of it must
		// fail.
		Host.serverGet("http://school.example/search/api/chapter/AddFav?favItemId=5004&favTypeId=1", PracticeSteps.otherClientSession("mp4"));
		// The timer threads alive before the screen opens, so that its own clock can be told
		// apart.
		List<Thread> clocks = clocks();
		row(((PullToRefreshListView) mine.findViewById(R.id.question_practice_List)).getRefreshableView(), R.id.errorLayout2).performClick();
		// Built with a controller so that the test can destroy the screen later.
		ActivityController<QuestionDoMyPracticeActivity> screen = Robolectric.buildActivity(QuestionDoMyPracticeActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup();
		final Activity redo = screen.get();
		Host.runFor(1000);
		View favourite = redo.findViewById(R.id.favoriteBtn);
		favourite.performClick();
		Host.runFor(100);
		ListView folders = (ListView) popup().getContentView().findViewById(R.id.question_previous_listView);
		// Row 1 is 收藏; the server refuses it with the notice.
		folders.performItemClick(folders.getChildAt(1), 1, 0); // 收藏
		assertTrue(Host.runUntil(() -> Host.noticeShown(redo, "该试题已经收藏过了"), 8000));
		// The question must still be shown, and the button must still open the popup.
		assertEquals(View.VISIBLE, redo.findViewById(R.id.examContentLayout).getVisibility());
		favourite.performClick();
		assertTrue(popup().isShowing());

		List<Thread> clock = clocks();
		clock.removeAll(clocks);
		// Exactly one timer thread is new: the one this screen started.
		assertEquals(1, clock.size());
		screen.pause().stop().destroy();
		assertTrue(Host.runUntil(() -> !clock.get(0).isAlive(), 3000));
	}

	/**
	 * The stored password no longer logs in (changed elsewhere): with the session gone, removing a favourite, deleting,
	 * the list and the folders each say so once.
	 */
	@Test
	public void failedLoginAgainShowsError() throws Exception {
		Activity home = PracticeSteps.home(server, "mp5", 101);
		PracticeSteps.answerWrong("mp5", 5006, 5004);
		// The local password no longer matches, but the app's current session still works until it
		// is forgotten.
		UserInfo.setPassWord("changed");
		final Activity mine = QuestionBankSteps.open(home, home.findViewById(R.id.my_practice), 0);
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.question_practice_List);
		final Activity redo = QuestionBankSteps.open(mine, row(PracticeSteps.loaded(list), R.id.errorLayout2), 1000);
		View favourite = redo.findViewById(R.id.favoriteBtn);
		favourite.performClick();
		Host.runFor(100);
		ListView folders = (ListView) popup().getContentView().findViewById(R.id.question_previous_listView);
		folders.performItemClick(folders.getChildAt(1), 1, 0); // 收藏
		// The first favourite succeeds, so the next tap on the button removes it.
		assertTrue(Host.runUntil(() -> Host.noticeShown(redo, "收藏成功"), 8000));

		server.store().forgetSessions();
		favourite.performClick();
		// With the session gone, removing the favourite must log in again and fail with the
		// notice.
		assertTrue(Host.runUntil(() -> Host.noticeShown(redo, "未登录"), 8000));
		redo.findViewById(R.id.selectTopicId_ImgBtn).performClick();
		// The delete's login fails too; its progress dialog must close.
		assertTrue(Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000));
		// A pull at the top reloads the list, whose failed login must be shown on the list screen.
		PracticeSteps.pull(list, true);
		assertTrue(Host.runUntil(() -> Host.noticeShown(mine, "未登录"), 8000));
		final Activity again = QuestionBankSteps.open(home, home.findViewById(R.id.my_practice), 0);
		// Opening my practice again must report that the data could not be fetched.
		assertTrue(Host.runUntil(() -> Host.noticeShown(again, "获取数据失败...请重新操作!"), 8000));
	}

	/** With the session gone, a question screen lists the user's folders and adds one (the user, '&' in the name, logs in again). */
	@Test
	public void foldersAfterLoginAgain() throws Exception {
		Activity mine = openMine("mp&7", 5006);
		String api = "http://school.example/search/api/chapter/";
		// Another client adds folder "old", so the popup must list it after the three fixed rows.
		Host.serverGet(api + "addUserFav?classId=101&userFavName=old", PracticeSteps.otherClientSession("mp&7"));
		server.store().forgetSessions(); // the screen's folder list logs in again
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.question_practice_List)).getRefreshableView();
		Activity redo = QuestionBankSteps.open(mine, row(list, R.id.errorLayout2), 1500);
		redo.findViewById(R.id.favoriteBtn).performClick();
		Host.runFor(100);
		ListView folders = (ListView) popup().getContentView().findViewById(R.id.question_previous_listView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < folders.getChildCount(); i++)
			texts.add(((TextView) folders.getChildAt(i).findViewById(R.id.prvious_textView)).getText().toString());
		assertEquals(Arrays.asList("自定义", "收藏", "错题集", "old"), texts);
		// Row 0, 自定义, opens the add-folder popup.
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		Host.runFor(100);
		ListView add = (ListView) popup().getContentView().findViewById(R.id.add_previous_listView);
		((EditText) add.getChildAt(0).findViewById(R.id.add_previous_item_name)).setText("new");
		server.store().forgetSessions(); // the folder add logs in again
		add.getChildAt(0).findViewById(R.id.add_previous_item_image).performClick();
		Host.runFor(1500);
		String kept = Host.serverGet(api + "getFavClass", PracticeSteps.otherClientSession("mp&7"));
		// The server's folder list, read by another client, must hold the folder added after the
		// forced login.
		assertTrue(kept, kept.contains("{\"favName\":\"new\","));
	}

	/** Wrong questions as the server may list them: leaving a multiple choice without options, and number boxes (type 5) keep the digits picked. */
	@Test
	public void choiceWithoutOptionsAndNumberBoxes() throws Exception {
		Host.signIn(server, "mp6", "pw-mp6");
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Rows built by hand: 7001 is type 2 with an empty option array, and 7002 and 7003 are
		// type 5, number boxes.
		for (String[] r : new String[][] { { "7001", "2" }, { "7002", "5" }, { "7003", "5" } }) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ExamID", r[0]);
			map.put("ExamType", r[1]);
			map.put("ExamOption", new String[0]);
			for (String key : new String[] { "SelectNum", "IsRepeatTF", "LinkExamID", "PaperId" })
				map.put(key, "0");
			for (String key : new String[] { "Content", "Analysis", "SysAnswer", "UserAnswer" })
				map.put(key, "");
			rows.add(map);
		}
		Bundle data = new Bundle();
		data.putSerializable("List", rows);
		// These extras open the screen in redo mode from a list, without a round trip to the
		// server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDoMyPracticeActivity.class).putExtra("data", data)
				.putExtra("userName", "mp6").putExtra("userPwd", "pw-mp6").putExtra("doExamType", "doErrorExam")
				.putExtra("entryType", "listEntry").putExtra("doModeType", "doExam");
		Activity q = Host.start(intent);
		Host.runFor(500);
		// Leaving the option-less question must still move to 2/3.
		q.findViewById(R.id.nextBtn).performClick();
		assertEquals("2/3", text(q, R.id.serial_TextView));
		Host.runFor(100);
		GridView tens = (GridView) q.findViewById(R.id.decadeNumGridView), units = (GridView) q.findViewById(R.id.theUnitNumGridView);
		// Tens item 3 and units item 5 make the answer 35.
		tens.performItemClick(tens.getChildAt(3), 3, 3);
		units.performItemClick(units.getChildAt(5), 5, 5);
		q.findViewById(R.id.nextBtn).performClick();
		q.findViewById(R.id.previousBtn).performClick();
		// Going on to 3/3 and back must keep the digits picked, 35.
		assertEquals("35", text(q, R.id.myAnswerTextView4));
	}

	private Activity openMine(String user, int... wrong) throws Exception {
		Activity home = PracticeSteps.home(server, user, 101);
		PracticeSteps.answerWrong(user, wrong);
		// The last argument is the wait, in milliseconds, after opening.
		Activity mine = QuestionBankSteps.open(home, home.findViewById(R.id.my_practice), 0);
		PracticeSteps.loaded((PullToRefreshListView) mine.findViewById(R.id.question_practice_List));
		return mine;
	}

	/** The first list row's view with the id (the newest wrong question). */
	private static View row(ListView list, int id) {
		// Rows are checked in order, so the first row, the newest wrong question, wins; only rows
		// laid out are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null)
				return v;
		}
		// No laid-out row holds the id, so the test fails here.
		throw new AssertionError("no row");
	}

	private static List<Thread> clocks() {
		List<Thread> clocks = new ArrayList<Thread>();
		// Scans every live thread for the screen's TimerThread instances; comparing two scans
		// isolates one screen's clock.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof QuestionDoMyPracticeActivity.TimerThread)
				clocks.add(t);
		return clocks;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
