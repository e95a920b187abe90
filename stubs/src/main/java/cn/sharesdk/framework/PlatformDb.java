// Stand-in for the ShareSDK library (cn.sharesdk.framework), written for this app with only the
// members the app calls: a platform's stored sign-in. The stand-in never signs in, so it holds none.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String mPlatformName;

	PlatformDb(String platformName) {
		mPlatformName = platformName;
	}

	/** Null: no user has signed in. */
	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public long getExpiresIn() {
		return 0;
	}

	public long getExpiresTime() {
		return 0;
	}

	public String getPlatformNname() {
		return mPlatformName;
	}

	public int getPlatformVersion() {
		return 0;
	}
}
