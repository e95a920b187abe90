/*
 * Uses the answer sheet and the report card of a downloaded paper while offline, built from
 * QuestionDoLocalExamActivityTest's steps. The first test taps cell 7 on the sheet and checks that
 * the exam opens there, that the sheet and the old exam close, and that the paper's time still
 * reaches the card. The second test reviews answers from the card and then redoes the paper from
 * scratch.
 */
package org.zaltelio.tabhost.question.modelDoLocalExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.modelExam.ExamSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionLocalExamDirectoryActivityTest extends SchoolServerTestBase {
	@After
	public void networkBack() {
		ExamSteps.network(true);
	}

	@Test
	public void answerSheetOpensTheTappedQuestionOffline() throws Exception {
		QuestionActivity home = QuestionDoLocalExamActivityTest.downloaded(server, "offdir1");
		Activity exam = QuestionDoLocalExamActivityTest.take(QuestionDoLocalExamActivityTest.localRow(home));
		Activity sheet = ExamSteps.open(exam, exam.findViewById(R.id.selectTopicId_ImgBtn), R.id.examDirectoryLayout);
		// The sheet splits the paper into two sections, each shown with its own heading and points
		// per question.
		assertTrue(ExamSteps.shown(sheet).containsAll(List.of("一、单项选择题（每题1分）", "二、多项选择、判断与综合题（每题2分）")));
		Activity at = ExamSteps.cell(sheet, "7");
		assertEquals("7/7", ExamSteps.text(at, R.id.serial_TextView));
		// Question 7 is a group question whose inner list holds its two sub-questions.
		assertEquals(2, ((ViewGroup) at.findViewById(R.id.exam_ListView1)).getChildCount()); // the group's own questions
		// Jumping from the sheet replaces both earlier screens, so only the new exam screen
		// remains.
		assertTrue(exam.isFinishing() && sheet.isFinishing());
		Activity card = ExamSteps.open(at, at.findViewById(R.id.answerBtn), R.id.examDirectoryLayout);
		assertTrue(ExamSteps.shown(card).contains("试题总时：60分钟")); // the paper's time, handed on through the sheet
	}

	@Test
	public void reportCardReviewsWithAnswersAndRedoesFromScratch() throws Exception {
		QuestionActivity home = QuestionDoLocalExamActivityTest.downloaded(server, "offdir2");
		Activity exam = QuestionDoLocalExamActivityTest.take(QuestionDoLocalExamActivityTest.localRow(home));
		QuestionDoLocalExamActivityTest.choose(exam, 0);
		Activity card = ExamSteps.open(exam, exam.findViewById(R.id.answerBtn), R.id.examDirectoryLayout);
		// Answering A on question 1 is right and is worth 1 point.
		assertTrue(ExamSteps.shown(card).contains("本次得分：1分"));

		Activity look = ExamSteps.open(card, card.findViewById(R.id.question_directory_lookBtn_Layout), R.id.serial_TextView);
		// Review mode shows the answer panel with the user's own answer A.
		assertEquals(View.VISIBLE, look.findViewById(R.id.exam_answer_layout1).getVisibility());
		assertEquals("A", ExamSteps.text(look, R.id.myAnswerTextView));

		Activity redo = ExamSteps.open(card, card.findViewById(R.id.quesiton_directory_repeatBtn_layout), R.id.serial_TextView);
		// Redoing restarts at question 1 with no option checked, since -1 is RadioGroup's value
		// for no selection.
		assertEquals("1/7", ExamSteps.text(redo, R.id.serial_TextView));
		assertEquals(-1, ((RadioGroup) redo.findViewById(R.id.examOption)).getCheckedRadioButtonId());
		// The local row offers "做题" again, not "继续", so the saved progress was cleared.
		assertTrue(Host.visibleTexts(QuestionDoLocalExamActivityTest.localRow(home)).contains("做题"));
		Activity card2 = ExamSteps.open(redo, redo.findViewById(R.id.answerBtn), R.id.examDirectoryLayout);
		// A fresh card after the redo shows no score and no questions done.
		assertTrue(ExamSteps.shown(card2).containsAll(List.of("本次得分：0分", "已做：0题")));
	}
}
