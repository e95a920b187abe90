package org.zaltelio.tabhost.question.Chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		assertEquals(Arrays.asList("第一章 总论", "第二章 会计科目与账户"), Host.visibleTexts(list));

		ExpandableListView menu = ChapterSteps.menu(chapters);
		chapters.findViewById(R.id.exam_chapter_ll).performClick();
		Host.runFor(300);
		assertEquals(Arrays.asList("会计基础", "财经法规与会计职业道德", "地区"), Host.visibleTexts(menu));
		ChapterSteps.clickRow(menu, "地区");
		Host.runFor(300);
		assertTrue(Host.visibleTexts(menu).containsAll(Arrays.asList("全国", "北京", "上海")));
		ChapterSteps.clickRow(menu, "北京");
		QuestionBankSteps.settle();
		assertEquals("北京", ChapterSteps.text(chapters, R.id.exam_chapter_type));
		assertTrue(Host.visibleTexts(list).contains("第三章 北京地区会计管理规定"));

		ChapterSteps.pick(chapters, "财经法规与会计职业道德");
		assertEquals("财经法规与会计职业道德", ChapterSteps.text(chapters, R.id.exam_chapter_object));
		assertEquals(Arrays.asList("第一章 会计法律制度", "第二章 支付结算法律制度"), Host.visibleTexts(list));
	}
}
