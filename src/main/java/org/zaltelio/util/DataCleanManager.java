package org.zaltelio.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wipes the app's own data: its preferences, databases, files and caches.
 */
public class DataCleanManager {

	/** Preference files that "clear cached data" keeps: the stored login, the first-run flag and the download folder. */
	private static final List<String> KEPT_PREFERENCES = Arrays.asList("UserInfo", "startOn",
			ConectURL.PF_DOWNLOAD_PATH);

	/** Clears every SharedPreferences file of the app. */
	public static void cleanSharedPreference(Context context) {
		cleanPreferences(context, new ArrayList<String>());
	}

	/** Clears all of the app's data: preferences, the rows of its databases, its files and caches. */
	public static void cleanAllData(Context context) {
		cleanSharedPreference(context);
		cleanDatabases(context);
		deleteChildren(context.getFilesDir());
		deleteChildren(context.getCacheDir());
	}

	/**
	 * Clears the cached data: the cache folder, the image cache on the external storage and the
	 * cached server replies in the preferences. The login, the first-run flag and the download
	 * folder stay.
	 */
	public static void cleanCacheData(Context context) {
		deleteChildren(context.getCacheDir());
		deleteChildren(new File(ConectURL.fileImages));
		cleanPreferences(context, KEPT_PREFERENCES);
	}

	private static void cleanPreferences(Context context, List<String> kept) {
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (!name.endsWith(".xml")) {
				continue;
			}
			name = name.substring(0, name.length() - 4);
			if (kept.contains(name)) {
				continue;
			}
			// Clearing through the API also empties the copy the process holds in memory.
			context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
			file.delete();
		}
	}

	/**
	 * Deletes the rows of every table of the app's databases. The tables stay, so database
	 * objects that are already open keep working.
	 */
	private static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) {
				continue;
			}
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
						SQLiteDatabase.OPEN_READWRITE);
				List<String> tables = new ArrayList<String>();
				Cursor cursor = db.rawQuery(
						"select name from sqlite_master where type='table' and name not like 'sqlite_%' and name<>'android_metadata'",
						null);
				while (cursor.moveToNext()) {
					tables.add(cursor.getString(0));
				}
				cursor.close();
				for (String table : tables) {
					db.delete("\"" + table + "\"", null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteChildren(file);
			}
			file.delete();
		}
	}
}
