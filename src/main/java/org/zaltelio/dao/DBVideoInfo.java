/*
 * Holds column-name strings that DBHelper.onCreate uses to build video_table, so renaming one
 * changes the schema only for databases created after the change.
 */
package org.zaltelio.dao;

/**
 * 文 件 名:DBVideoInfo.java 描 述:视频信息引用常量
 */
public final class DBVideoInfo
{
	/**
	 * CLASS_ID: 班级ID;CLASS_NAME:班级名称;VIDEO_ID:视频ID;VIDEO_NAME:视频名称;
	 * VIDEO_URL:视频地址;VIDEO_FILE_LENGTH:文件大小;VIDEO_DOWNLOAD_NAME:下载时名称;
	 * VIDEO_DOWNLOAD_PATH:下载时路径;VIDEO_DOWNLOAD_FINISH_TIME:下载完成的时间; DOWN_CODE
	 * :下载返回码;IDCARD:and别课程用户类似
	 */
	public static final String CLASS_ID = "CLASS_ID";
	public static final String CLASS_NAME = "CLASS_NAME";
	public static final String VIDEO_ID = "VIDEO_ID";
	public static final String VIDEO_NAME = "VIDEO_NAME";
	/**
	 * Same string as DBPlayRecordInfo.VIDEO_URL, but that column lives in a different table.
	 */
	public static final String VIDEO_URL = "VIDEO_URL";
	public static final String VIDEO_FILE_LENGTH = "VIDEO_FILE_LENGTH";
	public static final String VIDEO_DOWNLOAD_NAME = "VIDEO_DOWNLOAD_NAME";
	public static final String VIDEO_DOWNLOAD_PATH = "VIDEO_DOWNLOAD_PATH";
	public static final String VIDEO_DOWNLOAD_FINISH_TIME = "VIDEO_DOWNLOAD_FINISH_TIME";
	public static final String DOWN_CODE = "DOWN_CODE";
	public static final String IDCARD = "IDCARD";
}
