// Stand-in for the JPush library (cn.jpush.android.api), written for this app with only the members
// the app calls. It connects to no push service and delivers no push.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private JPushInterface() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
