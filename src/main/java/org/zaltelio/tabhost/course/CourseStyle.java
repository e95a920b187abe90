package org.zaltelio.tabhost.course;

/**
 * 课程类型, 全局静态
 *
 */
public class CourseStyle {

	/** 默认为0, 为1时, 则显示我的课程 */
	public static int style = 0;
	
}
