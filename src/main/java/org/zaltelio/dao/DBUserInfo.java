package org.zaltelio.dao;

/**
 * 文 件 名:DBUserInfo.java 描 述:用户信息引用常量
 */
public final class DBUserInfo
{
	/**
	 * USERNAME: 用户名 PASSWORD:用户密码 USERID:用户ID LONGINGSTYLE:登陆类型
	 * TRUE_NAME:用户真名 NICKNAME:用户昵称 AVATAR:TAR图片地址
	 */
	public static final String USERNAME = "USER_NAME";
	/**
	 * These values are USER_TABLE column names. LONGINGSTYLE maps to column LOGING_STYLE; changing
	 * a value breaks existing databases.
	 */
	public static final String PASSWORD = "PASSWORD";
	public static final String USERID = "USER_ID";
	public static final String LONGINGSTYLE = "LOGING_STYLE";
	public static final String TRUE_NAME = "TRUE_NAME";
	public static final String NICKNAME = "NICK_NAME";
	public static final String AVATAR = "AVATAR";
}
