/*
 * Checks that a paper saved through QuestionDao is then found by its id, while no class record
 * exists afterwards for the number passed with it.
 */
package org.zaltelio.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zaltelio.tabhost.question.entity.Paper;

@RunWith(RobolectricTestRunner.class)
public class QuestionDaoTest {
	@Test
	public void looksUpAPaperAndGoesOnReading() {
		QuestionDao dao = new QuestionDao(RuntimeEnvironment.getApplication(), "dao1");
		// The paper is not yet present before it is saved.
		assertFalse(dao.isPaperInfoExist("3001"));
		Paper paper = new Paper();
		paper.paperId = "3001";
		paper.paperName = "会计从业资格《会计基础》全真模拟试卷（一）";
		paper.classId = "1011";
		dao.savePaperInfos(paper, 101, 7, "2026-01-01");
		assertTrue(dao.isPaperInfoExist("3001"));
		assertFalse(dao.isClassInfoExist(101));
		dao.closeDataBase();
	}
}
