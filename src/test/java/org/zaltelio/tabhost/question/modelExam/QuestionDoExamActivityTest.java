/*
 * Drives the model-exam question screen in Robolectric against the stub school server that
 * SchoolServerTestBase provides. A user reaches a paper through ExamSteps, answers, moves between
 * sections and hands in, and the tests then read the report card's texts. Several tests call
 * server.store().forgetSessions() just before an action so that the action must log in again, and
 * others change the stored password so that this login fails. Private helpers read and tap the
 * favourite popup, find the linked question's first check box and tell whether a ProgressDialog is
 * still showing.
 */
package org.zaltelio.tabhost.question.modelExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.LocalTime;
import java.util.ArrayList;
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
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.QuestionBankSteps;
import org.zaltelio.view.ProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionDoExamActivityTest extends SchoolServerTestBase {
	/**
	 * The seven-question paper most tests use: section one holds single-choice questions worth 1
	 * point each, section two begins at question 4, and the counter reads "n/7".
	 */
	private static final String PAPER = "会计从业资格《会计基础》全真模拟试卷（一）";

	@Test
	public void takesAPaperSectionBySectionAndHandsIn() throws Exception {
		// The last argument is true for a paying user; papersAreForPayingUsers passes false to get
		// the refusal.
		Activity list = ExamSteps.paperList(server, "take&1", true);
		Activity exam = ExamSteps.paper(list, "会计从业资格《会计基础》全真模拟试卷（一）");
		assertEquals("1/7", ExamSteps.text(exam, R.id.serial_TextView));
		server.store().forgetSessions(); // the first answer's submit logs in again
		// ExamSteps.choose also moves on, so the counter goes from 1/7 to 2/7; question 2 then
		// moves to 3/7.
		ExamSteps.choose(exam, 0); // A: right
		assertEquals("2/7", ExamSteps.text(exam, R.id.serial_TextView));
		ExamSteps.choose(exam, 0); // A: wrong
		server.store().forgetSessions();
		// Going from 3/7 to 4/7 crosses into section two, so that section must be fetched after
		// the forced login.
		ExamSteps.next(exam); // left unanswered; the next section comes from the server, after a login again
		assertEquals("4/7", ExamSteps.text(exam, R.id.serial_TextView));
		assertEquals("二、多项选择、判断与综合题（每题2分）", ExamSteps.text(exam, R.id.examTypeTextView));
		// Question 4 is a multiple-choice question whose boxes sit in examOption2; checking boxes
		// alone sends nothing.
		ViewGroup boxes = exam.findViewById(R.id.examOption2);
		for (int i = 0; i < 3; i++) {
			((CheckBox) boxes.getChildAt(i)).setChecked(true);
		}
		ExamSteps.next(exam); // A,B,C: right, sent on leaving the question
		assertEquals("5/7", ExamSteps.text(exam, R.id.serial_TextView));

		server.store().forgetSessions(); // the hand-in logs in again
		Activity card = ExamSteps.open(exam, exam.findViewById(R.id.answerBtn));
		List<String> shown = ExamSteps.shown(card);
		// Worked score: question 1 right at 1 point plus question 4 right at 2 points gives 3;
		// questions 1, 2 and 4 are done, 2 right, 1 wrong, out of 7.
		assertTrue(shown.toString(), shown.containsAll(List.of("本次得分：3分", "已做：3题", "做对：2题", "做错：1题", "共计：7题")));

		// An answer to a section's last question, then into the next section: loaded, and again from the cache.
		Activity paper = ExamSteps.paper(list, "会计基础单选与判断专项练习卷");
		ExamSteps.choose(paper, 0); // 5001 A
		ExamSteps.choose(paper, 2); // 5006 C; the next section comes from the server
		assertEquals("3/4", ExamSteps.text(paper, R.id.serial_TextView));
		ExamSteps.choose(paper, 0); // 5002 错
		// Two steps back go 4/4 to 3/4 to 2/4, so the saved answer of the first section must still
		// be shown.
		for (int i = 0; i < 2; i++) {
			paper.findViewById(R.id.previousBtn).performClick();
			QuestionBankSteps.settle();
		}
		assertEquals("2/4", ExamSteps.text(paper, R.id.serial_TextView));
		// The checked radio button's id equals the option's index here, so 2 means the C picked
		// for question 2.
		assertEquals(2, ((RadioGroup) paper.findViewById(R.id.examOption)).getCheckedRadioButtonId());
		ExamSteps.next(paper);
		// Going forward again reaches section two from the cache, where question 3 must still show
		// option 0.
		assertEquals("3/4", ExamSteps.text(paper, R.id.serial_TextView));
		assertEquals(0, ((RadioGroup) paper.findViewById(R.id.examOption)).getCheckedRadioButtonId());
		// The cached section must not make the screen send an unanswered question and show this
		// error.
		assertFalse(ExamSteps.shown(paper).contains("Error:没有作答，无法提交"));
	}

	@Test
	public void whenLoggingInAgainFailsEachCallSaysSo() throws Exception {
		// Class 101 is the exam class the user chose as default.
		QuestionActivity home = ExamSteps.questionHome(server, "relog1", true, 101);
		UserInfo.setPassWord("changed"); // changed on another device: the exam screens' logins again fail
		Activity list = ExamSteps.open(home, home.findViewById(R.id.do_exam));
		Activity exam = ExamSteps.paper(list, PAPER);
		server.store().forgetSessions();
		ExamSteps.choose(exam, 0); // the answer's submit
		// Each failing call must show the notice once and must not leave a progress dialog
		// spinning, which loading() checks.
		assertTrue(Host.noticeShown(exam, "未登录") && !loading());
		exam.findViewById(R.id.answerBtn).performClick(); // hand in
		QuestionBankSteps.settle();
		assertTrue(Host.noticeShown(exam, "未登录") && !loading());
		Activity sheet = ExamSteps.open(exam, exam.findViewById(R.id.selectTopicId_ImgBtn));
		assertTrue(Host.noticeShown(sheet, "未登录") && !loading());
		// Reopening the paper fetches its first section, the fourth call that must report the
		// failed login.
		Activity again = ExamSteps.paper(list, PAPER); // the paper's first section
		assertTrue(Host.noticeShown(again, "未登录") && !loading());
	}

	@Test
	public void aHandInThatFailsCanBeTriedAgain() throws Exception {
		Activity list = ExamSteps.paperList(server, "hand1", true);
		Activity exam = ExamSteps.paper(list, PAPER);
		ExamSteps.choose(exam, 0);
		// With the network off the hand-in fails before reaching the server; turning it back on
		// must let the same button hand in.
		ExamSteps.network(false);
		exam.findViewById(R.id.answerBtn).performClick();
		QuestionBankSteps.settle();
		assertTrue(Host.noticeShown(exam, "网络未连接!"));
		ExamSteps.network(true);
		Activity card = ExamSteps.open(exam, exam.findViewById(R.id.answerBtn));
		// Only question 1 was answered, right, so the retried hand-in scores 1 point.
		assertTrue(ExamSteps.shown(card).contains("本次得分：1分"));
	}

	@Test
	public void aLinkedAnswerClearedStaysCleared() throws Exception {
		Activity list = ExamSteps.paperList(server, "link1", true);
		Activity exam = ExamSteps.paper(list, PAPER);
		// Six steps from 1/7 reach 7/7, the linked question group.
		for (int i = 0; i < 6; i++) {
			ExamSteps.next(exam);
		}
		assertEquals("7/7", ExamSteps.text(exam, R.id.serial_TextView));
		// Checking and then unchecking must leave no answer saved, so that coming back shows the
		// box clear.
		linkedBox(exam).setChecked(true);
		linkedBox(exam).setChecked(false);
		exam.findViewById(R.id.previousBtn).performClick();
		QuestionBankSteps.settle();
		ExamSteps.next(exam);
		assertEquals("7/7", ExamSteps.text(exam, R.id.serial_TextView));
		assertFalse(linkedBox(exam).isChecked());
	}

	@Test
	public void theClockStopsAtTheTimeLimitAndWithTheScreen() throws Exception {
		Activity list = ExamSteps.paperList(server, "clock1", true);
		Activity exam = ExamSteps.paper(list, PAPER);
		Activity sheet = ExamSteps.open(exam, exam.findViewById(R.id.selectTopicId_ImgBtn));
		// The cell's intent is reused for two more screens so that only their start time differs.
		Intent fromSheet = ExamSteps.cell(sheet, "1").getIntent(); // carries the exam's start and its 60 minutes
		ActivityController<QuestionDoExamActivity> late = Robolectric.buildActivity(QuestionDoExamActivity.class,
				new Intent(fromSheet).putExtra("startSeconds", LocalTime.now().toSecondOfDay() - 3601)).setup();
		ActivityController<QuestionDoExamActivity> left = Robolectric.buildActivity(QuestionDoExamActivity.class,
				fromSheet).setup();
		QuestionBankSteps.settle();
		// Destroying this screen must stop its clock, so its text must not change during the later
		// waits.
		left.pause().stop().destroy();
		Host.runFor(1500);
		String lateClock = ExamSteps.text(late.get(), R.id.timecount_down_TextView);
		String leftClock = ExamSteps.text(left.get(), R.id.timecount_down_TextView);
		// The late clock must hold at the limit, so it reads 60 minutes and does not run on.
		assertTrue(lateClock, lateClock.startsWith("60:"));
		Host.runFor(2000);
		assertEquals(lateClock, ExamSteps.text(late.get(), R.id.timecount_down_TextView));
		assertEquals(leftClock, ExamSteps.text(left.get(), R.id.timecount_down_TextView));
	}

	@Test
	public void foldersAndFavouritesAfterLoggingInAgain() throws Exception {
		QuestionActivity home = ExamSteps.questionHome(server, "fav&1", true, 101);
		Activity list = ExamSteps.open(home, home.findViewById(R.id.do_exam));
		Activity exam = ExamSteps.paper(list, PAPER);
		// The first row, 自定义, opens a second popup for adding a folder instead of filing the
		// question.
		favourite(exam, "自定义");
		ListView folders = popup().getContentView().findViewById(R.id.add_previous_listView);
		((EditText) folders.getChildAt(0).findViewById(R.id.add_previous_item_name)).setText("new");
		server.store().forgetSessions(); // the folder add logs in again
		folders.getChildAt(0).findViewById(R.id.add_previous_item_image).performClick();
		Host.runFor(1500);
		exam.finish();

		server.store().forgetSessions(); // the next screen's folder list logs in again
		Activity again = ExamSteps.paper(list, PAPER);
		server.store().forgetSessions(); // the add logs in again
		// The rows read are the three fixed folders followed by the one just added, which proves
		// the add reached the server after its login.
		assertEquals(List.of("自定义", "收藏", "错题集", "new"), favourite(again, "收藏"));

		Activity mine = QuestionBankSteps.open(home, home.findViewById(R.id.my_practice), 2000);
		((ListView) mine.findViewById(R.id.expandablepracticeview)).performItemClick(null, 1, 1); // 全部收藏
		Host.runFor(100);
		ListView subjects = mine.findViewById(R.id.question_record_ListView);
		assertTrue(Host.runUntil(() -> Host.visibleTexts(subjects).contains("会计基础"), 10000)); // the favourite's subject
	}

	/** Taps the favourite button and the popup's row that reads choice; returns the rows shown. */
	private static List<String> favourite(Activity exam, String choice) {
		exam.findViewById(R.id.favoriteBtn).performClick();
		Host.runFor(100);
		// The rows are read from the latest popup, so this must run after the popup has been
		// shown.
		ListView rows = popup().getContentView().findViewById(R.id.question_previous_listView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.prvious_textView)).getText().toString());
		}
		// The returned list is the text of the rows read before the tap.
		int i = texts.indexOf(choice);
		rows.performItemClick(rows.getChildAt(i), i, 0);
		Host.runFor(2000);
		return texts;
	}

	private static PopupWindow popup() {
		// Robolectric keeps the latest popup window the application showed; each helper reads
		// popups through this.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The first check box of the linked multiple-choice question (the second of the group). */
	private static CheckBox linkedBox(Activity exam) {
		ViewGroup linked = exam.findViewById(R.id.exam_ListView1);
		// Child 1 of exam_ListView1 is the group's second question, and child 0 of its examOption2
		// is its first check box.
		return (CheckBox) ((ViewGroup) linked.getChildAt(1).findViewById(R.id.examOption2)).getChildAt(0);
	}

	private static boolean loading() {
		// Only an app ProgressDialog still showing counts; dialogs already dismissed stay in
		// ShadowDialog's list and are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}
}
