/*
 * Keeps per-user video download records in "video_table" through DBHelper, with IDCARD holding the
 * user name and DOWN_CODE a caller-supplied code. Rows are first inserted with catalogue fields.
 * update later fills in length, download name, path and finish time for rows matched by VIDEO_URL,
 * and updateDownloadPath rewrites the path for all rows of the user that
 * UniversalMethod.getUserName returns. The query methods turn cursor rows into maps whose keys
 * differ from the column names. As in DaoUser, closeDataBase closes both handles and belongs after
 * every other call.
 */
package org.zaltelio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.util.UniversalMethod;

public class DaoVideo {

	/**
	 * Static, so each constructor call replaces the helper that every DaoVideo shares.
	 */
	private static DBHelper dbHelper;
	private SQLiteDatabase write_database;
    private SQLiteDatabase read_database;
	
	public DaoVideo(Context vContext)
	{
		dbHelper = new DBHelper(vContext);
		write_database = dbHelper.getWritableDatabase();
        read_database = dbHelper.getReadableDatabase();
	}
	
	public void closeDataBase()
	{
		write_database.close();
		read_database.close();
	}
	
	/**
	 * 插入操作
	 * strings=new String[]{ClassId,ClassName,VideoId,VideoName,VideoUrl,UserName,DownLoadCode}
	 * */
	public long insertOrUpdate(String... strings) {
		// Always inserts and never checks for an existing row, so two calls for the same URL and
		// user give two rows. strings needs at least seven elements, and a null element throws
		// when toString is called on it.
		long insertId = -1;

		if (write_database != null) {
				ContentValues vValues = new ContentValues();
				vValues.put("CLASS_ID", strings[0].toString());
				vValues.put("CLASS_NAME", strings[1].toString());
				vValues.put("VIDEO_ID", strings[2].toString());
				vValues.put("VIDEO_NAME", strings[3].toString());
				vValues.put("VIDEO_URL", strings[4].toString());
				// IDCARD receives strings[5], the user name, which delete and both query methods
				// later filter on.
				vValues.put("IDCARD", strings[5].toString());
				vValues.put("DOWN_CODE", strings[6].toString());
				insertId = write_database.insert("video_table",null,vValues);
		}
		return insertId;
	}
	
	/**
	 * 删除操作
	 * strings=new String[]{VideoURL,UserName}
	 * */
	public long delete(String videourl,String userName){
		long deleteId;
		// The placeholders bind in order, URL first and then user name, so only that user's row
		// for that URL is targeted.
		String sql = "delete from " + "video_table"+ " where "+"VIDEO_URL"+"=? and "+"IDCARD"+"=?";
		Cursor cursor = write_database.rawQuery(sql, new String[] {videourl,userName});
		// The returned value is the row count of the cursor from rawQuery, not a count of deleted
		// rows.
		deleteId=cursor.getCount();
		cursor.close();
		return deleteId;
	}
	
	/**
	 * 更新“下载文件路径”字段值
	 * */
	public long updateDownloadPath(String Path){
		long updateId;
		ContentValues vValues = new ContentValues();
		vValues.put("VIDEO_DOWNLOAD_PATH", Path);
		// Every row of the current user gets the same path, whatever its video. A null user name
		// becomes the string "null".
		updateId = write_database.update("video_table", vValues, "IDCARD = ?", new String[] { String.valueOf(UniversalMethod.getUserName()) });
		return updateId;
	}
	
	/**
	 * 更新操作
	 * strings=new String[]{VIDEO_FILE_LENGTH,VIDEO_DOWNLOAD_NAME,VIDEO_DOWNLOAD_PATH,VIDEO_DOWNLOAD_FINISH_TIME,VIDEO_URL,DOWN_CODE}
	 * */
	public long update(String... strings){
		// strings needs at least six elements, and index 4 is used only as the match value. For
		// example, ("1024","a.mp4","dir","t","u","2") sets four columns and DOWN_CODE "2" on every
		// row whose VIDEO_URL is "u", whichever user owns it.
		long updateId;
		ContentValues vValues = new ContentValues();
		vValues.put("VIDEO_FILE_LENGTH", strings[0].toString());
		vValues.put("VIDEO_DOWNLOAD_NAME", strings[1].toString());
		vValues.put("VIDEO_DOWNLOAD_PATH", strings[2].toString());
		vValues.put("VIDEO_DOWNLOAD_FINISH_TIME", strings[3].toString());
		vValues.put("DOWN_CODE", strings[5].toString());
		updateId = write_database.update("video_table", vValues, "VIDEO_URL = ?", new String[] { strings[4].toString() });
		return updateId;
	}
	
	/**
	 * 根据用户名查询所有正在下载或已下载的课程
	 * strings=new String[]{UserName,DownCode}
	 * */
	public ArrayList<HashMap<String, Object>> queryDownListByUserName(String UserName,String DownCode){
		ArrayList<HashMap<String, Object>> vList = new ArrayList<HashMap<String, Object>> ();
		// Both filters must match, so rows of the user with another DOWN_CODE are left out.
		String sql = "select * from " + "video_table"+ " where "+"IDCARD"+"=? and "+"DOWN_CODE"+"=?";
		Cursor cursor = write_database.rawQuery(sql, new String[] {UserName,DownCode});
		int result_count = cursor.getCount();
		if (result_count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < result_count; i++) {
				HashMap<String, Object> vHashMap = new HashMap<String, Object>();
				// Map keys do not follow the columns: CLASS_NAME is stored as "MyClassNameOne" and
				// VIDEO_NAME as "MyClassName". Callers read these keys.
				vHashMap.put("ClassId", cursor.getString(cursor.getColumnIndex("CLASS_ID")));
				vHashMap.put("MyClassNameOne",cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
				vHashMap.put("VideoId", cursor.getString(cursor.getColumnIndex("VIDEO_ID")));
				vHashMap.put("MyClassName",cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
				vHashMap.put("VideoUrl",cursor.getString(cursor.getColumnIndex("VIDEO_URL")));
				vHashMap.put("DownTime",cursor.getString(cursor.getColumnIndex("VIDEO_DOWNLOAD_FINISH_TIME")));
				vHashMap.put("DownSize",cursor.getString(cursor.getColumnIndex("VIDEO_FILE_LENGTH")));
				vHashMap.put("DownPath",cursor.getString(cursor.getColumnIndex("VIDEO_DOWNLOAD_PATH")));
				vHashMap.put("DownVideoName",cursor.getString(cursor.getColumnIndex("VIDEO_DOWNLOAD_NAME")));
				vList.add(vHashMap);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return vList;
	}
	
	/**
	 * 根据UserName查询所有下载文件的Url
	 * strings=new String[]{UserName}
	 * */
	public ArrayList<HashMap<String, Object>> queryAllDownLoadUrl(String UserName){
		ArrayList<HashMap<String, Object>> vList = new ArrayList<HashMap<String, Object>> ();
		// A null handle returns an empty list instead of querying.
		if (write_database != null) {
			String sql = "select * from " + "video_table"+ " where "+"IDCARD"+"=?";
			Cursor cursor = write_database.rawQuery(sql, new String[] {UserName});
			int result_count = cursor.getCount();
			if (result_count > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < result_count; i++) {
					HashMap<String, Object> vHashMap = new HashMap<String, Object>();
					vHashMap.put("VideoUrl", cursor.getString(cursor.getColumnIndex("VIDEO_URL")));
					vList.add(vHashMap);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		else
		{
			vList=new ArrayList<HashMap<String,Object>>();
		}
		return vList;
	}
}
