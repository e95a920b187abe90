/*
 * Robolectric tests of the chapter screen's question filter, run against the stub school server
 * that SchoolServerTestBase provides. One test saves a filter and reopens it to see the choices
 * reloaded. It then opens chapter exercises and checks that they follow the filter. The other test
 * makes the save fail and checks that the filter screen reports this and stays open. Both tests
 * reach the filter through ChapterSteps.open from the chapter screen's record view, and wait for
 * radio0 to be checked before touching anything.
 */
package org.zaltelio.tabhost.question.Chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.QuestionBankSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionChapterFilterActivityTest extends SchoolServerTestBase {
	@Test
	public void savedFilterLoadsAgainAndTheNextQuestionSetFollowsIt() throws Exception {
		QuestionChapterActivity chapters = ChapterSteps.chapters(server, "filter1");
		Activity filter = ChapterSteps.open(chapters, chapters.findViewById(R.id.question_chapter_lookRecordView));
		RadioButton ten = (RadioButton) filter.findViewById(R.id.question_chapterFilter_radio0);
		// runUntil returns whether the condition held within 5000 ms; asserting that result makes
		// a screen that never loads fail here, not at a later click.
		assertTrue(Host.runUntil(ten::isChecked, 5000));
		// Clicks the shown check box that reads 判断题; the reopened filter below must show it
		// checked and 单项选择题 unchecked.
		QuestionBankSteps.shownTextView(filter.getWindow().getDecorView(), "判断题").performClick();
		filter.findViewById(R.id.question_chapterFilter_radio1).performClick();
		filter.findViewById(R.id.question_chapterFilter_saveBtn).performClick();
		// A successful save finishes the filter screen, so waiting for isFinishing also confirms
		// the save went through before the filter is reopened.
		assertTrue(Host.runUntil(filter::isFinishing, 3000));

		// A new filter activity, so any state it shows must come from what was saved, not from the
		// instance just closed.
		filter = ChapterSteps.open(chapters, chapters.findViewById(R.id.question_chapter_lookRecordView));
		RadioButton twenty = (RadioButton) filter.findViewById(R.id.question_chapterFilter_radio1);
		assertTrue(Host.runUntil(twenty::isChecked, 5000));
		assertTrue(((CheckBox) QuestionBankSteps.shownTextView(filter.getWindow().getDecorView(), "判断题")).isChecked());
		assertFalse(((CheckBox) QuestionBankSteps.shownTextView(filter.getWindow().getDecorView(), "单项选择题")).isChecked());
		filter.finish();

		// 第一章 总论 holds six questions of five types; the new set has its one true/false question
		Activity exam = ChapterSteps.exam(chapters, "第一章 总论", "本章试题", R.id.question_newWork_chapter_item_Exercise);
		// The serial text reads current/total, so 1/1 means a set of exactly one question.
		assertEquals("1/1", ChapterSteps.text(exam, R.id.serial_TextView));
		assertEquals("1、会计主体一定是法律主体。", ChapterSteps.text(exam, R.id.exam_Content));
		exam.finish();

		// 第二节 会计要素 has none: the screen says to change the filter
		exam = ChapterSteps.exam(chapters, "第一章 总论", "第二节 会计要素", R.id.question_newWork_chapter_item_Exercise);
		// Only the start of the notice is compared.
		assertTrue(ChapterSteps.text(exam, R.id.notify_text).startsWith("根据您的筛选条件已经找不到试题了"));
	}

	@Test
	public void aSaveTheServerRefusesSaysSoAndTheFilterStays() throws Exception {
		// a user name may hold &; the filter logs in again first
		QuestionChapterActivity chapters = ChapterSteps.chapters(server, "filter&2");
		// Dropping the sessions before opening makes the filter's first load log in again, with
		// the '&' in the name.
		server.store().forgetSessions();
		Activity filter = ChapterSteps.open(chapters, chapters.findViewById(R.id.question_chapter_lookRecordView));
		RadioButton ten = (RadioButton) filter.findViewById(R.id.question_chapterFilter_radio0);
		assertTrue(Host.runUntil(ten::isChecked, 5000));

		// Dropped again so that the save has to log in once more.
		server.store().forgetSessions();
		filter.findViewById(R.id.question_chapterFilter_radio1).performClick();
		filter.findViewById(R.id.question_chapterFilter_saveBtn).performClick();
		// A fixed wait instead of runUntil, because the next assertion is checked only once.
		Host.runFor(1000);
		assertTrue(Host.noticeShown(filter, "试题筛选器保存失败!"));
		// Unlike the successful save in the first test, a refused save leaves the screen open.
		assertFalse(filter.isFinishing());
	}
}
