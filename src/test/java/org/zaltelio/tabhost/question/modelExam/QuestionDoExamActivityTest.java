package org.zaltelio.tabhost.question.modelExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.QuestionBankSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionDoExamActivityTest extends SchoolServerTestBase {
	@Test
	public void takesAPaperSectionBySectionAndHandsIn() throws Exception {
		Activity list = ExamSteps.paperList(server, "take1", true);
		Activity exam = ExamSteps.paper(list, "会计从业资格《会计基础》全真模拟试卷（一）");
		assertEquals("1/7", ExamSteps.text(exam, R.id.serial_TextView));
		server.store().forgetSessions(); // the first answer's submit logs in again
		ExamSteps.choose(exam, 0); // A: right
		assertEquals("2/7", ExamSteps.text(exam, R.id.serial_TextView));
		ExamSteps.choose(exam, 0); // A: wrong
		ExamSteps.next(exam); // left unanswered; the next section comes from the server
		assertEquals("4/7", ExamSteps.text(exam, R.id.serial_TextView));
		assertEquals("二、多项选择、判断与综合题（每题2分）", ExamSteps.text(exam, R.id.examTypeTextView));
		ViewGroup boxes = exam.findViewById(R.id.examOption2);
		for (int i = 0; i < 3; i++) {
			((CheckBox) boxes.getChildAt(i)).setChecked(true);
		}
		ExamSteps.next(exam); // A,B,C: right, sent on leaving the question
		assertEquals("5/7", ExamSteps.text(exam, R.id.serial_TextView));

		Activity card = ExamSteps.open(exam, exam.findViewById(R.id.answerBtn));
		List<String> shown = ExamSteps.shown(card);
		assertTrue(shown.toString(), shown.containsAll(List.of("本次得分：3分", "已做：3题", "做对：2题", "做错：1题", "共计：7题")));

		// An answer to a section's last question, then into the next section: loaded, and again from the cache.
		Activity paper = ExamSteps.paper(list, "会计基础单选与判断专项练习卷");
		ExamSteps.choose(paper, 0); // 5001 A
		ExamSteps.choose(paper, 2); // 5006 C; the next section comes from the server
		assertEquals("3/4", ExamSteps.text(paper, R.id.serial_TextView));
		ExamSteps.choose(paper, 0); // 5002 错
		for (int i = 0; i < 2; i++) {
			paper.findViewById(R.id.previousBtn).performClick();
			QuestionBankSteps.settle();
		}
		assertEquals("2/4", ExamSteps.text(paper, R.id.serial_TextView));
		assertEquals(2, ((RadioGroup) paper.findViewById(R.id.examOption)).getCheckedRadioButtonId());
		ExamSteps.next(paper);
		assertEquals("3/4", ExamSteps.text(paper, R.id.serial_TextView));
		assertEquals(0, ((RadioGroup) paper.findViewById(R.id.examOption)).getCheckedRadioButtonId());
		assertFalse(ExamSteps.shown(paper).contains("Error:没有作答，无法提交"));
	}
}
