/*
 * Offers sign-in through third-party accounts. The QZone button goes through ShareSDK: authorize
 * either reuses a stored valid authorization or requests the user's profile with this activity as
 * PlatformActionListener. The listener callbacks and login turn each outcome into one of the MSG_
 * codes, sent through UIHandler to handleMessage, which shows a toast or dialog. The Sina button
 * instead stores a Sina object in ConfigUtil.oauthInter and opens AuthorizationActivity.
 * ShareSDK.initSDK runs in onCreate, before any platform object is created by a click.
 */
package org.zaltelio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

import org.zaltelio.networkschool.R;
import org.zaltelio.sns.Sina;
import org.zaltelio.utils.ConfigUtil;

/**
 * 第三方登录
 * */
public class LoginOtherActivity extends Activity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {

	/**
	 * Message codes handled in handleMessage; USERID_FOUND is sent when a stored authorization is
	 * reused, the other codes by login and the listener callbacks.
	 */
	private final int MSG_USERID_FOUND = 1;
	private final int MSG_LOGIN = 2;
	private final int MSG_AUTH_CANCEL = 3;
	private final int MSG_AUTH_ERROR = 4;
	private final int MSG_AUTH_COMPLETE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SSO客户端授权之前，请初始化ShareSDK
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_other_login);

		findViewById(R.id.loginAct_other_editText_sina).setOnClickListener(this);
		findViewById(R.id.loginAct_other_editText_qqZone).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;

		case R.id.loginAct_other_editText_qqZone:
			authorize(new QZone(LoginOtherActivity.this));
			break;
		case R.id.loginAct_other_editText_sina:

			// The intent carries no extras; the chosen Sina object is left in the static
			// ConfigUtil.oauthInter.
			ConfigUtil.oauthInter = new Sina();
			final Intent intent2 = new Intent(this, AuthorizationActivity.class);

			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);

			this.startActivity(intent2);

			break;
		}
	}

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}

		// A platform that is already valid and has a stored user id is logged in at once, without
		// a new authorization round.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null);

				Log.d("", "id:" + userId);
				Log.i("", "getExpiresIn:" + plat.getDb().getExpiresIn());
				Log.i("", "getExpiresTime:" + plat.getDb().getExpiresTime());
				Log.i("", "getPlatformNname:" + plat.getDb().getPlatformNname());
				Log.i("", "getPlatformVersion:" + plat.getDb().getPlatformVersion());
				Log.i("", "getUserIcon:" + plat.getDb().getUserIcon());
				Log.i("", "getUserId:" + plat.getDb().getUserId());
				Log.i("", "getUserName:" + plat.getDb().getUserName());

				return;
			}
		}
		// Otherwise this activity receives the outcome of showUser through onComplete, onCancel or
		// onError, each of which acts on action ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);

	}

	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Log.i("", "login执行了");
		// Only the platform name travels in the message, to fill the "logining" string in
		// handleMessage.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * MSG_LOGIN shows a toast with the platform name and then a dialog whose OK button only closes
	 * it; the other codes each show one toast.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
			break;
		case MSG_LOGIN:
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.if_register_needed);
			builder.setMessage(R.string.after_auth);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
			break;
		case MSG_AUTH_CANCEL:
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 makes it act only on the first back event while the key is held; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	public void onCancel(Platform platform, int action) {
		Log.i("", "onCancel执行了");
		// Only outcomes of the user-info request are reported; other actions are ignored apart
		// from the log line.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Log.i("", "onComplete执行了");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			// Sends MSG_AUTH_COMPLETE before MSG_LOGIN, so the completion toast comes before the
			// login toast and dialog.
			login(platform.getName(), platform.getDb().getUserId(), res);

		}
		Log.i("===-----", res.toString());
	}

	public void onError(Platform platform, int action, Throwable t) {
		Log.i("", "onError执行了");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

}
