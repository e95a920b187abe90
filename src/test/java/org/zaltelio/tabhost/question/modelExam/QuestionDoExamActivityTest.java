package org.zaltelio.tabhost.question.modelExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionDoExamActivityTest extends SchoolServerTestBase {
	@Test
	public void takesAPaperSectionBySectionAndHandsIn() throws Exception {
		Activity list = ExamSteps.paperList(server, "take1", true);
		Activity exam = ExamSteps.paper(list, "会计从业资格《会计基础》全真模拟试卷（一）");
		assertEquals("1/7", ExamSteps.text(exam, R.id.serial_TextView));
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
	}
}
