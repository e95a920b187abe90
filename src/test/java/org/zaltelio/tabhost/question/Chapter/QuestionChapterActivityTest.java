/*
 * Checks the chapter-practice screen: its chapter list, the sliding menu that switches subject and
 * area, and how it copes with a stopped server and with a password the server refuses. The first
 * test comes in through the question home via ChapterSteps.chapters, which leaves the server with
 * no session, so the screen has to log in again. The other tests start QuestionChapterActivity
 * directly with the private open(), which passes user, password and class in the intent extras and
 * waits through QuestionBankSteps.settle().
 */
package org.zaltelio.tabhost.question.Chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.QuestionBankSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionChapterActivityTest extends SchoolServerTestBase {
	@Test
	public void chapterTileListsChaptersAndTheMenuPicksAreaAndSubject() throws Exception {
		QuestionChapterActivity chapters = ChapterSteps.chapters(server, "chap1");
		ExpandableListView list = (ExpandableListView) chapters.findViewById(R.id.question_chapter_ExpandableList);
		// Class 101 opens on its first subject, which lists two chapters.
		assertEquals(Arrays.asList("第一章 总论", "第二章 会计科目与账户"), Host.visibleTexts(list));

		ExpandableListView menu = ChapterSteps.menu(chapters);
		chapters.findViewById(R.id.exam_chapter_ll).performClick();
		Host.runFor(300);
		// The menu lists the two subjects of class 101 and then an area group.
		assertEquals(Arrays.asList("会计基础", "财经法规与会计职业道德", "地区"), Host.visibleTexts(menu));
		// Tapping the area group expands it to list its areas.
		ChapterSteps.clickRow(menu, "地区");
		Host.runFor(300);
		assertTrue(Host.visibleTexts(menu).containsAll(Arrays.asList("全国", "北京", "上海")));
		ChapterSteps.clickRow(menu, "北京");
		// Choosing an area reloads the list: the type label shows the area, and a chapter specific
		// to that area is added.
		QuestionBankSteps.settle();
		assertEquals("北京", ChapterSteps.text(chapters, R.id.exam_chapter_type));
		assertTrue(Host.visibleTexts(list).contains("第三章 北京地区会计管理规定"));

		// Picking the second subject updates the subject label and replaces the list with that
		// subject's two chapters.
		ChapterSteps.pick(chapters, "财经法规与会计职业道德");
		assertEquals("财经法规与会计职业道德", ChapterSteps.text(chapters, R.id.exam_chapter_object));
		assertEquals(Arrays.asList("第一章 会计法律制度", "第二章 支付结算法律制度"), Host.visibleTexts(list));
		chapters.finish();

		// the next class opened shows its own subjects and chapters
		QuestionChapterActivity other = open("chap1", "pw", 102, "初级会计职称");
		other.findViewById(R.id.exam_chapter_ll).performClick();
		Host.runFor(300);
		// Class 102, opened after the first screen finished, shows its own two subjects and a
		// single chapter, not those left from class 101.
		assertEquals(Arrays.asList("初级会计实务", "经济法基础", "地区"), Host.visibleTexts(ChapterSteps.menu(other)));
		assertEquals(Arrays.asList("第一章 资产"),
				Host.visibleTexts(other.findViewById(R.id.question_chapter_ExpandableList)));
	}

	@Test
	public void aChapterListThatFailedIsAskedForAgainNextTime() throws Exception {
		// With the server stopped, the chapter request fails and the screen shows the
		// network-error notice.
		server.stop();
		QuestionChapterActivity failed = open("chap&2", "pw", 101, "会计从业资格");
		assertTrue(Host.noticeShown(failed, "网络异常!"));
		failed.finish();

		// the server is back; it knows no session, so the screen logs the user (a name holding &) in again
		server = Host.startServer();
		// A newly started server has an empty store, so the user is registered again. The name
		// holds &, which has to be escaped to reach the server intact as a form or query value.
		server.store().register("chap&2", "pw");
		QuestionChapterActivity chapters = open("chap&2", "pw", 101, "会计从业资格");
		// The second open asks for the list again instead of keeping the earlier failure, and gets
		// the two chapters.
		assertEquals(Arrays.asList("第一章 总论", "第二章 会计科目与账户"),
				Host.visibleTexts(chapters.findViewById(R.id.question_chapter_ExpandableList)));
	}

	@Test
	public void aPasswordTheServerNoLongerTakesEndsInANotice() throws Exception {
		server.store().register("chap3", "pw");
		// The extras carry a password other than the registered one, so the screen's login is
		// refused and it shows the not-logged-in notice.
		QuestionChapterActivity chapters = open("chap3", "pw-changed-elsewhere", 101, "会计从业资格");
		assertTrue(Host.noticeShown(chapters, "未登录"));
	}

	/** Opens the chapter practice of the class as the question home's chapter tile does, and lets it load. */
	private static QuestionChapterActivity open(String user, String password, int classId, String className)
			throws Exception {
		// classId goes in as an int and className as a string, next to the user name, the password
		// and a nickname equal to the user name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionChapterActivity.class)
				.putExtra("userName", user).putExtra("userPwd", password).putExtra("nickName", user)
				.putExtra("classId", classId).putExtra("className", className);
		QuestionChapterActivity chapters = (QuestionChapterActivity) Host.start(intent);
		QuestionBankSteps.settle();
		return chapters;
	}
}
