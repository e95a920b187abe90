/*
 * Stores user accounts in the "user_table" SQLite table that DBHelper opens, using USER_NAME as
 * the lookup key. The constructor opens a writable and a readable handle. The methods work through
 * the writable one, so closeDataBase, which closes both, must be called after them. insertOrUpdate
 * reads every stored name through queryAllUserName and then either calls update or inserts a new
 * row. The two lookup methods return an empty result when no row matches the name.
 */
package org.zaltelio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DaoUser {

	/**
	 * Static, so each new DaoUser replaces the helper shared by all instances, while the two
	 * handles below belong to each instance.
	 */
	private static DBHelper dbHelper;
	private SQLiteDatabase write_database;
    private SQLiteDatabase read_database;
    
    public static String Lock = "dblock";
	
	public DaoUser(Context vContext)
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
	 * 插入操作，用户名已存在时改为更新
	 * */
	public long insertOrUpdate(String UserName,String Password,String UserId,String LongingStyle,String TrueName,String NickName,String Avatar) {
		// Stays -1 only when the writable handle is null on the insert path; SQLiteDatabase.insert
		// also returns -1 when the insert fails.
		long insertId=-1;
		boolean isUpdate=false;
		String[] userArray;
		// This is a linear, case-sensitive scan of every stored name. A match sends the call to
		// update, which does not write USER_ID or LOGING_STYLE, so those two columns keep the
		// values from the first insert.
		userArray=queryAllUserName();
		for(int i=0;i<userArray.length;i++)
		{
			if(UserName.equals(userArray[i]))
			{
				isUpdate=true;
				break;
			}
		}
		
		if(isUpdate)
		{
			// On this path the result is a count of changed rows (1 for a single matching name),
			// not a row id.
			insertId=update(UserName,Password,TrueName,NickName,Avatar);
		}
		else
		{
			if (write_database != null) {
					ContentValues vValues = new ContentValues();
					vValues.put("USER_NAME", UserName);
					vValues.put("PASSWORD", Password);
					vValues.put("USER_ID", UserId);
					vValues.put("LOGING_STYLE", LongingStyle);
					vValues.put("TRUE_NAME", TrueName);
					vValues.put("NICK_NAME", NickName);
					vValues.put("AVATAR", Avatar);
					insertId = write_database.insert("user_table",null,vValues);
			}
		}
		return insertId;
	}
	
	/**
	 * 删除操作
	 * id=UserName
	 * */
	public long delete(String id){
		long deleteId;
		// Returns how many rows were removed, 0 when the name is absent; a null id becomes the
		// literal string "null" through String.valueOf.
		deleteId=write_database.delete("user_table", "USER_NAME = ?", new String[] { String.valueOf(id) });
		return deleteId;
	}
	
	/**
	 * 更新操作
	 * strings=new String[]{UserName,Password,TrueName,NickName,Avatar}
	 * */
	public long update(String userName,String password,String trueName,String nickName,String avatar){
		long updateId;
		ContentValues vValues = new ContentValues();
		vValues.put("USER_NAME", userName);
		vValues.put("PASSWORD", password);
		vValues.put("TRUE_NAME", trueName);
		vValues.put("NICK_NAME", nickName);
		vValues.put("AVATAR", avatar);
		// Every row whose USER_NAME equals userName is rewritten, and the count of those rows is
		// returned.
		updateId = write_database.update("user_table", vValues, "USER_NAME = ?", new String[] { String.valueOf(userName) });
		return updateId;
	}
	
	/**
	 * 根据用户名查询用户密码
	 * */
	public String queryPasswordByName(String UserName){
		String Password="";
		String sql = "select * from " + "user_table"+ " where "+"USER_NAME"+"=?";
		Cursor cursor = write_database.rawQuery(sql, new String[] { UserName });
		// When no row matches, the empty initial value is returned, and only the first matching
		// row's PASSWORD is read.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			Password=cursor.getString(cursor.getColumnIndex("PASSWORD"));
		}
		cursor.close();
		return Password;
	}
	
	/**
	 * 根据用户名查询用户信息
	 * */
	public HashMap<String, Object> queryUserDataByName(String UserName){
		HashMap<String, Object> vHashMap = new HashMap<String, Object>();
		String sql = "select * from " + "user_table"+ " where "+"USER_NAME"+"=?";
		Cursor cursor = write_database.rawQuery(sql, new String[] { UserName });
		int result_count = cursor.getCount();
		if (result_count > 0) {
			cursor.moveToFirst();
			// Every row writes the same four keys, so if several rows share a name, the last one
			// read wins. When nothing matches, the map is empty.
			for (int i = 0; i < result_count; i++) {
				vHashMap.put("UserName", cursor.getString(cursor.getColumnIndex("USER_NAME")));
				vHashMap.put("NickName",cursor.getString(cursor.getColumnIndex("NICK_NAME")));
				vHashMap.put("Avatar",cursor.getString(cursor.getColumnIndex("AVATAR")));
				vHashMap.put("TrueName",cursor.getString(cursor.getColumnIndex("TRUE_NAME")));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return vHashMap;
	}
	
	/**
	 * 查询表中所有姓名
	 * 返回字符串数组
	 * */
	public String[] queryAllUserName(){
		String[] vList;
		// A null handle yields an empty array, so insertOrUpdate falls through to its insert
		// branch.
		if (write_database != null) {
			// All columns of all rows are read in no declared order, only to collect USER_NAME.
			Cursor cursor = write_database.query(
					"user_table", 
					null,
					null, 
					null,
					null,
					null, 
					null);
			int result_count = cursor.getCount();
			vList=new String[result_count];
			if (result_count > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < result_count; i++) {
					vList[i]=cursor.getString(cursor.getColumnIndex("USER_NAME"));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		else
		{
			vList=new String[0];
		}
		return vList;
	}
	
}
