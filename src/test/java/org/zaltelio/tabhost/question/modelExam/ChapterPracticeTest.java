/*
 * Practises one chapter section online. Answering saves each answer, the chapter list then reloads
 * with new counts, and the wrong-answer and done-question buttons open only those questions.
 * Sessions are dropped at chosen points so that the screen's first load and the answer save each
 * log in again; the second test makes that login fail by changing the stored password.
 */
package org.zaltelio.tabhost.question.modelExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Chapter.ChapterSteps;
import org.zaltelio.tabhost.question.Chapter.QuestionChapterActivity;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.QuestionBankSteps;

@RunWith(RobolectricTestRunner.class)
public class ChapterPracticeTest extends SchoolServerTestBase {
	private static final String SECTION = "第一节 会计的概念与职能";

	@Test
	public void answersAreSavedCountsChangeAndWrongAndDoneOnesOpen() throws Exception {
		QuestionChapterActivity chapters = ChapterSteps.chapters(server, "practice&1");
		server.store().forgetSessions(); // the question screen's first call logs in again
		Activity exam = ChapterSteps.exam(chapters, "第一章 总论", SECTION, R.id.question_newWork_chapter_item_Exercise);
		assertEquals("1/2", ChapterSteps.text(exam, R.id.serial_TextView));
		RadioGroup options = (RadioGroup) exam.findViewById(R.id.examOption);
		server.store().forgetSessions(); // the answer's save logs in again
		// The screen moves to question 2 by itself after an answer, so the test waits up to 3 s
		// for "2/2" in place of clicking next.
		options.getChildAt(1).performClick(); // B; the answer is A
		assertTrue(Host.runUntil(() -> ChapterSteps.text(exam, R.id.serial_TextView).equals("2/2"), 3000));
		options.getChildAt(0).performClick(); // 错, right
		QuestionBankSteps.settle();
		// The answer button reveals the answer panel for the question shown, here question 2 with
		// the answer 错 and its analysis.
		exam.findViewById(R.id.answerBtn).performClick();
		assertEquals(View.VISIBLE, exam.findViewById(R.id.exam_answer_layout).getVisibility());
		assertEquals("错", ChapterSteps.text(exam, R.id.sysAnswerTextView));
		assertTrue(ChapterSteps.text(exam, R.id.exam_analysisTextView).startsWith("法律主体必然是会计主体"));
		exam.findViewById(R.id.previousBtn).performClick();
		assertEquals("1/2", ChapterSteps.text(exam, R.id.serial_TextView));
		// Going back to question 1 shows the saved wrong answer B.
		assertEquals("B", ChapterSteps.text(exam, R.id.myAnswerTextView));
		exam.finish();

		ChapterSteps.pick(chapters, "会计基础"); // the list reloads with the counts
		ExpandableListView list = (ExpandableListView) chapters.findViewById(R.id.question_chapter_ExpandableList);
		ChapterSteps.clickRow(list, "第一章 总论");
		Host.runUntil(() -> Host.visibleTexts(list).contains(SECTION), 3000);
		// Two questions are done and one is wrong, B on question 1, out of 6 in the chapter and 2
		// in the section.
		assertEquals("[本章试题, 共, 6, 题  已做, 2, 题  做错, 1, 题, 做题]",
				Host.visibleTexts(ChapterSteps.row(list, "本章试题")).toString());
		assertEquals("[" + SECTION + ", 共, 2, 题  已做, 2, 题  做错, 1, 题, 做题]",
				Host.visibleTexts(ChapterSteps.row(list, SECTION)).toString());

		// The wrong-answer button opens only question 1, still showing B, while the done button
		// opens both answered questions.
		Activity wrong = ChapterSteps.exam(chapters, "第一章 总论", SECTION, R.id.question_newWork_chapter_errBtn);
		assertEquals("1/1", ChapterSteps.text(wrong, R.id.serial_TextView));
		assertEquals("B", ChapterSteps.text(wrong, R.id.myAnswerTextView));
		Activity done = ChapterSteps.exam(chapters, "第一章 总论", SECTION, R.id.question_newWork_chapter_examBtn);
		assertEquals("1/2", ChapterSteps.text(done, R.id.serial_TextView));
	}

	@Test
	public void aFailedLoginAgainIsShown() throws Exception {
		Host.signIn(server, "practice2", "pw");
		QuestionBankSteps.chooseDefaultExamClass("practice2", "pw", 101);
		// Only the locally stored password changes, so the login that the question screen makes
		// again after forgetSessions is expected to fail and show "请重新登录.".
		UserInfo.setPassWord("changed"); // changed on another device: the question screen's login again fails
		QuestionActivity home = QuestionBankSteps.startQuestionHome();
		QuestionChapterActivity chapters = (QuestionChapterActivity) ChapterSteps.open(home, home.findViewById(R.id.chapter));
		server.store().forgetSessions();
		Activity exam = ChapterSteps.exam(chapters, "第一章 总论", SECTION, R.id.question_newWork_chapter_item_Exercise);
		assertTrue(Host.noticeShown(exam, "请重新登录."));
	}
}
