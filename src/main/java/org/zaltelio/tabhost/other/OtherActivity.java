/*
 * Settings screen that shows the signed-in user's profile or a login prompt and sends each row to
 * another screen, a dialog or an action. ViewId wires every click listener and refreshes the user
 * block from UserInfo and the user table. It runs again after logout, so the screen switches to
 * the logged-out look in place. Rows that need the network check the connection first and report
 * failure through vHandlerv, the same handler given to the version check.
 */
package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.zaltelio.dao.DaoUser;
import org.zaltelio.download.util.DownloadService;
import org.zaltelio.login.AnimCommon;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.util.PhotoDispose;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.util.VersionUpdate;

/**
 * @Description:设置界面
 *
 */
public class OtherActivity extends Activity implements View.OnClickListener {

	Button buttonExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		View view = getLayoutInflater().inflate(R.layout.activity_other, null,
				false);
		setContentView(view);
		UniversalMethod.animate(view, 500);
		ViewId();
	}

	private void ViewId() {
		findViewById(R.id.otherAct_msg).setOnClickListener(this);
		findViewById(R.id.otherAct_setAddress).setOnClickListener(this);
		findViewById(R.id.otherAct_clearData).setOnClickListener(this);
		findViewById(R.id.otherAct_update).setOnClickListener(this);
		findViewById(R.id.otherAct_ask).setOnClickListener(this);
		findViewById(R.id.otherAct_about).setOnClickListener(this);
		findViewById(R.id.otherAct_feedback).setOnClickListener(this);
		findViewById(R.id.otherAct_playrecorded).setOnClickListener(this);
		buttonExit = (Button) findViewById(R.id.otherAct_button_exit);
		buttonExit.setOnClickListener(this);
		TextView textViewNickName = (TextView) findViewById(R.id.otherAct_textView_nickName);
		TextView textViewUserName = (TextView) findViewById(R.id.otherAct_textView_userName);
		ImageView imageViewHeadPortrait = (ImageView) findViewById(R.id.otherAct_imageView_headPortrait);
		// A non-null name in UserInfo means a user is logged in; profile labels are filled only
		// when the user table returns a row for that name.
		if (UserInfo.getUserName() != null) {
			DaoUser vDaoUser = new DaoUser(this);
			HashMap<String, Object> vHashMap = vDaoUser
					.queryUserDataByName(UserInfo.getUserName());
			// An empty map leaves the labels with their layout values, while the button still
			// changes to logout.
			if (vHashMap.size() != 0) {
				textViewUserName.setVisibility(View.VISIBLE);
				textViewNickName.setText(vHashMap.get("NickName").toString());
				textViewUserName.setText("账号："
						+ vHashMap.get("UserName").toString());
				new PhotoDispose(this, vHashMap.get("Avatar").toString(),
						imageViewHeadPortrait);
			}
			buttonExit.setText("注销");
			// 清空试卷列表
			SharedPreferencesDispose vPreferencesDispose = new SharedPreferencesDispose(
					this);
			// Entering while logged in clears the saved exam list stored under "questionexam".
			vPreferencesDispose.remove("questionexam", "questionexam");
			// Tapping the user block leads to login only when logged out, so the listener is
			// removed here.
			findViewById(R.id.latyou_user_msg).setOnClickListener(null);
		} else {
			textViewNickName.setText("请登陆");
			findViewById(R.id.latyou_user_msg).setOnClickListener(this);
			textViewUserName.setVisibility(View.INVISIBLE);
			buttonExit.setText("登录");
			// Sets both the background and the image to the register picture, which replaces any
			// avatar shown before logout.
			imageViewHeadPortrait.setBackgroundResource(R.drawable.register_image);  
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.register_image); 
            imageViewHeadPortrait.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.latyou_user_msg:
			// This screen is finished before login starts, so it is not left on the back stack in
			// its logged-out state.
			finish();
			AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.otherAct_setAddress:
			if (UserInfo.getUserName() != null) {
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				startActivity(new Intent(this, PathSettingActivity.class));
			} else {
				UniversalMethod.showLogingDialog(this);
			}
			break;
		case R.id.otherAct_playrecorded:
			AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
			startActivity(new Intent(this, PlayRecordedActivity.class));
			break;
		case R.id.otherAct_update:
			// When offline, the handler gets what=1 with a text, which shows the same kind of
			// notice as other failures sent to vHandlerv.
			if (UniversalMethod.checkNet(this)) {
				VersionUpdate vVersionUpdate = new VersionUpdate(this, vHandlerv,
						1);
				vVersionUpdate.startCheck();
			} else {
				Message message = new Message();
				message.what = 1;
				message.obj = "网络未连接";
				vHandlerv.sendMessage(message);
			}
			break;
		case R.id.otherAct_ask:
			AnimCommon.set(R.anim.push_up_in, R.anim.push_up_out);
			startActivity(new Intent(this, AskActivity.class));
			break;
		case R.id.otherAct_msg:
			AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
			startActivity(new Intent(this, PushInformationActivity.class));
			break;
		case R.id.otherAct_feedback:
			if (UniversalMethod.checkNet(this)) {
				// Feedback needs both network and login. The network is checked first, so an
				// offline user sees the network notice even when logged out.
				if (UserInfo.getUserName() != null) {
					AnimCommon.set(R.anim.push_up_in, R.anim.push_up_out);
					startActivity(new Intent(this, FeedBackActivity.class));
				} else {
					UniversalMethod.showLogingDialog(this);
				}
			} else {
				Message message = new Message();
				message.what = 1;
				message.obj = "网络未连接";
				vHandlerv.sendMessage(message);
			}
			break;
		case R.id.otherAct_clearData:
			UniversalMethod.showCleanDataDialog(this);
			break;
		case R.id.otherAct_about:
			UniversalMethod.showPromptDialog(this, "关于我们",
					getString(R.string.about));
			break;
		case R.id.otherAct_button_exit:
			// Logout removes the saved name and password and resets UserInfo. It then reruns
			// ViewId so this screen shows the logged-out state, and finally starts DownloadService
			// with servicetype 11.
			if (UserInfo.getUserName() != null) {
				SharedPreferencesDispose vPreferencesDispose = new SharedPreferencesDispose(
						this);
				vPreferencesDispose.remove("UserInfo", "UserName");
				vPreferencesDispose.remove("UserInfo", "PassWord");
				buttonExit.setText("登录");
				UserInfo.UserInfoRemove();
				ViewId();
				Intent i = new Intent(this, DownloadService.class);
				i.putExtra("servicetype", 11);
				startService(i);
			} else {
				finish();
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		}
	}

	Handler vHandlerv = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only what=1 is handled, and toString is called on msg.obj, so senders must attach a
			// non-null object. The notice appears in the tab host's layout.
			case 1:
				UniversalMethod.showNotify(OtherActivity.this,
						TabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT,
						msg.obj.toString());
				break;
			}
		};
	};
}
