/*
 * Displays one push message taken from the intent extras, or a placeholder text when no message
 * was passed. onCreate binds the three text views and fills them once. onClick handles only the
 * back button, which closes the screen with a slide animation.
 */
package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.zaltelio.networkschool.R;

/**
 * 推送消息: shows the push message handed over in the extras "title", "content" and "date";
 * opened from the settings without one, it says that there is none.
 */
public class PushInformationActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		findViewById(R.id.button_back).setOnClickListener(this);
		TextView textViewTitle = (TextView) findViewById(R.id.notificationBarAct_textView_title);
		TextView textViewContent = (TextView) findViewById(R.id.notificationBarAct_textView_content);
		TextView textViewDate = (TextView) findViewById(R.id.notificationBarAct_textView_date);
		Intent vIntent = getIntent();
		String content = vIntent.getStringExtra("content");
		// Only the content extra decides the branch, so with empty or missing content the title
		// and date stay blank even when those extras are set.
		if (TextUtils.isEmpty(content)) {
			textViewContent.setText("暂无推送消息");
		} else {
			textViewTitle.setText(vIntent.getStringExtra("title"));
			textViewContent.setText(content);
			textViewDate.setText(vIntent.getStringExtra("date"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			// Called right after finish() so that this slide animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		}
	}
}
