/*
 * Describes a paper stored on the device: who it is, its scoring and payment fields, progress
 * through it, and a selection flag for deletion. Every field is a plain value that the caller
 * sets. classId, price and doneTime have setters only.
 */
package org.zaltelio.tabhost.question.entity;

/**
 * 下载到本地的试卷
 */
public class LocalPaperEntity {

	/**
	 * The paper ID is a string, as is classId, unlike the int IDs of the other question entities.
	 */
	private String paperId;
	private String paperName;// 试卷名称
	private String classId;
	private String examTime;// 考试时间
	/**
	 * The total score is kept as text, so a caller must parse it before doing any arithmetic with
	 * it.
	 */
	private String score;// 试卷总分
	private int price;
	private int courseTF;// 是否需要付费
	private int completedTF;// 试卷是否完成
	private int recTF;// 记录页数
	private String addDate;
	private String doneTime;// 已做时间
	private int examCount;// 试题数
	private int doIndex;// 做到第几题
	/**
	 * Starts false, so a newly built paper is unselected until it is ticked for deletion.
	 */
	private boolean delFlg = false;// 删除时是否选中

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getExamTime() {
		return examTime;
	}

	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCourseTF() {
		return courseTF;
	}

	public void setCourseTF(int courseTF) {
		this.courseTF = courseTF;
	}

	public int getCompletedTF() {
		return completedTF;
	}

	public void setCompletedTF(int completedTF) {
		this.completedTF = completedTF;
	}

	public int getRecTF() {
		return recTF;
	}

	public void setRecTF(int recTF) {
		this.recTF = recTF;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public void setDoneTime(String doneTime) {
		this.doneTime = doneTime;
	}

	public int getExamCount() {
		return examCount;
	}

	public void setExamCount(int examCount) {
		this.examCount = examCount;
	}

	public int getDoIndex() {
		return doIndex;
	}

	public void setDoIndex(int doIndex) {
		this.doIndex = doIndex;
	}

	public boolean isDelFlg() {
		return delFlg;
	}

	public void setDelFlg(boolean delFlg) {
		this.delFlg = delFlg;
	}
}
