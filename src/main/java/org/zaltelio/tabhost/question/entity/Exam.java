/*
 * Carries one question with its text, options, answers, analysis, type and user state, and can
 * nest sub-questions of the same type for composite questions. String fields start as empty
 * strings and list fields start as null. Accessors read and write the fields directly with no
 * checks or conversion.
 */
package org.zaltelio.tabhost.question.entity;

import java.util.List;

/**
 * 描述   章节练习 题目列表
 */
public class Exam {

	private int examID;// 试题ID
	/**
	 * These String defaults let callers read text without null checks until a setter replaces
	 * them; passing null to a setter brings null back.
	 */
	private String content = "";// 题目
	private List<String> examOption;// 题目的选项
	/**
	 * Kept separately from examOption as a list of string arrays; the two lists are set on their
	 * own and are not kept in step by this class.
	 */
	private List<String[]> examOptionO;
	private String sysAnswer = "";// 系统答案
	private String analysis = "";// 解析
	private String userAnswer = "";// 用户答案

	private int examType; // 试题的类型 0代表单选 1代表多选 2代表判断 3代表填空题 4代表问答题 5代表组合题
	private int selectNum;// 选中的选项
	private String rightOrWrong;// 题目对与错 对错状态 0:错误 1：正确

	/**
	 * A nonzero value marks this Exam as a child, while a parent lists its children in
	 * linkExamList; neither side sets the other.
	 */
	private int linkExamID; // 组合题的关联ID , 有这个标志必然是子题
	private int orderId;// 序号
	private int IsRepeatTF;// 01一题
	/**
	 * No initializer, so this stays null for questions without sub-questions and callers should
	 * check it before iterating.
	 */
	private List<Exam> linkExamList; // 要是组合题传个提列表过来
	private int favFlag;// 收藏标志位
	private int AddTime;
	/**
	 * The explicit 0 matches the int default; getRulesId returns 0 when no rule was set.
	 */
	private int rulesId = 0;// 考点id

	private String examTypeName = "";
	private String rules_name = "";

	public int getRulesId() {
		return rulesId;
	}

	public void setRulesId(int rulesId) {
		this.rulesId = rulesId;
	}

	public String getRules_name() {
		return rules_name;
	}

	public void setRules_name(String rules_name) {
		this.rules_name = rules_name;
	}

	public int getExamID() {
		return examID;
	}

	public void setExamID(int examID) {
		this.examID = examID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getExamOption() {
		return examOption;
	}

	public void setExamOption(List<String> examOption) {
		this.examOption = examOption;
	}

	public List<String[]> getExamOptionO() {
		return examOptionO;
	}

	/**
	 * The given list is stored as the same reference, not copied.
	 */
	public void setExamOptionO(List<String[]> optionStrs) {
		this.examOptionO = optionStrs;
	}

	public String getSysAnswer() {
		return sysAnswer;
	}

	public void setSysAnswer(String sysAnswer) {
		this.sysAnswer = sysAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getExamType() {
		return examType;
	}

	public void setExamType(int examType) {
		this.examType = examType;
	}

	public int getSelectNum() {
		return selectNum;
	}

	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}

	public int getLinkExamID() {
		return linkExamID;
	}

	public void setLinkExamID(int linkExamID) {
		this.linkExamID = linkExamID;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getIsRepeatTF() {
		return IsRepeatTF;
	}

	/**
	 * The field name differs from the parameter only in case, so the assignment reaches the field
	 * without needing this.
	 */
	public void setIsRepeatTF(int isRepeatTF) {
		IsRepeatTF = isRepeatTF;
	}

	public String getRightOrWrong() {
		return rightOrWrong;
	}

	public void setRightOrWrong(String rightOrWrong) {
		this.rightOrWrong = rightOrWrong;
	}

	public List<Exam> getLinkExamList() {
		return linkExamList;
	}

	public void setLinkExamList(List<Exam> linkExamList) {
		this.linkExamList = linkExamList;
	}

	public int getFavFlag() {
		return favFlag;
	}

	public void setFavFlag(int favFlag) {
		this.favFlag = favFlag;
	}

	public int getAddTime() {
		return AddTime;
	}

	public void setAddTime(int addTime) {
		AddTime = addTime;
	}

	public String getExamTypeName() {
		return examTypeName;
	}

	public void setExamTypeName(String examTypeName) {
		this.examTypeName = examTypeName;
	}
}
