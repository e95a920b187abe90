/*
 * One chapter of chapter practice with its question counts; it nests sub-chapters of the same
 * type, so a chapter tree is built by adding Chapter objects to subChapterList.
 */
package org.zaltelio.tabhost.question.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节练习的章节,子章节也用本类
 */
public class Chapter {

	private int chapterID;
	private String chapterName;
	private int examCount;// 试题数
	private int doneCount;// 已做数
	private int errCount;// 错题数
	/**
	 * Starts as an empty list, so a leaf chapter returns an empty list rather than null unless the
	 * setter stores null.
	 */
	private List<Chapter> subChapterList = new ArrayList<Chapter>();// 子章节

	public int getChapterID() {
		return chapterID;
	}

	public void setChapterID(int chapterID) {
		this.chapterID = chapterID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getExamCount() {
		return examCount;
	}

	public void setExamCount(int examCount) {
		this.examCount = examCount;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}

	public int getErrCount() {
		return errCount;
	}

	public void setErrCount(int errCount) {
		this.errCount = errCount;
	}

	public List<Chapter> getSubChapterList() {
		return subChapterList;
	}

	public void setSubChapterList(List<Chapter> subChapterList) {
		this.subChapterList = subChapterList;
	}
}
