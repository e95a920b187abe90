/*
 * Groups a titled list of Exam questions under two integer ids.
 */
package org.zaltelio.tabhost.question.entity;

import java.util.List;

/**
 * 描述   题目的目录
 */
public class Directory {

	public int rId;
	public int rulesId;
	public String title;
	public List<Exam> exams;
	
	
}
