package org.zaltelio.sns;

import android.content.Context;

/**
 * 第三方账号授权登录。
 */
public interface OAuthInter {

	/**
	 * 请求授权。
	 *
	 * @return 授权成功返回true,被拒绝返回false
	 */
	boolean authorize(Context context);
}
