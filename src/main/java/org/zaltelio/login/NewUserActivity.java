/*
 * Registers a new account and hands the credentials back to LoginActivity. A click on the confirm
 * button runs checkIng, which copies the form into userName and passWord only when every check
 * passes; RegisterUser then posts them on a worker thread. The agreement button fetches the terms
 * text with GetAgreementData. Both workers reach the UI through vHandler: 1 returns the result and
 * finishes, 2 shows a message, 3 closes the progress dialog and 4 shows the agreement.
 */
package org.zaltelio.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.zaltelio.networkschool.R;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONObject;

public class NewUserActivity extends Activity implements OnClickListener {

	ProgressDialog vDialog;

	/**
	 * Written only by checkIng on success and read by RegisterUser and by vHandler case 1, so the
	 * values sent back are the ones registered.
	 */
	String userName = "";
	String passWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user);
		vDialog = new ProgressDialog(NewUserActivity.this);
		// 设置控键监听
		//返回
		findViewById(R.id.button_back).setOnClickListener(this);
		//注册协议
		findViewById(R.id.newUserAct_button_agreement).setOnClickListener(this);
		//注册
		findViewById(R.id.newUserAct_button_yes).setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.newUserAct_button_yes:
			if (checkIng()) {
				vDialog.show();
				new Thread(new RegisterUser()).start();
			}
			break;
		case R.id.newUserAct_button_agreement:
			// The dialog is closed by message 3, which the worker's finally block always sends,
			// including after the agreement is shown.
			vDialog.show();
			new Thread(new GetAgreementData()).start();
			break;
		default:
			break;
		}
	}

	// 检测用户注册参数是否合符规定
	private Boolean checkIng() {

		Boolean b = true;
		TextView vTextViewUser = (TextView) findViewById(R.id.newUserAct_editText_user);
		TextView vTextViewPassword = (TextView) findViewById(R.id.newUserAct_editText_password);
		CheckBox vCheckBox = (CheckBox) findViewById(R.id.newUserAct_checkBox);

		String user = vTextViewUser.getText().toString();
		String password = vTextViewPassword.getText().toString();
		// Checks run in order and stop at the first failure, each posting message 2 with its text;
		// the network is checked before the fields.
		if (!UniversalMethod.checkNet(this)) {
			Message vMessage = new Message();
			vMessage.what = 2;
			vMessage.obj = "网络未连接";
			vHandler.sendMessage(vMessage);
			b = false;
		} else if (user.length() < 4 || user.length() > 18)// 检测用户名合符规定
		{
			// Reached for names outside 4 to 18 characters inclusive, e.g. 3 or 19; 4 and 18 pass.
			Message vMessage = new Message();
			vMessage.what = 2;
			vMessage.obj = "账号长度应在4-18位之间!";
			vHandler.sendMessage(vMessage);
			b = false;
		} else if (password.length() < 6 || password.length() > 20) // 检测密码合符规定
		{
			// Reached for passwords shorter than 6 or longer than 20 characters; 6 and 20 are
			// allowed.
			Message vMessage = new Message();
			vMessage.what = 2;
			vMessage.obj = "密码长度应在6-20位之间!";
			vHandler.sendMessage(vMessage);
			b = false;
		} else if (!vCheckBox.isChecked()) {
			Message vMessage = new Message();
			vMessage.what = 2;
			vMessage.obj = "请认真阅读示例网校注册服务协议并同意";
			vHandler.sendMessage(vMessage);
			b = false;
		} else {
			// Only here are the fields kept; a failed check leaves the previous values.
			userName = user;
			passWord = password;
		}
		return b;
	}

	class RegisterUser implements Runnable {
		public void run() {
			try {
				if (UniversalMethod.checkNet(NewUserActivity.this)) {
					Map<String, String> parmas = new HashMap<String, String>();
					// Only the user name is URL-encoded; the password is sent as typed, twice, for
					// the password and its confirmation.
					parmas.put("reg_un", URLEncoder.encode(userName));
					parmas.put("reg_pwd", passWord);
					parmas.put("re_reg_pwd", passWord);

					HttpClients vHttpClients = new HttpClients(
							NewUserActivity.this);
					String result = vHttpClients.doPost(
							"http://school.example/search/shoujiapp/reg.asp?action=reg",
							parmas);
					vHttpClients.shutDownClient();
					if (!TextUtils.isEmpty(result)) {
						JSONObject vJsonObject = new JSONObject(result);
						// getInt throws when LogState is missing or not a number, ending in the
						// catch with only message 3; values other than 1 and 0 also post nothing
						// besides message 3.
						int LogState = vJsonObject.getInt("LogState");
						if (LogState == 1) {
							Message vMessage = new Message();
							vMessage.what = 1;
							vHandler.sendMessage(vMessage);
						} else if (LogState == 0) {
							String MsgStr = vJsonObject.optString("MsgStr");
							// The server's error text is URL-encoded in GB2312 and decoded with
							// that charset.
							String errorMsg = URLDecoder.decode(MsgStr,
									"gb2312");
							Message vMessage = new Message();
							vMessage.what = 2;
							vMessage.obj = errorMsg;
							vHandler.sendMessage(vMessage);
						}
					} else {
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "注册失败,请重试";
						vHandler.sendMessage(vMessage);
					}
				} else {
					Message message = new Message();
					message.what = 2;
					message.obj = "网络连接出错";
					vHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always sent last, so the progress dialog closes whatever the outcome.
				vHandler.sendEmptyMessage(3);
			}
		}
	}

	Handler vHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 注册完毕跳转登陆界面
				// The password is returned as typed; LoginActivity puts the name first, then the
				// password, into its fields.
				Intent intent = new Intent();
				intent.setClass(NewUserActivity.this, LoginActivity.class);
                intent.putExtra("userName", userName);
				intent.putExtra("passWord", passWord);
				setResult(LoginActivity.RESULT_OK, intent);
				NewUserActivity.this.finish();
				NewUserActivity.this.overridePendingTransition(
						R.anim.slide_up_in, R.anim.slide_down_out);
				break;
			case 2:
				// 显示提示信息
				UniversalMethod.showNotify(NewUserActivity.this, R.id.layout,
						Toast.LENGTH_SHORT, msg.obj.toString());
				vDialog.cancel();
				break;
			case 3:
				vDialog.cancel();
				break;
			// Shows the agreement; the progress dialog is left to the message 3 that follows.
			case 4:
				UniversalMethod.showPromptDialog(NewUserActivity.this, "示例网校注册服务协议",
						msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	// 获取用户注册协议
	class GetAgreementData implements Runnable {
		public void run() {
			try {
				if (UniversalMethod.checkNet(NewUserActivity.this)) {

					HttpClients vHttpClients = new HttpClients(
							NewUserActivity.this);
					String result = vHttpClients
							.doGet("http://school.example/search/shoujiapp/reg.asp?action=agreement");
					vHttpClients.shutDownClient();

					if (!TextUtils.isEmpty(result)) {
						JSONObject vJsonObject = new JSONObject(result);
						// getString also accepts a numeric LogState and returns its text, so 1 and
						// "1" both match; any other state posts nothing and only the dialog
						// closes.
						String state = vJsonObject.getString("LogState");
						if (state.equals("1")) {
                            String MsgStr = vJsonObject.optString("MsgStr");
							Message vMessage = new Message();
							vMessage.what = 4;
							vMessage.obj = URLDecoder.decode(MsgStr, "gb2312");
							vHandler.sendMessage(vMessage);
						}

					} else {
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "失败";
						vHandler.sendMessage(vMessage);
					}
				} else {
					Message message = new Message();
					message.what = 2;
					message.obj = "网络未连接";
					vHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				vHandler.sendEmptyMessage(3);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same handling as the back button, acting once per press and returning false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

}
