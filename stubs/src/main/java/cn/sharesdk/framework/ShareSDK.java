// Stand-in for the ShareSDK library (cn.sharesdk.framework), written for this app with only the
// members the app calls. There is no sign-in service behind it.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	/** Nothing to set up: the stand-in's platforms reach no service. */
	public static void initSDK(Context context) {
	}
}
