package org.zaltelio.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Files and folders on the external storage (SD card), and its free and total space.
 */
public class FileUtils {

	public FileUtils() {
	}

	/** Whether the folder (or file) at path exists. */
	public boolean isFolderExist(String path) {
		return path != null && new File(path).exists();
	}

	/** Whether the external storage is mounted and writable. */
	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Creates the folder at path with its parents. */
	public static File creatSDDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	/** Free bytes on the external storage; 0 when there is none. */
	public static long getAvailableExternalMemorySize() {
		if (!isSDCardExist()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** Size in bytes of the external storage; 0 when there is none. */
	public static long getTotalExternalMemorySize() {
		if (!isSDCardExist()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
}
