package org.zaltelio.download.util;

import java.io.Serializable;

/**
 * One download of the queue. States: 4 asked for (new, retry or pause requested), 12 waiting,
 * 3 downloading, 2 paused, 5 failed (retry), 6 finished. Progress counts bytes; the service's
 * worker thread updates it while the list screen reads it.
 */
public class DownloadMovieItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 下载地址 */
	private String downloadUrl;
	/** 文件名, e.g. "第一讲.mp4" */
	private String movieName;
	/** 保存路径 (folder and file name) */
	private String filePath;
	private volatile int downloadState;
	/** 文件总大小 (bytes) */
	private volatile int progressCount;
	/** 已下载大小 (bytes) */
	private volatile int currentProgress;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(int progressCount) {
		this.progressCount = progressCount;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}

	/** 百分比, e.g. "45%"; "0%" while the size is not known */
	public String getPercentage() {
		int count = progressCount;
		if (count <= 0) {
			return "0%";
		}
		return (int) ((long) currentProgress * 100 / count) + "%";
	}
}
