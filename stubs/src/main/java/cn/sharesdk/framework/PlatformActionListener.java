// Stand-in for the ShareSDK library (cn.sharesdk.framework), written for this app with only the
// members the app calls: what a platform tells of an action's end.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
