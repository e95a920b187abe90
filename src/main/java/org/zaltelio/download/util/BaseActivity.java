package org.zaltelio.download.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.zaltelio.networkschool.MainApplication;

/**
 * Base of the screens that queue or show downloads: it keeps the screen's context and the
 * application object that holds the download queue, and builds the Intent for DownloadService.
 */
public class BaseActivity extends Activity {

	private Context mContext;
	private MainApplication myApp;

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/** 初始化: takes the application object that holds the download queue */
	public void initView() {
		myApp = (MainApplication) getApplicationContext();
	}

	public MainApplication getMyApp() {
		return myApp;
	}

	/** An Intent for DownloadService; the caller puts "servicetype" and starts it. */
	public Intent getServerIntent() {
		return new Intent(this, DownloadService.class);
	}
}
