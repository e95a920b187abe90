/*
 * Holds a subject's ID and name, both as strings; the class is Serializable and defines only
 * setters.
 */
package org.zaltelio.tabhost.question.entity;

import java.io.Serializable;

/**
 * 描述  日常练习书本下的科目
 */
public class DailyPraciceCourseSubjectEntity implements Serializable {

	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
