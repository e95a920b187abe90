/*
 * One section of a paper holding its questions, linked to the sections before and after it by
 * their IDs.
 */
package org.zaltelio.tabhost.question.entity;

import java.util.ArrayList;

/**
 * 试卷的一个大题（题型部分）及其试题,带上一部分和下一部分的ID
 */
public class RulesEntity {

	private int rulesId;
	/**
	 * Like lastRulesId, this is a plain int that stays 0 until it is set.
	 */
	private int nextRulesId;
	private int lastRulesId;
	private String rulesName;
	private ArrayList<Exam> exams;

	public int getRulesId() {
		return rulesId;
	}

	public void setRulesId(int rulesId) {
		this.rulesId = rulesId;
	}

	public int getNextRulesId() {
		return nextRulesId;
	}

	public void setNextRulesId(int nextRulesId) {
		this.nextRulesId = nextRulesId;
	}

	public int getLastRulesId() {
		return lastRulesId;
	}

	public void setLastRulesId(int lastRulesId) {
		this.lastRulesId = lastRulesId;
	}

	public void setRulesName(String rulesName) {
		this.rulesName = rulesName;
	}

	public ArrayList<Exam> getExams() {
		return exams;
	}

	public void setExams(ArrayList<Exam> exams) {
		this.exams = exams;
	}
}
