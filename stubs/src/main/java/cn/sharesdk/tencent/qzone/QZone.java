// Stand-in for the ShareSDK QZone platform (cn.sharesdk.tencent.qzone), written for this app with only
// the members the app calls. Like every platform of the stand-in, it refuses to sign in.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "QZone";
	}
}
