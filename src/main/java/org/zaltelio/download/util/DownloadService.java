package org.zaltelio.download.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.zaltelio.course.data.CourseDataActivity;
import org.zaltelio.dao.DaoVideo;
import org.zaltelio.networkschool.MainApplication;
import org.zaltelio.util.ConectURL;
import org.zaltelio.util.FileEnDecryptManager;
import org.zaltelio.util.UniversalMethod;

/**
 * Works through the application's download queue, one file at a time, on a worker thread.
 * Intent extra "servicetype": 99 add the DownloadMovieItem in extra "downloadurl"; 10 load the
 * unfinished downloads (video_table, DOWN_CODE "0") of the user; 3 start the item set on the
 * application; 7 pause it when it is downloading, otherwise queue it again (retry); 8 delete it;
 * 11 logout: stop and empty the queue. A finished file is encrypted, marked DOWN_CODE "1" with
 * its size, name, folder and time, and "ReceiverKey" is broadcast.
 */
public class DownloadService extends Service {

	private MainApplication myApp;
	private DaoVideo vDaoVideo;
	/** Runs the end of a download on the main thread, where the queue is changed. */
	private Handler handler = new Handler();
	/** 正在进行的下载, null when idle */
	private DownloadThread running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myApp = (MainApplication) getApplicationContext();
		vDaoVideo = new DaoVideo(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int type = intent == null ? 0 : intent.getIntExtra("servicetype", 0);
		DownloadMovieItem item;
		switch (type) {
		case 99:// 添加
			loadQueue();
			item = (DownloadMovieItem) intent.getSerializableExtra("downloadurl");
			if (item != null && find(item.getDownloadUrl()) == null) {
				item.setFilePath(ConectURL.fileVideos() + item.getMovieName());
				item.setDownloadState(12);
				myApp.getDownloadItems().add(item);
			}
			break;
		case 10:// 加载未完成的下载
			loadQueue();
			break;
		case 3:// 开始
			item = myItem();
			if (item != null && !isRunning(item)) {
				item.setDownloadState(12);
			}
			break;
		case 7:// 暂停, 或重试
			item = myItem();
			if (item != null) {
				if (isRunning(item)) {
					item.setDownloadState(4);
					running.cancelled = true;
				} else {
					item.setDownloadState(12);
				}
			}
			break;
		case 8:// 删除
			item = myItem();
			if (item != null) {
				myApp.getDownloadItems().remove(item);
				if (isRunning(item)) {
					// the file goes when the worker has let go of it
					running.deleted = true;
					running.cancelled = true;
				} else {
					new File(item.getFilePath()).delete();
				}
				vDaoVideo.delete(item.getDownloadUrl(), UniversalMethod.getUserName());
				sendBroadcast(new Intent(CourseDataActivity.ReceiverKey));
			}
			break;
		case 11:// 注销
			if (running != null) {
				running.cancelled = true;
			}
			myApp.getDownloadItems().clear();
			break;
		}
		startNext();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (running != null) {
			running.cancelled = true;
		}
		super.onDestroy();
	}

	/** Adds the user's unfinished downloads that are not queued yet, as waiting. */
	private void loadQueue() {
		String user = UniversalMethod.getUserName();
		if (user == null) {
			return;
		}
		ArrayList<HashMap<String, Object>> rows = vDaoVideo.queryDownListByUserName(user, "0");
		for (HashMap<String, Object> row : rows) {
			String url = String.valueOf(row.get("VideoUrl"));
			if (find(url) == null) {
				DownloadMovieItem d = new DownloadMovieItem();
				d.setDownloadUrl(url);
				d.setMovieName(row.get("MyClassName") + ".mp4");
				d.setFilePath(ConectURL.fileVideos() + d.getMovieName());
				File part = new File(d.getFilePath());
				d.setCurrentProgress(part.exists() ? (int) part.length() : 0);
				d.setDownloadState(12);
				myApp.getDownloadItems().add(d);
			}
		}
	}

	/** The queued item that a list row handed over (found again by its url). */
	private DownloadMovieItem myItem() {
		DownloadMovieItem d = myApp.getStopOrStartDownloadMovieItem();
		if (d == null) {
			return null;
		}
		DownloadMovieItem queued = find(d.getDownloadUrl());
		return queued != null ? queued : d;
	}

	private DownloadMovieItem find(String url) {
		for (DownloadMovieItem d : myApp.getDownloadItems()) {
			if (d.getDownloadUrl() != null && d.getDownloadUrl().equals(url)) {
				return d;
			}
		}
		return null;
	}

	private boolean isRunning(DownloadMovieItem item) {
		return running != null && running.item == item;
	}

	/** Starts the first waiting item when nothing is downloading. */
	private void startNext() {
		if (running != null) {
			return;
		}
		List<DownloadMovieItem> items = myApp.getDownloadItems();
		for (DownloadMovieItem d : items) {
			if (d.getDownloadState() == 12) {
				d.setDownloadState(3);
				running = new DownloadThread(d);
				running.start();
				return;
			}
		}
	}

	/** Main thread: what a worker found when it stopped. */
	private void downloadEnd(DownloadThread t, boolean finished, int size) {
		if (running == t) {
			running = null;
		}
		DownloadMovieItem d = t.item;
		if (t.deleted) {
			new File(d.getFilePath()).delete();
		} else if (finished) {
			File file = new File(d.getFilePath());
			String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
			vDaoVideo.update(String.valueOf(size), file.getName(), file.getParent() + "/",
					time, d.getDownloadUrl(), "1");
			d.setDownloadState(6);
			myApp.getDownloadItems().remove(d);
			sendBroadcast(new Intent(CourseDataActivity.ReceiverKey));
		} else if (t.cancelled) {
			if (d.getDownloadState() == 4) {
				d.setDownloadState(2);// 已暂停
			}
		} else {
			d.setDownloadState(5);// 失败, 可重试
		}
		startNext();
	}

	/**
	 * Downloads one item into its file, resuming after the bytes already there (Range), and
	 * encrypts the file when it is complete.
	 */
	class DownloadThread extends Thread {
		final DownloadMovieItem item;
		volatile boolean cancelled;
		volatile boolean deleted;

		DownloadThread(DownloadMovieItem item) {
			this.item = item;
		}

		@Override
		public void run() {
			boolean finished = false;
			long done = 0;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				File file = new File(item.getFilePath());
				file.getParentFile().mkdirs();
				done = file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(item.getDownloadUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				long total;
				if (code == 416 && done > 0) {
					// the file already holds the whole video
					total = done;
				} else if (code == HttpURLConnection.HTTP_PARTIAL && done > 0) {
					total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
					out = new FileOutputStream(file, true);
				} else if (code == HttpURLConnection.HTTP_OK) {
					done = 0;
					total = conn.getContentLength();
					out = new FileOutputStream(file, false);
				} else {
					throw new IOException("HTTP " + code + " " + item.getDownloadUrl());
				}
				item.setProgressCount((int) Math.max(total, done));
				item.setCurrentProgress((int) done);
				if (out != null) {
					in = conn.getInputStream();
					byte[] buffer = new byte[8192];
					int n;
					while (!cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						item.setCurrentProgress((int) done);
					}
					out.close();
					out = null;
				}
				if (!cancelled && (total < 0 || done >= total)) {
					item.setProgressCount((int) done);
					finished = FileEnDecryptManager.encrypt(item.getFilePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			final boolean vFinished = finished;
			final int size = (int) done;
			handler.post(new Runnable() {
				@Override
				public void run() {
					downloadEnd(DownloadThread.this, vFinished, size);
				}
			});
		}
	}
}
