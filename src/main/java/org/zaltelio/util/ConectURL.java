package org.zaltelio.util;

import android.os.Environment;

import org.zaltelio.networkschool.MainApplication;

/**
 * The app's folders on the external storage.
 */
public class ConectURL {

	/** SharedPreferences file and key that hold the download folder the user chose. */
	public static final String PF_DOWNLOAD_PATH = "PathSetting";
	public static final String PF_DOWNLOAD_PATH_KEY = "DownloadPath";

	/** Folder of the cached images, with a trailing separator. */
	public static String fileImages = Environment.getExternalStorageDirectory().getPath()
			+ "/networkschool/images/";

	/**
	 * Folder of the downloaded videos, with a trailing separator: the folder chosen in the path
	 * setting (prefs PathSetting/DownloadPath) when one is set, else the app's folder on the
	 * external storage.
	 */
	public static String fileVideos() {
		MainApplication app = MainApplication.getInstance();
		if (app != null) {
			String path = new SharedPreferencesDispose(app).getLoginData(
					PF_DOWNLOAD_PATH, PF_DOWNLOAD_PATH_KEY);
			if (path != null && path.length() > 0) {
				return path.endsWith("/") ? path : path + "/";
			}
		}
		return Environment.getExternalStorageDirectory().getPath() + "/networkschool/videos/";
	}
}
