package org.zaltelio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single strings in the app's SharedPreferences: the stored login ("UserInfo")
 * and the JSON replies that screens keep as caches. Each value sits in the file prefName under key.
 */
public class SharedPreferencesDispose {

	private Context mContext;

	public SharedPreferencesDispose(Context context) {
		mContext = context;
	}

	/** The stored value, or null when there is none. */
	public String getLoginData(String prefName, String key) {
		SharedPreferences preferences = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	public void setLoginData(String prefName, String key, String value) {
		SharedPreferences preferences = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}

	public void remove(String prefName, String key) {
		SharedPreferences preferences = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		preferences.edit().remove(key).commit();
	}
}
