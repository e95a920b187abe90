package org.zaltelio.utils;

import org.zaltelio.sns.OAuthInter;

/**
 * 第三方登录的配置。
 */
public class ConfigUtil {

	/** 当前要授权的第三方平台,由LoginOtherActivity设置后启动AuthorizationActivity */
	public static OAuthInter oauthInter;
}
