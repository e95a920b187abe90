/*
 * Carries a subject's numeric ID and display name; ClassEntity keeps a list of these for each exam
 * class.
 */
package org.zaltelio.tabhost.question.entity;

/**
 * 科目的实体类
 */
public class SubjectEntity {

	private int id;// 科目ID
	private String name;// 科目名称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
