package org.zaltelio.networkschool;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zaltelio.download.util.DownloadMovieItem;

/**
 * The application object (named in the manifest). It holds the download queue that
 * DownloadService works through and the download list shows, and the item a list row last asked
 * the service to start, stop or delete.
 */
public class MainApplication extends Application {

	private static MainApplication instance;
	/** 下载队列; the list screen removes rows on the main thread while the service reads it */
	private final List<DownloadMovieItem> downloadItems = new CopyOnWriteArrayList<DownloadMovieItem>();
	/** 将要开始、暂停或删除的下载项 */
	private DownloadMovieItem stopOrStartDownloadMovieItem;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public List<DownloadMovieItem> getDownloadItems() {
		return downloadItems;
	}

	public DownloadMovieItem getStopOrStartDownloadMovieItem() {
		return stopOrStartDownloadMovieItem;
	}

	public void setStopOrStartDownloadMovieItem(DownloadMovieItem stopOrStartDownloadMovieItem) {
		this.stopOrStartDownloadMovieItem = stopOrStartDownloadMovieItem;
	}
}
