/*
 * Runs the app's main tabbed screen. onCreate wipes stored data on first launch and queues a
 * version check, and a three-second timer then hides the splash view and calls viewId. viewId
 * either starts the auto-login thread or builds the tabs at once. The thread reports back to
 * vHandler on the main thread with codes 1 (build the tabs and save the credentials), 2 (show a
 * notice) or 3 (go back to the login screen). initTabHost adds two tabs per section and a radio
 * listener that switches between them, and a second back press within two seconds ends the
 * process.
 */
package org.zaltelio.tabhost.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.zaltelio.dao.DaoUser;
import org.zaltelio.download.util.DownloadService;
import org.zaltelio.login.AnimCommon;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseActivity;
import org.zaltelio.tabhost.download.CourseDataDownloadActivity;
import org.zaltelio.tabhost.other.OtherActivity;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.util.ConectURL;
import org.zaltelio.util.DataCleanManager;
import org.zaltelio.util.FileUtils;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.util.VersionUpdate;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONObject;

public class TabHostActivity extends TabActivity {
	/** 按钮布局父布局ID */
	public static int LinearLayoutID = 0;
	/**
	 * Assigned only in initTabHost; the radio listener and the offline branch switch tabs through
	 * it, so they work only after the tabs are built.
	 */
	TabHost vTabHost;
	// 底部单选按钮
	RadioButton vRadioButton3;
	// 为按钮提供可见区
	public static Button button_delete;
	DaoUser vDaoUser;
	/**
	 * Holds onCreate's bundle so that initTabHost, which runs later from viewId or from message 1,
	 * can still receive it.
	 */
	Bundle savedInstanceState;
	/** 加载对话框 */
	ProgressDialog vDialog;
	SharedPreferencesDispose vSharedPreferencesDispose;
	// 统计退出时间
	private long mkeyTime;
	boolean isExit = false;

	/** 消息处理器 */
	Handler vHandler = new Handler() {

		// Runs on the main thread, so worker threads and timers send codes here instead of
		// touching views. The codes are 1 login succeeded, 2 notice whose text is msg.obj, 3 login
		// rejected, 4 switch to offline mode, 5 version check and 6 splash finished.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the tabs before closing the dialog that viewId showed, then copies the
			// UserInfo credentials into preferences under "UserInfo" so a later launch can log in
			// automatically.
			case 1:
				// 初始化
				initTabHost(savedInstanceState);
				// 关闭对话框
				vDialog.cancel();
				// 存储用户到平台
				SharedPreferencesDispose vPreferencesDispose = new SharedPreferencesDispose(
						TabHostActivity.this);
				vPreferencesDispose.setLoginData("UserInfo", "UserName",
						UserInfo.getUserName());
				vPreferencesDispose.setLoginData("UserInfo", "PassWord",
						UserInfo.getPassWord());

				break;
			// Case 2 needs a non-null msg.obj, because toString is called on it. Cancelling also
			// closes the dialog that viewId opened when a login attempt fails.
			case 2:
				vDialog.cancel();
				// 提示登录失败消息
				UniversalMethod.showNotify(TabHostActivity.this,
						R.id.layout, Toast.LENGTH_SHORT, msg.obj.toString());
				break;
			// Sets the slide animation pair before starting the login screen; onPause applies it
			// as this activity leaves.
			case 3:
				finish();
				// 返回登录界面
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				Intent intent = new Intent(TabHostActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			// Checking the third radio button fires the listener, which selects tab3 or newtab3
			// and shows the delete button. The title then gets the offline label and its
			// background is cleared.
			case 4:
				vRadioButton3.setChecked(true);
				TextView title = (TextView) findViewById(R.id.textView_title);
				title.setText("离线模式");
				title.setBackgroundResource(0);
				break;
			// Posted from onCreate, so the check starts only after onCreate returns and the main
			// looper reaches the message.
			case 5:
				// 检测版本
				VersionUpdate vVersionUpdate = new VersionUpdate(TabHostActivity.this, vHandler, 0);
		        vVersionUpdate.startCheck();
				break;
			case 6:
				//隐藏启动画面
				findViewById(R.id.layout_welcome).setVisibility(View.GONE);
				//加载视图和数据
				viewId();
			default:
				break;
			}
		}
	};

	/** 子线程 */
	class RunnableLogin implements Runnable {

		/**
		 * Runs on a worker thread. It URL-encodes the stored user name, sends it with the stored
		 * password as a GET query, and parses the reply as JSON. Only a field S equal to "1"
		 * counts as success; then the fields under "list" go to the DAO and to UserInfo, and code
		 * 1 is sent.
		 */
		@Override
		public void run() {
			try {
				// With no network, code 2 carries the "network not connected" notice, which also
				// closes the dialog.
				if (UniversalMethod.checkNet(TabHostActivity.this)) {
					// 编码用户民
					String userName = URLEncoder.encode(UniversalMethod
							.getUserName(), "UTF-8");
					String password = UniversalMethod.getPassword();
					// 自动登录
					String Url = "http://wx.example/search/api/app/account/Login?userName=" + userName
							+ "&pwd=" + password;
					HttpClients vHttpClients = new HttpClients(
							TabHostActivity.this);
					// The client is shut down right after the single request. A null or empty
					// reply takes the else branch below and sends code 2.
					String result = vHttpClients.doGet(Url);
					vHttpClients.shutDownClient();
					// 登录
					if (!TextUtils.isEmpty(result)) {
						JSONObject vJsonObject = new JSONObject(result);
						// 登陆成功
						if (vJsonObject.getString("S").equals("1")) {
							// 解析数据
							JSONObject vJsonObject2 = vJsonObject
									.getJSONObject("list");
							String UserName = vJsonObject2
									.getString("UserName");
							// The stored password is the one kept locally, not a value from the
							// reply. For TrueName, every "null" substring is removed, so "null"
							// becomes "" and "Annull" becomes "An".
							String PassWord = password;
							String UserId = vJsonObject2.getString("UserId");
							String NickName = vJsonObject2
									.getString("NickName");
							String TrueName = vJsonObject2.getString("TrueName")
									.replace("null", "");
							String Avatar = vJsonObject2.getString("Avatar");
							String RoleTypeId = vJsonObject2.getString(
									"RoleTypeId");
							// 存储数据
							vDaoUser.insertOrUpdate(UserName, PassWord, UserId,
									"233", TrueName, NickName, Avatar);
							// 存储到平台
							UserInfo.setUserName(UserName);
							// UserInfo's static values are what the radio listener checks: a
							// non-null UserInfo user name picks the tabN tags instead of newtabN.
							UserInfo.setPassWord(PassWord);
							UserInfo.setUserId(UserId);
							UserInfo.setNickName(NickName);
							UserInfo.setAvatar(Avatar);
							UserInfo.setRoleTypeId(RoleTypeId);
							// 初始化
							vHandler.sendEmptyMessage(1);
						} else {
							// 用户名密码存在错误
							Message vMessage = new Message();
							// A reply whose S is not "1" sends code 3, which finishes this screen
							// and opens the login screen.
							vMessage.what = 3;
							vMessage.obj = vJsonObject.get("msg").toString();
							vHandler.sendMessage(vMessage);

						}
					} else {
						// 当前用户名或密码可能错误,请重试
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "登录失败,请重试";
						// 显示登录失败消息
						vHandler.sendMessage(vMessage);
					}

				} else {
					// 网络未连接
					Message message = new Message();
					message.what = 2;
					message.obj = "网络未连接";
					vHandler.sendMessage(message);
				}
			} catch (Exception e) {
				// Any exception, such as a missing JSON key or a request failure, ends in the same
				// generic failure notice through code 2.
				e.printStackTrace();
				// 返回数据有误,提示登录失败
				Message vMessage = new Message();
				vMessage.what = 2;
				vMessage.obj = "登录失败,请重试";
				vHandler.sendMessage(vMessage);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.activity_tabhost);
		//启动对话框
		vDialog = new ProgressDialog(TabHostActivity.this);
		// 设置启动画面
		Timer timer = new Timer();
		// The TimerTask runs on the timer's own thread after 3000 ms, so it only posts code 6 and
		// leaves the view changes to the handler.
		timer.schedule(new TimerTask() {
			public void run() {
				// 隐藏启动画面
				Message message = new Message();
				message.what = 6;
				vHandler.sendMessage(message);
			}
		}, 3000);

		// The DAO is created here for the login thread. On first launch the preference startOn/APP
		// is null, so preferences and app data are wiped and the key is set to "1" so later
		// launches skip the wipe.
		vDaoUser = new DaoUser(this);
		// 获取用户名密码
		vSharedPreferencesDispose = new SharedPreferencesDispose(this);
		// 首次安装应用删除所有数据
		if (vSharedPreferencesDispose.getLoginData("startOn", "APP") == null) {
			// 清楚配置信息
			DataCleanManager.cleanSharedPreference(this);
			// 清楚应用数据
			DataCleanManager.cleanAllData(this);
			// 配置启动信息，表示已经启动过
			vSharedPreferencesDispose.setLoginData("startOn", "APP", "1");
		}
		//检测版本消息
		Message message = new Message();
		message.what = 5;
		vHandler.sendMessage(message);
	}

	/** 加载信息和视图 */
	private void viewId() {
		// With a network connection and a saved user name, the dialog is shown and login runs on a
		// thread whose code 1 later builds the tabs. Every other case builds the tabs right away.
		if (UniversalMethod.checkNet(TabHostActivity.this)) {
			if (UniversalMethod.getUserName() != null) {
				// 显示加载
				vDialog.show();
				// 自动登录
				Thread vThread = new Thread(new RunnableLogin());
				vThread.start();
			} else {
				// 初始化
				initTabHost(savedInstanceState);
			}
		} else {
			// 初始化
			initTabHost(savedInstanceState);
		}
		LinearLayoutID = R.id.layout;
		// Message 4, which initTabHost queues with a zero delay, is still handled after viewId
		// returns, so the listener it triggers finds button_delete already set.
		button_delete = (Button) findViewById(R.id.button_delete);
	}

	@Override
	protected void onResume() {
		// Starts the push and analytics page counters on every resume, matching the calls in
		// onPause.
		JPushInterface.onResume(this);
		// 友盟计数
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);

		// 判断SD卡是否存在
		FileUtils vFileUtils = new FileUtils();
		// On every resume, creates the video and image folders if they are missing. Without an SD
		// card, a notice is shown in the view identified by LinearLayoutID.
		if (FileUtils.isSDCardExist()) {
			// 创建文件夹
			String vFileVideos = ConectURL.fileVideos();
			String vFileImages = ConectURL.fileImages;
			if (!vFileUtils.isFolderExist(vFileVideos)) {
				FileUtils.creatSDDir(vFileVideos);
			}
			if (!vFileUtils.isFolderExist(vFileImages)) {
				FileUtils.creatSDDir(vFileImages);
			}
		} else {
			//显示SD卡异常,不能下载数据
			UniversalMethod.showNotify(TabHostActivity.this, LinearLayoutID, Toast.LENGTH_SHORT,
					"SD卡异常");
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		// 友盟计数
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		// Applies a transition only if AnimCommon.set stored one, then clears it so it is used
		// once.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

	/**
	 * Adds eight tabs in pairs, at indices 0 to 7. tabN opens the section normally and newtabN
	 * opens the same activity with FLAG_ACTIVITY_CLEAR_TOP, so tab1 is index 0.
	 */
	private void initTabHost(Bundle savedInstanceState) {

		// 获得TabHost
		vTabHost = getTabHost();
		// 获得RadioGroup
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// 导航按钮
		final RadioButton vRadioButton1, vRadioButton2, vRadioButton4;

		vRadioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		vRadioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		// Kept in a field because handler case 4 checks it; the other buttons are final locals
		// captured by the listener.
		vRadioButton3 = (RadioButton) findViewById(R.id.radio_button3);
		vRadioButton4 = (RadioButton) findViewById(R.id.radio_button4);
		TabHost.TabSpec vTabSpec, vTabSpec1, vTabSpec2, vTabSpec3, vTabSpec4, vTabSpec5, vTabSpec6, vTabSpec7;

		// 课程选择窗口
		Intent mIntent = new Intent().setClass(this, CourseActivity.class);
		vTabSpec = vTabHost.newTabSpec("tab1").setIndicator("tab1")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec);
		mIntent = new Intent().setClass(this, CourseActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		vTabSpec1 = vTabHost.newTabSpec("newtab1").setIndicator("newtab1")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec1);
		// 问答选择窗口
		mIntent = new Intent().setClass(this, QuestionActivity.class);
		vTabSpec2 = vTabHost.newTabSpec("tab2").setIndicator("tab2")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec2);

		mIntent = new Intent().setClass(this, QuestionActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		vTabSpec3 = vTabHost.newTabSpec("newtab2").setIndicator("newtab2")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec3);

		// 缓存选择窗口
		mIntent = new Intent().setClass(this, CourseDataDownloadActivity.class);
		vTabSpec4 = vTabHost.newTabSpec("tab3").setIndicator("tab3")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec4);

		mIntent = new Intent().setClass(this, CourseDataDownloadActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		vTabSpec5 = vTabHost.newTabSpec("newtab3").setIndicator("newtab3")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec5);
		// 设置选择窗口
		mIntent = new Intent().setClass(this, OtherActivity.class);
		vTabSpec6 = vTabHost.newTabSpec("tab4").setIndicator("tab4")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec6);

		mIntent = new Intent().setClass(this, OtherActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		vTabSpec7 = vTabHost.newTabSpec("newtab4").setIndicator("newtab4")
				.setContent(mIntent);
		vTabHost.addTab(vTabSpec7);

		// Online, or offline with no saved user, the first tab is shown. Offline with a saved
		// user, code 4 is posted so offline mode is entered on the main thread.
		if (UniversalMethod.checkNet(this)) {
			// 网络存在，默认选择第一项
			vTabHost.setCurrentTab(0);
		} else {
			if (UniversalMethod.getUserName() != null) {
				// 如果网络不存在，默认选择缓存项
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 4;
						vHandler.sendMessage(message);
					}
				}, 0);

			} else {
				// 登陆取消显示页面
				vTabHost.setCurrentTab(0);
			}
		}

		// 按钮监听器
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Buttons 1, 2 and 4 share the same offline check. With a saved user name
						// they show a notice and move the check to button 3; that fires this
						// listener again with radio_button3 and leads to the download tab. Without
						// one, they show the notice and then go on to switch tabs as usual.
						switch (checkedId) {
						case R.id.radio_button1:
							// 如果为离线模式则提示
							if (!UniversalMethod.checkNet(TabHostActivity.this)) {
								// 存在登录
								if (UniversalMethod.getUserName() != null) {
									Message message = new Message();
									message.what = 2;
									message.obj = "当前为离线模式,使用该功能请联网";
									vHandler.sendMessage(message);
									vRadioButton1.setChecked(false);
									vRadioButton3.setChecked(true);
									break;
								} else {
									Message message = new Message();
									message.what = 2;
									message.obj = "网络未连接";
									vHandler.sendMessage(message);
								}
							}
							// 存在登录
							if (UserInfo.getUserName() != null) {
								vTabHost.setCurrentTabByTag("tab1");
							} else {
								vTabHost.setCurrentTabByTag("newtab1");
							}
							button_delete.setVisibility(View.GONE);
							break;
						case R.id.radio_button2:
							// 如果为离线模式则提示
							if (!UniversalMethod.checkNet(TabHostActivity.this)) {
								// 存在登录
								if (UniversalMethod.getUserName() != null) {
									Message message = new Message();
									message.what = 2;
									message.obj = "当前为离线模式,使用该功能请联网";
									vHandler.sendMessage(message);
									vRadioButton2.setChecked(false);
									vRadioButton3.setChecked(true);
									break;
								} else {
									Message message = new Message();
									message.what = 2;
									message.obj = "网络未连接";
									vHandler.sendMessage(message);
								}
							}
							// 存在登录
							if (UserInfo.getUserName() != null) {
								// Button 2 has no newtab fallback: without a logged-in user it
								// shows a login dialog and the current tab stays.
								vTabHost.setCurrentTabByTag("tab2");
							} else {
								// 提示登陆,如果没登陆的话
								UniversalMethod.showLogingDialog(TabHostActivity.this);
							}
							button_delete.setVisibility(View.GONE);
							break;
						case R.id.radio_button3:
							// 存在登录
							if (UserInfo.getUserName() != null) {
								vTabHost.setCurrentTabByTag("tab3");
							} else {
								vTabHost.setCurrentTabByTag("newtab3");
							}
							// Only the download tab shows the delete button; every other branch
							// hides it.
							button_delete.setVisibility(View.VISIBLE);
							break;
						case R.id.radio_button4:

							// 判断是否联网
							if (!UniversalMethod.checkNet(TabHostActivity.this)) {
								// 存在登录
								if (UniversalMethod.getUserName() != null) {
									Message message = new Message();
									message.what = 2;
									message.obj = "当前为离线模式,使用该功能请联网";
									vHandler.sendMessage(message);
									vRadioButton4.setChecked(false);
									vRadioButton3.setChecked(true);
									break;
								} else {
									Message message = new Message();
									message.what = 2;
									message.obj = "网络未连接";
									vHandler.sendMessage(message);
								}
							}
							// 存在登录
							if (UserInfo.getUserName() != null) {
								vTabHost.setCurrentTabByTag("tab4");
							} else {
								vTabHost.setCurrentTabByTag("newtab4");
							}
							button_delete.setVisibility(View.GONE);
							break;
						}
					}
				});
	}

	public static Button getButton_delete() {
		return button_delete;
	}

	public static void setButton_delete(Button button_delete) {
		TabHostActivity.button_delete = button_delete;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles only the first back-press event without repeats. mkeyTime starts at 0, so the
		// first press always shows the toast; for example, a toast at 10000 ms and a press at
		// 11500 ms (gap 1500) exits, while a press at 12500 ms (gap 2500) shows the toast again.
		boolean flag = false;
		// 连续点击退出时间
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				UniversalMethod.toastShow("再按一次退出程序");
				mkeyTime = System.currentTimeMillis();
			} else {
				finish();
				// 退出切换动画
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				// 退出程序
				System.exit(0);
				// 退出下载服务
				Intent i = new Intent(this, DownloadService.class);
				stopService(i);
			}
			flag = true;
		} else {
			// Every other key event goes to the default dispatch, and its result is returned.
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
