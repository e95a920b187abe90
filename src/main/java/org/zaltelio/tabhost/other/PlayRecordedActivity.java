/*
 * Lists the user's locally stored play records, newest first, and lets the user delete them.
 * onResume rebuilds the list from DaoPlayRecorde each time the screen comes back. The delete
 * button opens a confirmation dialog that is given vHandlerv. Message 1 deletes the records, shows
 * a progress dialog and schedules message 2 two seconds later, which reloads the list and closes
 * the dialog.
 */
package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zaltelio.dao.DaoPlayRecorde;
import org.zaltelio.networkschool.R;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.zaltelio.view.TitledListView;

/**
 * @Description:我的播放记录
 *
 */
public class PlayRecordedActivity extends Activity implements View.OnClickListener {
	TitledListView vListView;
	DaoPlayRecorde vDaoPlayRecorde;
	ProgressDialog vDialog;
	Button button_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_playrecorded);
		vDialog = new ProgressDialog(this);
		button_delete = (Button) findViewById(R.id.button_delete);
		button_delete.setOnClickListener(this);
		vDaoPlayRecorde = new DaoPlayRecorde(this);
		vListView = (TitledListView) findViewById(R.id.PlayRecordedAct_expandableListView);
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate refreshes the list on every return to this
		// screen.
		getList();// 初始化 ListView
		super.onResume();
	}

	/**
	 * 初始化 ListView
	 */
	public void getList() {
		/**
		 * 获取本地保存的播放记录
		 */
		List<PlayRecordedInfo> mList = vDaoPlayRecorde
				.queryAllListByUserName();
		// 按日期倒序排序
		Collections.sort(mList, new Comparator<PlayRecordedInfo>() {
			public int compare(PlayRecordedInfo lhs, PlayRecordedInfo rhs) {
				Date date1 = stringToDate(lhs.getVideoDate());
				Date date2 = stringToDate(rhs.getVideoDate());
				// Comparing date2 to date1 reverses the natural order, so a later day sorts before
				// an earlier one.
				return date2.compareTo(date1);
			}
		});
		PlayRecordedAdapter adapter = new PlayRecordedAdapter(this, mList);

		vListView.setAdapter(adapter);
		vListView.setOnScrollListener(adapter);
		// Hides the delete button when the list is empty, since there is nothing to delete.
		if(mList.size() <=0){
			button_delete.setVisibility(View.GONE);
		}else{
			button_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 将字符串转为时间类型
	 * 
	 * @param dateStr 格式为 yyyy/MM/dd 的日期字符串
	 */
	public static Date stringToDate(String dateStr) {
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// Parsing with a ParsePosition reads only the leading yyyy/MM/dd part, and any text after
		// the match is ignored.
		return simpleDateFormat.parse(dateStr, pos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.button_delete:// 删除播放记录
			UniversalMethod.showCleanPlayRecordedDialog(this, vHandlerv);
			break;

		default:
			break;
		}
	}

	Handler vHandlerv = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The records are deleted at once; the two-second wait only delays the reload and
				// keeps the dialog on screen.
				vDaoPlayRecorde.deleteByIdCard();
				vDialog.show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's own thread, so it hands work back to the handler
						// instead of touching views; case 2 then runs on the handler's thread.
						vHandlerv.sendEmptyMessage(2);
					}
				}, 2000);
				break;
			case 2:
				getList();
				vDialog.cancel();
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down is handled, and false is returned afterwards, so the event is
		// not reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}
}
