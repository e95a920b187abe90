/*
 * Opens a SQLite database named networkschool.db at schema version 1. onCreate builds three
 * tables: user_table, video_table and recorded_table. Each table has an autoincrement _ID key plus
 * TEXT columns whose names come from the DBUserInfo, DBVideoInfo and DBPlayRecordInfo constants.
 * Every value is stored as TEXT, including lengths, times and positions.
 */
package org.zaltelio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	// USER表名
	public static final String USER_TABLE = "user_table";
	// AVIDEO表名
	public static final String VIDEO_TABLE = "video_table";
	//播放记录
	public static final String RECORDED_TABLE = "recorded_table";
	public static final String DOWNLOAD_TABLE = "download_table";

	//数据库名
	public static final String DB_NAME = "networkschool.db";
	/**
	 * SQLiteOpenHelper runs onCreate only when the database file does not exist yet, and onUpgrade
	 * only when this number rises above the stored version. Existing installs therefore pick up
	 * schema changes only if this number is raised.
	 */
	private static final int DB_VIRSION = 1;

	public DBHelper(Context context)
	{

		// A null factory makes queries return the default cursor type.
		super(context, DB_NAME, null, DB_VIRSION);
	}

	/*
	 * USER_NAME:用户名 PASSWORD:用户密码 USER_ID:用户ID LOGING_STYLE:登陆类型
	 * TRUE_NAME:用户真名;AVATAR:TAR图片地址
	 */

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		//用户表
		db.execSQL("CREATE TABLE " + USER_TABLE + "(" + "_ID"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + DBUserInfo.USERNAME
				+ " TEXT," + DBUserInfo.PASSWORD + " TEXT," + DBUserInfo.USERID
				+ " TEXT," + DBUserInfo.LONGINGSTYLE + " TEXT,"
				+ DBUserInfo.TRUE_NAME + " TEXT," + DBUserInfo.NICKNAME
				+ " TEXT," + DBUserInfo.AVATAR + " TEXT" + ")");

        /*
		 * CLASS_ID: 班级ID;CLASS_NAME:班级名称;VIDEO_ID:视频ID;VIDEO_NAME:视频名称;
		 * VIDEO_URL:视频地址;VIDEO_FILE_LENGTH:文件大小;VIDEO_DOWNLOAD_NAME:下载时名称;
		 * VIDEO_DOWNLOAD_PATH:下载时路径;VIDEO_DOWNLOAD_FINISH_TIME:下载完成的时间;
		 * DOWN_CODE:下载返回码;IDCARD:and别课程用户类似
		 */
		//视频表
		db.execSQL("CREATE TABLE " + VIDEO_TABLE + "(" + "_ID"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + DBVideoInfo.CLASS_ID
				+ " TEXT," + DBVideoInfo.CLASS_NAME + " TEXT,"
				+ DBVideoInfo.VIDEO_ID + " TEXT," + DBVideoInfo.VIDEO_NAME
				+ " TEXT," + DBVideoInfo.VIDEO_URL + " TEXT,"
				+ DBVideoInfo.VIDEO_FILE_LENGTH + " TEXT,"
				+ DBVideoInfo.VIDEO_DOWNLOAD_NAME + " TEXT,"
				+ DBVideoInfo.VIDEO_DOWNLOAD_PATH + " TEXT,"
				+ DBVideoInfo.VIDEO_DOWNLOAD_FINISH_TIME + " TEXT,"
				+ DBVideoInfo.DOWN_CODE + " TEXT," + DBVideoInfo.IDCARD
				+ " TEXT" + ")");

		/*
		 * CLASS_ID: 班级ID;CLASS_NAME:班级名称;VIDEO_ID:视频ID;VIDEO_NAME:视频名称;……
		 * VIDEO_URL
		 * :视频地址;VIDEO_PATH:视频路径;VIDEO_PLAY_FINISH_TIME:播放记录的时间;VIDEO_PLAY_FINISH_DATE
		 * :视频播放时间;IDCARD:and别课程用户类似
		 */
		//播放记录
		db.execSQL("CREATE TABLE " + RECORDED_TABLE + "(" + "_ID"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + DBPlayRecordInfo.CLASS_ID
				+ " TEXT," + DBPlayRecordInfo.CLASS_NAME + " TEXT,"
				+ DBPlayRecordInfo.VIDEO_ID + " TEXT," + DBPlayRecordInfo.VIDEO_NAME + " TEXT,"
				+ DBPlayRecordInfo.TEACHER_NAME + " TEXT," + DBPlayRecordInfo.VIDEO_URL + " TEXT,"
				+ DBPlayRecordInfo.VIDEO_PATH+ " TEXT,"
				+ DBPlayRecordInfo.VIDEO_PLAY_FINISH_TIME+ " TEXT,"
				+ DBPlayRecordInfo.VIDEO_PLAY_FINISH_LENGTH+ "  TEXT," + DBPlayRecordInfo.VIDEO_PLAY_FINISH_DATE
				+ "  TEXT," + DBPlayRecordInfo.IDCARD
				+ " TEXT" + ")");
	}

	/**
	 * Because this body is empty, raising DB_VIRSION only records the new version and leaves every
	 * existing table and column as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

	{

	}
}
