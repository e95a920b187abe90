package org.zaltelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a picture from its URL on a background thread and shows it in the ImageView. Pictures are
 * kept in the image cache folder (ConectURL.fileImages) and read from there next time.
 */
public class PhotoDispose {

	/** The URL each view shows last, so a slow older load does not overwrite a newer one. */
	private static final Map<ImageView, String> TARGETS = new WeakHashMap<ImageView, String>();

	public PhotoDispose(Context context, final String url, final ImageView imageView) {
		if (url == null || !url.startsWith("http") || imageView == null) {
			return;
		}
		synchronized (TARGETS) {
			TARGETS.put(imageView, url);
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						synchronized (TARGETS) {
							if (!url.equals(TARGETS.get(imageView))) {
								return;
							}
						}
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	/** The cached picture of url, or null when it is not in the cache. */
	static Bitmap cachedBitmap(String url) {
		File file = cacheFile(url);
		if (file != null && file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
			file.delete();
		}
		return null;
	}

	/** The picture of url from the cache or else from the network (then cached); null on failure. */
	static Bitmap loadBitmap(String url) {
		Bitmap bitmap = cachedBitmap(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = HttpClients.readAll(connection.getInputStream());
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			File file = cacheFile(url);
			if (bitmap != null && file != null) {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Cache file of url, named by its hash and last path segment; null without external storage. */
	private static File cacheFile(String url) {
		if (!FileUtils.isSDCardExist()) {
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(ConectURL.fileImages, Integer.toHexString(url.hashCode()) + "_" + name);
	}
}
