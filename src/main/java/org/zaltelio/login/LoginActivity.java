/*
 * Logs a user in against the school account service and opens the tabbed main screen on success.
 * onCreate wires the views and prefills the last stored account. A click on the login button runs
 * CheckIng and then RunnableLogin on a new thread, which reports back through vHandler messages (1
 * success, 2 show text, 3 close the progress dialog). On success the user's data is written to the
 * DAO, the static UserInfo setters and shared preferences. The register screen is started for a
 * result, and its reply refills the form.
 */
package org.zaltelio.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.zaltelio.dao.DaoUser;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {

	ProgressDialog vDialog;
	DaoUser dao;
	UserInfo vUserInfo = new UserInfo();
	Button buttonLogin;
	EditText editTextUser, editTextPassword;
	/**
	 * Compared in onActivityResult against the code NewUserActivity passes to setResult after a
	 * successful registration; its value is 1, not the platform's Activity.RESULT_OK.
	 */
	public static final int RESULT_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		vDialog = new ProgressDialog(LoginActivity.this);
		dao = new DaoUser(LoginActivity.this);

		editTextUser = (EditText) findViewById(R.id.loginAct_editText_user);
		editTextUser.setOnClickListener(this);
		editTextPassword = (EditText) findViewById(R.id.loginAct_editText_password);
		editTextPassword.setOnClickListener(this);
		buttonLogin = (Button) findViewById(R.id.loginAct_button_login);
		buttonLogin.setOnClickListener(this);
		findViewById(R.id.loginAct_button_new_user).setOnClickListener(this);
		findViewById(R.id.loginAct_button_other_login).setOnClickListener(this);
		initLoginUserName();// 登陆栏显示上次登陆的用户名和密码

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either field clears any error markers left by CheckIng on both fields.
		case R.id.loginAct_editText_user:
			editTextUser.setError(null, null);
			editTextPassword.setError(null, null);
			break;
		case R.id.loginAct_editText_password:
			editTextUser.setError(null, null);
			editTextPassword.setError(null, null);
			break;
		case R.id.loginAct_button_login:
			// The dialog is shown before the thread starts; the worker's finally block always
			// posts message 3, so the dialog is dismissed even when the request throws.
			if (CheckIng()) {
				vDialog.show();
				Thread vThread = new Thread(new RunnableLogin());
				vThread.start();
			}
			break;
		case R.id.loginAct_button_other_login:
			startActivity(new Intent(this, LoginOtherActivity.class));
			break;
		case R.id.loginAct_button_new_user:
			Intent intentnewUser = new Intent(this, NewUserActivity.class);
			// Request code 1 is not checked in onActivityResult; only the result code decides.
			startActivityForResult(intentnewUser, 1);
			this.overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
			break;
		default:
			break;
		}
	}

	// 初始化用户名
	private void initLoginUserName() {
		String[] usernames = dao.queryAllUserName();
		// If the DAO holds several names, the last one in the returned array is used; with none,
		// both fields stay empty.
		if (usernames.length > 0) {
			String tempName = usernames[usernames.length - 1];
			editTextUser.setText(tempName);
			editTextUser.setSelection(tempName.length());
			String tempPwd = dao.queryPasswordByName(tempName);
			// The stored password is the URL-encoded form saved by RunnableLogin, so it is decoded
			// for display; e.g. a stored "a%26b" shows as "a&b".
			editTextPassword.setText(URLDecoder.decode(tempPwd));
		}

		// The listener is added after the prefill so that filling the fields above does not clear
		// the password; from then on any edit of the user name empties the password field.
		editTextUser.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editTextPassword.setText("");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Returns false on the first empty field only, so at most one error is shown; the password is
	 * checked only when the user name is non-empty. Text is not trimmed here.
	 */
	private Boolean CheckIng() {
		Boolean b = true;
		editTextUser.setError(null, null);
		editTextPassword.setError(null, null);
		String user = editTextUser.getText().toString();
		String password = editTextPassword.getText().toString();

		if (TextUtils.isEmpty(user)) {
			editTextUser.setError("账号不能为空");
			editTextUser.requestFocus();
			b = false;
		} else if (TextUtils.isEmpty(password)) {
			editTextPassword.setError("密码不能为空");
			editTextPassword.requestFocus();
			b = false;
		}
		return b;
	}

	class RunnableLogin implements Runnable {
		public void run() {
			try {
				if (UniversalMethod.checkNet(LoginActivity.this)) {

					// Both values are trimmed and URL-encoded before going into the query string;
					// the encoded password is also what gets stored locally below.
					String userName = URLEncoder.encode(
							editTextUser.getText().toString().trim(), "UTF-8");
					String password = URLEncoder
							.encode(editTextPassword.getText().toString()
									.trim());
					// 通过get请求提交用户名和密码
					String Url = "http://school.example/search/api/app/account/Login?userName="
							+ userName + "&pwd=" + password;

					HttpClients vHttpClients = new HttpClients(
							LoginActivity.this);
					String result = vHttpClients.doGet(Url);
					vHttpClients.shutDownClient();
					// An empty response posts a generic failure; a non-empty but malformed one
					// throws inside JSONObject and ends in the catch, where only message 3 is
					// sent.
					if (!TextUtils.isEmpty(result)) {
						JSONObject vJsonObject = new JSONObject(result);
						String state = vJsonObject.getString("S");
						// "S" equal to "1" marks success; any other value shows the server's "msg"
						// text.
						if (state.equals("1")) {
							JSONObject vJsonObject2 = vJsonObject
									.getJSONObject("list");// 解析用户数据

							String UserName = vJsonObject2.getString("UserName");
							String PassWord = password;
							String UserId = vJsonObject2.getString("UserId");
							String NickName = vJsonObject2
									.getString("NickName");
							String TrueName = vJsonObject2
									.getString("TrueName").replace("null", "");
							String Avatar = vJsonObject2.getString("Avatar");
							String RoleTypeId = vJsonObject2.getString(
									"RoleTypeId");

							dao.insertOrUpdate(UserName, PassWord, UserId,
									"233", TrueName, NickName, Avatar);

							// 登陆成功后把登陆信息保存到UserInfo类里
							UserInfo.setUserName(UserName);
							UserInfo.setPassWord(PassWord);
							UserInfo.setUserId(UserId);
							UserInfo.setNickName(NickName);
							UserInfo.setAvatar(Avatar);
							UserInfo.setRoleTypeId(RoleTypeId);

							// Posted before the finally block's message 3, so the switch to the
							// main screen is handled first.
							vHandler.sendEmptyMessage(1);
						} else {
							Message vMessage = new Message();
							vMessage.what = 2;
							vMessage.obj = vJsonObject.get("msg").toString();// 返回错误信息
							vHandler.sendMessage(vMessage);
						}
					} else {
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "登录失败,请重试";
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

	// 处理登录结果和提示信息
	Handler vHandler = new Handler() {
		// Runs on the UI thread for messages from the worker thread and onActivityResult; codes 2
		// and 3 both dismiss the progress dialog, 2 after showing msg.obj as a notice.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 进入主页
				vDialog.cancel();
				Intent vIntent = new Intent();
				Bundle bundle = new Bundle();
				vIntent.putExtras(bundle);
				vIntent.setClass(LoginActivity.this, TabHostActivity.class);
				startActivity(vIntent);
				LoginActivity.this.overridePendingTransition(
						R.anim.push_up_in, R.anim.push_up_out);
				SharedPreferencesDispose vPreferencesDispose = new SharedPreferencesDispose(
						LoginActivity.this);
				// The name and the URL-encoded password are also kept in the "UserInfo"
				// preferences before this screen is finished.
				vPreferencesDispose.setLoginData("UserInfo", "UserName",
						UserInfo.getUserName());
				vPreferencesDispose.setLoginData("UserInfo", "PassWord",
						UserInfo.getPassWord());
				LoginActivity.this.finish();
				break;
			case 2:
				// 显示提示信息
				UniversalMethod.showNotify(LoginActivity.this, R.id.layout, Toast.LENGTH_SHORT,
						msg.obj.toString());
				vDialog.cancel();
				break;
			case 3:
				vDialog.cancel();
				break;
			default:
				break;
			}
		}
	};

	// 注册个人信息返回后成功标志
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Message message = new Message();
			message.what = 2;
			message.obj = "注册成功";
			vHandler.sendMessage(message);
			// The user name must be set before the password: setting it fires the TextWatcher,
			// which clears the password field.
			editTextUser.setText(data.getStringExtra("userName"));
			editTextPassword
					.setText(data.getStringExtra("passWord"));
		}
	}

}
