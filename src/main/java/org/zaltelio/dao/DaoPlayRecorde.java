/*
 * Reads and writes play-progress rows in recorded_table for the current user. Every query and
 * update matches IDCARD against UniversalMethod.getUserName(), or "TestUser" when that is null.
 * insertOrUpdate first lists the user's URLs through queryAllVideoUrl, then either updates the
 * matching row or inserts a new one. The constructor opens the database handles, and closeDataBase
 * must come last, because every method uses write_database.
 */
package org.zaltelio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.zaltelio.tabhost.other.PlayRecordedInfo;
import org.zaltelio.util.UniversalMethod;

/**
 * 文 件 名:DaoPlayRecorde.java 描 述:播放记录
 */
public class DaoPlayRecorde
{
	/**
	 * Static, so each new instance replaces the helper shared by all instances.
	 */
	private static DBHelper dbHelper;
	private SQLiteDatabase write_database, read_database;

	public DaoPlayRecorde(Context context)
	{
		dbHelper = new DBHelper(context);
		write_database = dbHelper.getWritableDatabase();
		// When the writable database is already open, SQLiteOpenHelper returns that same object
		// here.
		read_database = dbHelper.getReadableDatabase();
	}

	// 手动关闭
	public void closeDataBase()
	{
		// The fields keep their references after closing, so a later call passes the null checks
		// and then fails on the closed database.
		write_database.close();
		read_database.close();
	}

	/**
	 * 插入时先查询是否存在,存在修改,不存在插入
	 * 
	 * @param videName
	 *            视频名称
	 * @param videPath
	 *            本地路径
	 * @param videoUrl
	 *            网络路径
	 * @param videoLength
	 *            完成的时间刻度
	 * @param videoDate
	 *            完成的日期
	 * @param videoTime
	 *            完成的时间
	 * @param className
	 *            班级名称
	 * @return 新增时为行ID,-1为失败
	 */
	public long insertOrUpdate(String videName, String videPath,
			String videoUrl, String videoLength, String videoDate,
			String videoTime, String className)
	{
		// Stays -1 on the insert path when write_database is null.
		long i = -1;
		boolean isUpdate = false;
		// The lookup covers the rows of the current user, whom update matches too. videoUrl must
		// be non-null.
		String[] url = queryAllVideoUrl();
		// Scans the user's URLs in order and stops at the first exact match. For example, with url
		// = [u1, u2] and videoUrl u2, the loop stops at m=1 and takes the update path.
		for (int m = 0; m < url.length; m++)
		{
			if (videoUrl.equals(url[m]))
			{
				// 已经存在
				isUpdate = true;
				break;
			}
		}

		// The update path returns update's result rather than a row ID.
		if (isUpdate)
		{
			// 存在而更改
			i = update(videoUrl, videoLength, videoTime, videoDate);
		} else
		{
			if (write_database != null)
			{
				ContentValues values = new ContentValues();
				values.put(DBPlayRecordInfo.VIDEO_NAME, videName);
				// A missing local path is stored as the text "null", not as SQL NULL.
				if (videPath == null)
				{
					videPath = "null";
				}
				values.put(DBPlayRecordInfo.VIDEO_PATH, videPath);
				values.put(DBPlayRecordInfo.VIDEO_URL, videoUrl);
				values.put(DBPlayRecordInfo.VIDEO_PLAY_FINISH_LENGTH,
						videoLength);
				values.put(DBPlayRecordInfo.VIDEO_PLAY_FINISH_DATE, videoDate);
				values.put(DBPlayRecordInfo.VIDEO_PLAY_FINISH_TIME, videoTime);
				String UserName = UniversalMethod.getUserName();
				if (UserName == null)
				{
					UserName = "TestUser";
				}
				values.put(DBPlayRecordInfo.IDCARD, UserName);
				values.put(DBPlayRecordInfo.CLASS_NAME, className);
				// SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
				i = write_database.insert(DBHelper.RECORDED_TABLE, null, values);
			}
		}

		return i;
	}

	/**
	 * 更新播放记录
	 * 
	 * @param videoUrl
	 *            网络路径
	 * @param videoLength
	 *            完成的时间刻度
	 * @param videoTime
	 *            完成的时间
	 * @param videoDate
	 *            完成的日期
	 * @return
	 */
	public long update(String videoUrl, String videoLength, String videoTime,
			String videoDate)
	{
		// Builds a parameterized statement. The bind order is length, date, time, user, URL, so
		// the rows of other users who share the URL stay untouched.
		String sql;
		sql = "update ";
		String table = DBHelper.RECORDED_TABLE;
		sql += table;
		sql += " set ";
		sql += DBPlayRecordInfo.VIDEO_PLAY_FINISH_LENGTH;
		sql += "=?, ";
		sql += DBPlayRecordInfo.VIDEO_PLAY_FINISH_DATE;
		sql += "=?, ";
		sql += DBPlayRecordInfo.VIDEO_PLAY_FINISH_TIME;
		sql += "=? where ";
		sql += DBPlayRecordInfo.IDCARD;
		sql += "=? and ";
		sql += DBPlayRecordInfo.VIDEO_URL;
		sql += "=? ";
		String UserName = UniversalMethod.getUserName();
		if (UserName == null)
		{
			UserName = "TestUser";
		}
		Cursor cursor = write_database.rawQuery(sql, new String[] { videoLength,
				videoDate, videoTime ,UserName, videoUrl});
		long i = cursor.getCount();
		cursor.close();
		return i;
	}

	/**
	 * 根据网络Url查询锁台的播放刻度
	 * 
	 * @param url
	 * @return
	 */
	public long getPalyerCurrentPosition(String url)
	{
		// Returns 0 when url is null or when the user has no row for it. With several matching
		// rows only the first is read, and SQLite converts the TEXT length to a number through
		// getLong.
		long m = 0;
		if (url != null)
		{
			String sql;
			sql = "select * from  ";
			sql += DBHelper.RECORDED_TABLE;
			sql += " where ";
			sql += DBPlayRecordInfo.VIDEO_URL;
			sql += "=? and ";
			sql += DBPlayRecordInfo.IDCARD;
			sql += "=?";
			String UserName = UniversalMethod.getUserName();
			if (UserName == null)
			{
				UserName = "TestUser";
			}
			Cursor cursor = write_database.rawQuery(sql, new String[] { url,
					UserName });
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				m = cursor.getLong(cursor
						.getColumnIndex(DBPlayRecordInfo.VIDEO_PLAY_FINISH_LENGTH));
			}
			cursor.close();

		}
		return m;
	}

	/**
	 * 根据网络路径和and别课程删除播放记录
	 * 
	 * @param url
	 * @param IdCard
	 * @return
	 */
	public long deleteByUrlAndIdCard(String url, String IdCard)
	{
		// Matches the IdCard passed in by the caller, not the current user name.
		String sql;
		sql = "delete from ";
		sql += DBHelper.RECORDED_TABLE;
		sql += " where ";
		sql += DBPlayRecordInfo.VIDEO_URL;
		sql += "=? and ";
		sql += DBPlayRecordInfo.IDCARD;
		sql += "=?";
		Cursor cursor = write_database.rawQuery(sql, new String[] { url, IdCard });
		long i = cursor.getCount();
		cursor.close();
		return i;
	}

	/**
	 * 根据and别课程删除播放记录
	 */
	public long deleteByIdCard()
	{
		// Removes every play record of the current user, across all URLs.
		String sql;
		sql = "delete from ";
		sql += DBHelper.RECORDED_TABLE;
		sql += " where ";
		sql += DBPlayRecordInfo.IDCARD;
		sql += "=?";
		String UserName = UniversalMethod.getUserName();
		if (UserName == null)
		{
			UserName = "TestUser";
		}
		Cursor cursor = write_database.rawQuery(sql,
				new String[] { UserName });
		long i = cursor.getCount();
		cursor.close();
		return i;
	}
	
	/**
	 *根据and别课程查询播放记录
	 */
	public List<PlayRecordedInfo> queryAllListByUserName()
	{
		// Builds one entry per matching row, in cursor order, and returns an empty list when there
		// are none. CLASS_ID, VIDEO_ID and TEACHER_NAME are not read.
		List<PlayRecordedInfo> entrys = new ArrayList<PlayRecordedInfo>();
		PlayRecordedInfo entry;
		String sql;
		sql = "select * from ";
		sql += DBHelper.RECORDED_TABLE;
		sql += " where ";
		sql += DBPlayRecordInfo.IDCARD;
		sql += "=?";
		String UserName = UniversalMethod.getUserName();
		if (UserName == null)
		{
			UserName = "TestUser";
		}
		Cursor cursor = write_database.rawQuery(sql, new String[] { UserName });
		int i = cursor.getCount();
		if (i > 0)
		{
			// 使结果集指向第一行
			cursor.moveToFirst();
			for (int j = 0; j < i; j++)
			{
				entry = new PlayRecordedInfo();
				entry.setVideName(cursor.getString(cursor
						.getColumnIndex(DBPlayRecordInfo.VIDEO_NAME)));
				entry.setVideoTime(cursor.getString(cursor
						.getColumnIndex(DBPlayRecordInfo.VIDEO_PLAY_FINISH_TIME)));
				entry.setVideoDate(cursor.getString(cursor
						.getColumnIndex(DBPlayRecordInfo.VIDEO_PLAY_FINISH_DATE)));
				entry.setVideoLength(cursor
						.getString(cursor
								.getColumnIndex(DBPlayRecordInfo.VIDEO_PLAY_FINISH_LENGTH)));
				entry.setVidePath(cursor.getString(cursor
						.getColumnIndex(DBPlayRecordInfo.VIDEO_PATH)));
				entry.setVideoUrl(cursor.getString(cursor
						.getColumnIndex(DBPlayRecordInfo.VIDEO_URL)));
				entry.setClassName(cursor.getString(cursor
						.getColumnIndex(DBPlayRecordInfo.CLASS_NAME)));
				entrys.add(entry);

				cursor.moveToNext();
			}
		}
		cursor.close();
		return entrys;
	}


	/**
	 * 查询视频Url
	 * 
	 * @return
	 */
	public String[] queryAllVideoUrl()
	{
		// Returns VIDEO_URL of the current user's rows in RECORDED_TABLE (IDCARD, with the same
		// "TestUser" fallback); an empty array when write_database is null.
		int i;
		String[] entrys;
		if (write_database != null)
		{
			String UserName = UniversalMethod.getUserName();
			if (UserName == null)
			{
				UserName = "TestUser";
			}
			Cursor cursor = write_database.query(DBHelper.RECORDED_TABLE, null,
					DBPlayRecordInfo.IDCARD + "=?", new String[] { UserName }, null, null, null);
			 i = cursor.getCount();
			// Sized from the row count, so an entry is null only where a row's VIDEO_URL is SQL
			// NULL.
			entrys = new String[i];

			if (i > 0)
			{
				cursor.moveToFirst();
				for (int j = 0; j < i; j++)
				{
					entrys[j] = cursor.getString(cursor
							.getColumnIndex(DBPlayRecordInfo.VIDEO_URL));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} else
		{
			entrys = new String[0];
		}

		return entrys;
	}
}
