/*
 * Tests the answer sheet and the report card reached from a model exam, against the stub school
 * server. Tapping a sheet cell must open the exam at that question and close both the old exam
 * screen and the sheet. From the report card, review shows the user's answers, and redo starts the
 * paper over with nothing answered.
 */
package org.zaltelio.tabhost.question.modelExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionExamDirectoryActivityTest extends SchoolServerTestBase {
	private static final String PAPER = "会计从业资格《会计基础》全真模拟试卷（一）";

	@Test
	public void answerSheetOpensTheTappedQuestion() throws Exception {
		Activity list = ExamSteps.paperList(server, "sheet&1", true);
		Activity exam = ExamSteps.paper(list, PAPER);
		// With the sessions cleared, the sheet's load must log in again before it can list both
		// sections.
		server.store().forgetSessions(); // the sheet logs in again
		Activity sheet = ExamSteps.open(exam, exam.findViewById(R.id.selectTopicId_ImgBtn));
		assertTrue(ExamSteps.shown(sheet).containsAll(List.of("一、单项选择题（每题1分）", "二、多项选择、判断与综合题（每题2分）")));
		// Cell 5 lies past the start of section two, so the opened screen must show that section's
		// title.
		Activity at = ExamSteps.cell(sheet, "5");
		assertEquals("5/7", ExamSteps.text(at, R.id.serial_TextView));
		assertEquals("二、多项选择、判断与综合题（每题2分）", ExamSteps.text(at, R.id.examTypeTextView));
		assertTrue(exam.isFinishing() && sheet.isFinishing());
	}

	@Test
	public void reportCardReviewsWithAnswersAndRedoesFromScratch() throws Exception {
		Activity list = ExamSteps.paperList(server, "card1", true);
		Activity exam = ExamSteps.paper(list, PAPER);
		ExamSteps.choose(exam, 0);
		Activity card = ExamSteps.open(exam, exam.findViewById(R.id.answerBtn));
		assertTrue(ExamSteps.shown(card).contains("本次得分：1分"));

		// Review mode shows the answer layout, with A, the only answer given, as the user's
		// answer.
		Activity look = ExamSteps.open(card, card.findViewById(R.id.question_directory_lookBtn_Layout));
		assertEquals(View.VISIBLE, look.findViewById(R.id.exam_answer_layout1).getVisibility());
		assertEquals("A", ExamSteps.text(look, R.id.myAnswerTextView));

		Activity redo = ExamSteps.open(card, card.findViewById(R.id.quesiton_directory_repeatBtn_layout));
		assertEquals("1/7", ExamSteps.text(redo, R.id.serial_TextView));
		// -1 means no radio button is checked, so the redo screen starts without the earlier
		// answer.
		assertEquals(-1, ((RadioGroup) redo.findViewById(R.id.examOption)).getCheckedRadioButtonId());
		Activity card2 = ExamSteps.open(redo, redo.findViewById(R.id.answerBtn));
		// Handing in at once after the redo must score 0 with nothing done, so the earlier answer
		// is not carried over.
		assertTrue(ExamSteps.shown(card2).containsAll(List.of("本次得分：0分", "已做：0题")));
	}
}
