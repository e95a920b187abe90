/*
 * Keeps the signed-in user's details in static fields, so every screen reads the same values
 * without holding an instance. Constructing a UserInfo adds nothing, and each setter simply
 * overwrites with no checks.
 */
package org.zaltelio.login;

/**
 * 当前登录用户的信息,登录成功后保存在这里,退出登录时清空。未登录时各项为null。
 */
public class UserInfo {

	private static String UserName;
	/**
	 * Kept exactly as it was handed in; nothing here encodes or decodes it.
	 */
	private static String PassWord;// URL编码后的密码
	private static String UserId;
	private static String NickName;
	private static String Avatar;// 头像地址
	private static String RoleTypeId;

	public UserInfo() {
	}

	public static String getUserName() {
		return UserName;
	}

	public static void setUserName(String userName) {
		UserName = userName;
	}

	public static String getPassWord() {
		return PassWord;
	}

	public static void setPassWord(String passWord) {
		PassWord = passWord;
	}

	public static void setUserId(String userId) {
		UserId = userId;
	}

	public static String getNickName() {
		return NickName;
	}

	public static void setNickName(String nickName) {
		NickName = nickName;
	}

	public static void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public static void setRoleTypeId(String roleTypeId) {
		RoleTypeId = roleTypeId;
	}

	/** 退出登录:清空用户信息 */
	public static void UserInfoRemove() {
		// Every field goes back to null, the same state as before any login.
		UserName = null;
		PassWord = null;
		UserId = null;
		NickName = null;
		Avatar = null;
		RoleTypeId = null;
	}
}
