/*
 * Exercises the my-exams screen, which opens from the question home's default-class bar, for a
 * user who has exams 101 and 102 with 101 as the default. Each test builds that user with
 * homeWithTwoExamsTheFirstDefault, opens the screen with myExams, and expands a group with
 * openGroup. It then taps that group's buttons by their text and runs the looper so server replies
 * arrive, before checking either the list or the home. myExams is static and package-visible so
 * that QuestionMySelectActivityTest reaches the screen in the same way.
 */
package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionMyExamActivityTest extends SchoolServerTestBase {
	/** Opens "my exams" from the home's default-class bar, as the user does. */
	static Activity myExams(QuestionActivity home) throws Exception {
		home.findViewById(R.id.layout_default).performClick();
		// The click only records the started intent in the home's shadow, and Host.start launches
		// it; getNextStartedActivity takes the oldest intent not yet taken, so the home must not
		// have queued another one first.
		return Host.start(shadowOf(home).getNextStartedActivity());
	}

	private static void openGroup(Activity myExams, int group) {
		((ExpandableListView) myExams.findViewById(R.id.question_network_mkzj_ExpandableListView)).expandGroup(group);
		// expandGroup only changes the list's state; the 200 ms run lets the child rows appear
		// before a test looks up their buttons by text.
		Host.runFor(200);
	}

	/** The question tab of a user who added exams 101 and 102, 101 the default. */
	private QuestionActivity homeWithTwoExamsTheFirstDefault(String user, String password) throws Exception {
		server.store().register(user, password);
		QuestionBankSteps.tagExamClass(user, password, "Add", 101);
		QuestionBankSteps.tagExamClass(user, password, "Add", 102);
		// The approve step is applied to 101 alone, after both adds, which is what makes 101 the
		// default while 102 stays a plain added exam.
		QuestionBankSteps.tagExamClass(user, password, "AddApprove", 101);
		return QuestionBankSteps.signInAndOpenQuestionTab(server, user, password, true);
	}

	@Test
	public void settingAnotherDefaultShowsItAtHome() throws Exception {
		QuestionActivity home = homeWithTwoExamsTheFirstDefault("me&1", "pw1");
		Activity myExams = myExams(home);
		// Group 1 is exam 102, the second one added, so after its default is set and the user goes
		// back, the home is expected to show "初级会计职称".
		openGroup(myExams, 1);
		QuestionBankSteps.click(myExams, "设置默认");
		Host.runFor(1000);
		myExams.findViewById(R.id.button_back).performClick();
		Host.runFor(1500);
		assertEquals("初级会计职称", ((TextView) home.findViewById(R.id.going)).getText().toString());
	}

	@Test
	public void cancellingTheDefaultAndDeletingAnExamReachHome() throws Exception {
		QuestionActivity home = homeWithTwoExamsTheFirstDefault("me&2", "pw2");
		Activity myExams = myExams(home);
		// Group 0 is the default exam 101; its default is cancelled and then it is deleted, with a
		// wait for each server reply.
		openGroup(myExams, 0);
		QuestionBankSteps.click(myExams, "取消默认");
		Host.runFor(1000);
		QuestionBankSteps.click(myExams, "删除");
		Host.runFor(1000);
		assertFalse(Host.visibleTexts(myExams.getWindow().getDecorView()).contains("会计从业资格"));
		myExams.findViewById(R.id.button_back).performClick();
		Host.runFor(1500);
		// Only 102 is left in the home's static courseList, and because no default remains, the
		// chapter tile shows a notice instead of opening.
		assertEquals(1, QuestionActivity.courseList.size());
		assertEquals("102", QuestionActivity.courseList.get(0).getClassId());
		home.findViewById(R.id.chapter).performClick();
		Host.runFor(300);
		assertTrue(Host.noticeShown(home, "请设置默认标签"));
	}

	@Test
	public void anExamDeletedWhileAnotherIsTappedIsTheOneThatGoes() throws Exception {
		QuestionActivity home = homeWithTwoExamsTheFirstDefault("me3", "pw3");
		Activity myExams = myExams(home);
		openGroup(myExams, 0);
		QuestionBankSteps.click(myExams, "删除");
		// before the reply is in, the other exam's 设置默认 is tapped
		ExpandableListView list = (ExpandableListView) myExams.findViewById(R.id.question_network_mkzj_ExpandableListView);
		// getChildView is called with a null convertView to build group 1's row without expanding
		// it, and its default button is clicked before any looper run, so this tap races the
		// pending delete of group 0's exam 101.
		list.getExpandableListAdapter().getChildView(1, 0, true, null, list)
				.findViewById(R.id.question_newWork_MK_itemChild_defaultBtn).performClick();
		Host.runFor(1500);
		List<String> shown = Host.visibleTexts(list);
		assertFalse(shown.contains("会计从业资格"));
		assertTrue(shown.contains("初级会计职称"));
	}
}
