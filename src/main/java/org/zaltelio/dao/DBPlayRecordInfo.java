package org.zaltelio.dao;

/**
 *文 件 名:DBPlayRecordInfo.java
 *描    述: 观看记录引用常量
**/
public final class DBPlayRecordInfo
{
	// 班级ID
	public static final String CLASS_ID = "CLASS_ID";
	// 班级名称
	public static final String CLASS_NAME = "CLASS_NAME";
	// 视频ID
	public static final String VIDEO_ID = "VIDEO_ID";
	// 视频名称
	public static final String VIDEO_NAME = "VIDEO_NAME";
	// 老师名称
	public static final String TEACHER_NAME = "TEACHER_NAME";
	// 视频路径
	public static final String VIDEO_URL = "VIDEO_URL";
	// 全路径
	public static final String VIDEO_PATH = "VIDEO_PATH";
	// 播放记录的完成刻度
	public static final String VIDEO_PLAY_FINISH_TIME = "VIDEO_PLAY_FINISH_TIME";
	// 播放记录的完成的时间长度
	public static final String VIDEO_PLAY_FINISH_LENGTH="VIDEO_PLAY_FINISH_LENGTH";
	// 播放完成的日期
	public static final String VIDEO_PLAY_FINISH_DATE = "VIDEO_PLAY_FINISH_DATE";
	// and别课程
	public static final String IDCARD = "IDCARD";
}
