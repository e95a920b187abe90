package org.zaltelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;

/**
 * The host's part of running the app under Robolectric: the stub school server
 * reached through the JVM's HTTP proxy setting, the main looper run while real
 * time passes, and the current tab's activity launched from its recorded intent
 * (Robolectric's TabHost records tabs but starts no activity).
 */
public final class Host {
	private Host() {
	}

	/** Starts the stub school server and points the HTTP proxy setting at it. */
	public static SchoolServer startServer() throws IOException {
		SchoolServer server = SchoolServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper while real time passes, so timers and threads post their results. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while real time passes until done holds, at most maxMillis; returns done's last value. */
	public static boolean runUntil(java.util.function.BooleanSupplier done, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			runFor(20);
		}
		return done.getAsBoolean();
	}

	/**
	 * A GET to the stub server through the proxy setting as a client apart from the app (none of its
	 * cookies), for setting up what a user did elsewhere: session[0] holds and keeps this client's cookie.
	 */
	public static String serverGet(String url, String[] session) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		if (session[0] != null)
			c.setRequestProperty("Cookie", session[0]);
		String set = c.getHeaderField("Set-Cookie");
		if (set != null)
			session[0] = set.split(";")[0];
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** The launcher activity that the manifest names. */
	public static Activity launch() throws ClassNotFoundException {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the activity of a tab host's current tab, as a device's tab host would. */
	public static Activity currentTab(TabHost tabHost) throws ClassNotFoundException {
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		return start(intent);
	}

	/**
	 * Registers a user with the stub server and logs in through the app's own
	 * login screen, as a user does; returns the login screen.
	 */
	public static LoginActivity signIn(SchoolServer server, String user, String password) {
		server.store().register(user, password);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginAct_editText_user)).setText(user);
		((EditText) login.findViewById(R.id.loginAct_editText_password)).setText(password);
		login.findViewById(R.id.loginAct_button_login).performClick();
		runUntil(login::isFinishing, 8000);
		return login;
	}

	/** The texts of the shown text views, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Whether the activity (or its host) shows the notice text, or it came as a toast. */
	public static boolean noticeShown(Activity activity, String text) {
		return visibleTexts(activity.getWindow().getDecorView()).contains(text)
				|| text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** A mounted SD card of 4 GiB with the given 4 KiB blocks free. */
	public static void mountSdCard(int freeBlocks) {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20,
				freeBlocks, freeBlocks);
	}

	/** The shown text view under root whose text is text, or null. */
	public static TextView withText(View root, String text) {
		return shownTextView(root, view -> text.equals(view.getText().toString()));
	}

	/** The first shown text view under root that matches, or null. */
	public static TextView shownTextView(View root, java.util.function.Predicate<TextView> matches) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && matches.test((TextView) root)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = shownTextView(((ViewGroup) root).getChildAt(i), matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the list's row that shows text, as a finger does: the innermost view of the row that listens takes it, else the list. */
	public static void tapRow(android.widget.AbsListView list, String text) {
		View row = withText(list, text);
		if (row == null) {
			throw new AssertionError("no row shows " + text + ": " + visibleTexts(list));
		}
		while (row.getParent() != list && !row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		runFor(100);
	}

	/** Pulls the view down by a finger's drag of 300 dp and lets go (pull to refresh). */
	public static void pullDown(View view) {
		float dp = view.getResources().getDisplayMetrics().density;
		long t = android.os.SystemClock.uptimeMillis();
		float[] ys = { 10 * dp, 40 * dp, 310 * dp };
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 50, actions[i], 20 * dp, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
