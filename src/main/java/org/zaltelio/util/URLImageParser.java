package org.zaltelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import org.zaltelio.networkschool.R;

/**
 * Image getter for Html.fromHtml in question texts: a cached image shows at once; any other is
 * loaded over HTTP in the background while a loading picture shows, and the TextView is laid out
 * again once it is in. Images wider or higher than 100 px are scaled to the screen width less 30.
 */
public class URLImageParser implements Html.ImageGetter {

	private TextView textView;
	private Context context;
	private int screenW;

	public URLImageParser(TextView textView, String html, Context context, int screenH, int screenW) {
		this.textView = textView;
		this.context = context;
		this.screenW = screenW;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		if (source == null || !source.startsWith("http")) {
			return urlDrawable;
		}
		Bitmap cached = PhotoDispose.cachedBitmap(source);
		if (cached != null) {
			urlDrawable.setDrawable(scaled(cached));
			return urlDrawable;
		}
		Drawable loading = context.getResources().getDrawable(R.drawable.loadimg);
		loading.setBounds(0, 0, loading.getIntrinsicWidth(), loading.getIntrinsicHeight());
		urlDrawable.setDrawable(loading);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bitmap bitmap = PhotoDispose.loadBitmap(source);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							urlDrawable.setDrawable(scaled(bitmap));
						} else {
							urlDrawable.setDrawable(null);
						}
						// Setting the same text again lays it out with the new image size.
						textView.setText(textView.getText());
					}
				});
			}
		}.start();
		return urlDrawable;
	}

	private Drawable scaled(Bitmap bitmap) {
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int maxWidth = screenW - 30;
		if ((width > 100 || height > 100) && width > 0 && maxWidth > 0) {
			height = height * maxWidth / width;
			width = maxWidth;
		}
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}

	/** The drawable placed in the text; it shows whatever image it holds at the time. */
	private static class URLDrawable extends BitmapDrawable {
		private Drawable drawable;

		void setDrawable(Drawable drawable) {
			this.drawable = drawable;
			if (drawable != null) {
				setBounds(drawable.getBounds());
			} else {
				setBounds(0, 0, 0, 0);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
