/*
 * Pairs an exam class's ID and name with the subjects under it.
 */
package org.zaltelio.tabhost.question.entity;

import java.util.List;

/**
 * 试卷班（考试类别）的实体类
 */
public class ClassEntity {

	private int classId;// 试卷班ID
	private String className;// 试卷班名称
	/**
	 * This list has no default value, so it stays null until setSubjectList is called.
	 */
	private List<SubjectEntity> subjectList;// 科目列表

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<SubjectEntity> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<SubjectEntity> subjectList) {
		this.subjectList = subjectList;
	}
}
