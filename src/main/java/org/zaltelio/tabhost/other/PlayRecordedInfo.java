package org.zaltelio.tabhost.other;

/**
 * One play record (recorded_table row) as the play history shows it.
 */
public class PlayRecordedInfo {
	/** 视频名称 */
	private String VideName;
	/** 观看时间 (hh:mm:ss) */
	private String VideoTime;
	/** 观看日期 (yyyy/MM/dd) */
	private String VideoDate;
	/** 观看进度 (ms) */
	private String VideoLength;
	/** 本地路径, null for a streamed video */
	private String VidePath;
	private String VideoUrl;
	/** 课程名称 */
	private String ClassName;

	public String getVideName() {
		return VideName;
	}

	public void setVideName(String videName) {
		VideName = videName;
	}

	public String getVideoTime() {
		return VideoTime;
	}

	public void setVideoTime(String videoTime) {
		VideoTime = videoTime;
	}

	public String getVideoDate() {
		return VideoDate;
	}

	public void setVideoDate(String videoDate) {
		VideoDate = videoDate;
	}

	public String getVideoLength() {
		return VideoLength;
	}

	public void setVideoLength(String videoLength) {
		VideoLength = videoLength;
	}

	public String getVidePath() {
		return VidePath;
	}

	public void setVidePath(String videPath) {
		VidePath = videPath;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}
}
