package org.zaltelio.tabhost.download;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import org.zaltelio.course.data.CourseDataActivity;
import org.zaltelio.networkschool.R;

/**
 * Host of a class's chapter list: a title bar with the class name and a back button over a
 * TabHost whose one tab is CourseDataActivity, started with this screen's extras (arrayList,
 * classId, className, STYLE). The hosted screen reaches the title and the notice layout through
 * the statics below.
 */
public class CourseDataTabHostActivity extends TabActivity implements View.OnClickListener {
	/** 提示消息的父布局ID */
	public static int LinearLayoutID = 0;
	private static TextView textView_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_data_tabhost);
		LinearLayoutID = R.id.layout;
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText(getIntent().getStringExtra("className"));
		findViewById(R.id.button_back).setOnClickListener(this);
		TabHost vTabHost = getTabHost();
		Intent mIntent = new Intent().setClass(this, CourseDataActivity.class);
		if (getIntent().getExtras() != null) {
			mIntent.putExtras(getIntent().getExtras());
		}
		vTabHost.addTab(vTabHost.newTabSpec("course").setIndicator("course")
				.setContent(mIntent));
		vTabHost.setCurrentTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		}
	}

	public static TextView getTextView_title() {
		return textView_title;
	}

	/** This host shows no delete button: null, so the download screen takes the main tab host's. */
	public static Button getButton_delete() {
		return null;
	}
}
