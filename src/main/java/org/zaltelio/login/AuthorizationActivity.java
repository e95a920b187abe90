/*
 * Shows a toast with the result of ConfigUtil.oauthInter.authorize and closes straight away, so
 * the screen sets no layout of its own.
 */
package org.zaltelio.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import org.zaltelio.networkschool.R;
import org.zaltelio.utils.ConfigUtil;

/**
 * 第三方授权:向ConfigUtil.oauthInter请求授权,提示结果后回到第三方登录界面。
 */
public class AuthorizationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean authorized = ConfigUtil.oauthInter.authorize(this);
		Toast.makeText(this,
				authorized ? R.string.auth_complete : R.string.auth_error,
				Toast.LENGTH_SHORT).show();
		finish();
		// Set right after finish so the slide applies to this screen's exit.
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
}
