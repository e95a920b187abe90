/*
 * Holds one practice course entry's id, name, counts, date, accuracy, image and subjects as a
 * plain bean with paired getters and setters. Every String field starts as an empty string, so its
 * getter returns "" rather than null until a setter runs. Count-like and rate-like values are kept
 * as text, so numeric use needs parsing by the caller.
 */
package org.zaltelio.tabhost.question.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 描述  日常练习书本实体类
 */
public class DailyPraciceCourseEntity implements Serializable {
	private String classId = "";
	private String className = "";
	private String peopleCount = "";
	public List<DailyPraciceCourseSubjectEntity> getSubjectList() {
		return subjectList;
	}

	/**
	 * The list reference is stored as given and not copied, so later changes made by the caller
	 * show through this getter.
	 */
	public void setSubjectList(List<DailyPraciceCourseSubjectEntity> subjectList) {
		this.subjectList = subjectList;
	}

	private String lastDate = "";
	private String correct = "";//正确率
	private String imageUrl = "";
	
	/**
	 * Defaults to 0 until set.
	 */
	private int isDefaultExam;// 试卷班默认显示模式
	/**
	 * No initializer, so this stays null until setSubjectList is called, unlike the string fields.
	 */
	private List<DailyPraciceCourseSubjectEntity> subjectList;
	/**
	 * Also left null by default.
	 */
	private String fsId;
	
	public String getFsId() {
		return fsId;
	}
	public void setFsId(String fsId) {
		this.fsId = fsId;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getPeopleCount() {
		return peopleCount;
	}
	public void setPeopleCount(String peopleCount) {
		this.peopleCount = peopleCount;
	}
	public String getLastDate() {
		return lastDate;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public String getCorrect() {
		return correct;
	}
	public void setCorrect(String correct) {
		this.correct = correct;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	
	public int getIsDefaultExam() {
		return isDefaultExam;
	}
	public void setIsDefaultExam(int isDefaultExam) {
		this.isDefaultExam = isDefaultExam;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
