package org.zaltelio.tabhost.question.entity;

/**
 * 课程班的实体类
 *
 */
public class CourseClass {
	
	/**
	 * Plain public fields with no accessors; callers read and write them directly.
	 */
	public int classId;//试卷班ID
	public String className;//试卷班名称
	public int recordNum;//考试试卷页数
}
