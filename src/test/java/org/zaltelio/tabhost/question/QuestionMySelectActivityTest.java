/*
 * Adds an exam from the exam-kind screen reached through my-exams, then checks that the list marks
 * it as added and that going back updates the home. myExams from QuestionMyExamActivityTest gives
 * the same path a user takes.
 */
package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.DailyPraciceCourseEntity;

@RunWith(RobolectricTestRunner.class)
public class QuestionMySelectActivityTest extends SchoolServerTestBase {
	@Test
	public void addingAnExamMarksItAndItShowsAtHome() throws Exception {
		// a user name may hold characters that a query string reserves
		server.store().register("ms&1", "pw1");
		QuestionBankSteps.tagExamClass("ms&1", "pw1", "Add", 101);
		QuestionActivity home = QuestionBankSteps.signInAndOpenQuestionTab(server, "ms&1", "pw1", true);
		Activity myExams = QuestionMyExamActivityTest.myExams(home);
		myExams.findViewById(R.id.addclass_imageView).performClick();
		Activity select = Host.start(shadowOf(myExams).getNextStartedActivity());
		Host.runFor(1000);
		ExpandableListView kinds = (ExpandableListView) select.findViewById(R.id.expandableListView1);
		// Before a group is expanded, only the two kind headers are visible.
		assertEquals(Arrays.asList("财会类", "外语类"), Host.visibleTexts(kinds));
		kinds.expandGroup(0);
		Host.runFor(200);
		QuestionBankSteps.click(select, "添    加");
		Host.runFor(1000);
		// Both exams in the expanded group show "已添加": 101 from setup and the one just added.
		assertEquals(Arrays.asList("财会类", "会计从业资格", "已添加", "初级会计职称", "已添加", "外语类"),
				trimmed(Host.visibleTexts(kinds)));
		select.findViewById(R.id.button_back).performClick();
		Host.runFor(1500);
		// Going back from the select screen also finishes my-exams.
		assertTrue(myExams.isFinishing());
		List<String> names = new ArrayList<String>();
		for (DailyPraciceCourseEntity c : QuestionActivity.courseList)
			names.add(c.getClassName());
		// The home's static courseList is expected in this order, with the exam from setup first
		// and the newly added one second.
		assertEquals(Arrays.asList("会计从业资格", "初级会计职称"), names);
	}

	/**
	 * Returns a new list with each text stripped of leading and trailing blanks, so the comparison
	 * does not depend on padding around labels; the input list is left unchanged.
	 */
	private static List<String> trimmed(List<String> texts) {
		List<String> l = new ArrayList<String>();
		for (String t : texts)
			l.add(t.trim());
		return l;
	}
}
