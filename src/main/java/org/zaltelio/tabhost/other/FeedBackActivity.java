/*
 * Takes a feedback message from the signed-in user. When the message is non-empty, it shows a
 * progress dialog, runs a background task and then shows a thank-you notice and closes the dialog.
 * The user name from UniversalMethod is shown at start, and both the back button and the back key
 * finish with a slide-down transition.
 */
package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.zaltelio.networkschool.R;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;

/**
 * @Description:反馈界面
 *
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
	ProgressDialog vDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_feedback);
		// Created once here so the click handler and the task's onPostExecute show and cancel the
		// same dialog.
		vDialog = new ProgressDialog(this);
		TextView nickName = (TextView) findViewById(R.id.feedBackAct_textView_nickName);
		nickName.setText(UniversalMethod.getUserName());
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.feedBackAct_button_yes).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.feedBackAct_button_yes:
			String deviceInfo = "型号:" + android.os.Build.MODEL + "  版本:"
					 + android.os.Build.VERSION.RELEASE;
			System.out.println(deviceInfo);
			EditText vEditText = (EditText) findViewById(R.id.feedBackAct_editText_msg);
			String msg = vEditText.getText().toString();
			// Empty input shows a prompt in R.id.layout instead of starting the task.
			if (!TextUtils.isEmpty(msg)) {
				// The dialog is shown before execute so it stays visible while the background step
				// runs; onPostExecute cancels it.
				vDialog.show();
				new GetDataTask().execute();
			} else {
				UniversalMethod.showNotify(this, R.id.layout, Toast.LENGTH_SHORT,
						"请留下您宝贵的意见");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	// 异步任务更新
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Runs off the UI thread, so the sleep keeps the dialog up for about one second
				// before onPostExecute.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the UI thread, so it can show the notice and cancel the dialog
			// here.
			UniversalMethod.showNotify(FeedBackActivity.this, R.id.layout, Toast.LENGTH_SHORT,
					"感谢您的反馈");
			vDialog.cancel();
			super.onPostExecute(result);
		}
	}
}
