/*
 * Tests taking a downloaded paper with the network off. downloaded fetches PAPER while online and
 * then cuts the network; localRow finds the paper's row on the local-papers screen; take opens it;
 * choose answers a single-choice question. These static steps are package-visible so that
 * QuestionLocalExamDirectoryActivityTest reuses them. The tests check that answers are stored and
 * resumed, that the report card scores them, and that a paper with no questions still opens.
 */
package org.zaltelio.tabhost.question.modelDoLocalExam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zaltelio.dao.QuestionDao;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.entity.Paper;
import org.zaltelio.tabhost.question.modelExam.ExamSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionDoLocalExamActivityTest extends SchoolServerTestBase {
	static final String PAPER = "会计从业资格《会计基础》全真模拟试卷（一）";

	@After
	public void networkBack() {
		ExamSteps.network(true);
	}

	/** Downloads the paper (online) and takes the network away; returns the question home. */
	static QuestionActivity downloaded(SchoolServer server, String user) throws Exception {
		// A paying user with exam class 101, which is the class this paper belongs to.
		QuestionActivity home = ExamSteps.questionHome(server, user, true, 101);
		ExamSteps.download(ExamSteps.open(home, home.findViewById(R.id.do_exam)), PAPER);
		ExamSteps.network(false);
		return home;
	}

	/** The row of the paper on the local-papers screen opened from the home's tile. */
	static View localRow(QuestionActivity home) throws Exception {
		Activity local = ExamSteps.open(home, home.findViewById(R.id.locality_exam));
		return ExamSteps.row(ExamSteps.list(local, R.id.question_local_modelexam_ExpandableList), PAPER);
	}

	/** Opens the paper with its row's button. */
	static Activity take(View row) throws Exception {
		// The screen counts as ready once the serial text is shown and non-empty.
		return ExamSteps.open((Activity) row.getContext(), row.findViewById(R.id.paper_exercises_local_linearLayout),
				R.id.serial_TextView);
	}

	/** Picks an option; the answer is saved and the screen moves on by itself. */
	static void choose(Activity exam, int option) {
		((RadioButton) ((RadioGroup) exam.findViewById(R.id.examOption)).getChildAt(option)).performClick();
		// The move to the next question comes from a delayed message, so the looper's clock is
		// advanced 100 ms to run it, and then 300 ms more are run for the new question to show.
		ExamSteps.later(100);
		Host.runFor(300);
	}

	@Test
	public void savesEachAnswerResumesAndHandsInOffline() throws Exception {
		QuestionActivity home = downloaded(server, "off1");
		Activity exam = take(localRow(home));
		// The paper holds seven questions.
		assertEquals("1/7", ExamSteps.text(exam, R.id.serial_TextView));
		choose(exam, 0); // A: right
		assertEquals("2/7", ExamSteps.text(exam, R.id.serial_TextView));
		choose(exam, 1); // B: right
		assertEquals("3/7", ExamSteps.text(exam, R.id.serial_TextView));
		// Leaving mid-paper finishes the exam screen while keeping the answers given.
		exam.findViewById(R.id.exitExamImgBtn).performClick();
		assertTrue(exam.isFinishing());

		View row = localRow(home);
		// A paper with saved progress offers "继续" in place of "做题".
		assertTrue(Host.visibleTexts(row).contains("继续"));
		Activity again = take(row);
		// Resuming lands on question 2, the last one answered rather than the one shown on exit,
		// with B still checked; the test expects the screen to give B the id 1.
		assertEquals("2/7", ExamSteps.text(again, R.id.serial_TextView));
		assertEquals(1, ((RadioGroup) again.findViewById(R.id.examOption)).getCheckedRadioButtonId());
		choose(again, 0); // changed to A: wrong

		Activity card = ExamSteps.open(again, again.findViewById(R.id.answerBtn), R.id.examDirectoryLayout);
		List<String> shown = ExamSteps.shown(card);
		// Question 1 is right and question 2 is now wrong, so the card shows 1 of 11 points, two
		// done, one right and one wrong.
		assertTrue(shown.toString(), shown.containsAll(List.of("试题总分：11分", "本次得分：1分", "已做：2题", "做对：1题", "做错：1题")));
	}

	@Test
	public void handingInKeepsTheBoxesTickedOnTheShownQuestion() throws Exception {
		Activity exam = take(localRow(downloaded(server, "off2")));
		choose(exam, 0); // A: right
		choose(exam, 1); // B: right
		choose(exam, 2); // C: right
		// Three right single-choice answers move the screen to question 4, which is a
		// multiple-choice question with check boxes.
		assertEquals("4/7", ExamSteps.text(exam, R.id.serial_TextView));
		ViewGroup boxes = exam.findViewById(R.id.examOption2);
		for (int i = 0; i < 3; i++) {
			((CheckBox) boxes.getChildAt(i)).performClick(); // A,B,C: right
		}

		// The card is opened without moving on, so the ticks on the shown question must still
		// count: 3 single-choice points plus 2 for the multiple-choice question gives 5, with four
		// questions done and all right.
		Activity card = ExamSteps.open(exam, exam.findViewById(R.id.answerBtn), R.id.examDirectoryLayout);
		List<String> shown = ExamSteps.shown(card);
		assertTrue(shown.toString(), shown.containsAll(List.of("本次得分：5分", "已做：4题", "做对：4题")));
	}

	@Test
	public void aPaperWithoutQuestionsOpens() throws Exception {
		Paper empty = new Paper();
		empty.paperId = "3999";
		empty.paperName = "空试卷";
		empty.classId = "1011";
		QuestionDao dao = new QuestionDao(RuntimeEnvironment.getApplication(), "off3");
		// The paper is written straight to user off3's database with no questions, so the screen
		// opens without any download.
		dao.savePaperInfos(empty, 101, 0, "2026-01-01");
		dao.closeDataBase();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionDoLocalExamActivity.class)
				.putExtra("userName", "off3").putExtra("paperId", "3999").putExtra("paperName", "空试卷")
				.putExtra("doModeType", "doExam").putExtra("doExamType", "doExam");
		Activity exam = Host.start(open);
		Host.runFor(500);
		// With no question to show, the serial text stays empty, and the screen opening at all is
		// the check.
		assertEquals("", ExamSteps.text(exam, R.id.serial_TextView));
	}
}
