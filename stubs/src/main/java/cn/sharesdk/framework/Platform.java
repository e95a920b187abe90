// Stand-in for the ShareSDK library (cn.sharesdk.framework), written for this app with only the
// members the app calls. A sign-in stand-in: it is never signed in and refuses every sign-in.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {

	/** The action of fetching the signed-in user's details. */
	public static final int ACTION_USER_INFOR = 8;

	private PlatformActionListener mListener;
	private PlatformDb mDb;

	protected Platform(Context context) {
	}

	public abstract String getName();

	/** False: the stand-in holds no sign-in. */
	public boolean isValid() {
		return false;
	}

	public PlatformDb getDb() {
		if (mDb == null) {
			mDb = new PlatformDb(getName());
		}
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Whether to sign in through the platform's own app; there is none here, so it changes nothing. */
	public void SSOSetting(boolean disable) {
	}

	/** Refuses: the listener is told of an error, as no sign-in service is behind this stand-in. */
	public void showUser(String account) {
		if (mListener != null) {
			mListener.onError(this, ACTION_USER_INFOR,
					new Throwable(getName() + " sign-in is not available in this build"));
		}
	}
}
