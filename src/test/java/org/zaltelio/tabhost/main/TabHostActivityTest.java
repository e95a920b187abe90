/*
 * Drives the launcher activity under Robolectric against the stub school server and checks what a
 * first start and later starts do: wiping old cached replies, restoring a stored login, falling
 * back to the login screen or to the download tab, and exiting on a second back press. Every test
 * goes through start(), which builds the activity from the package's launch intent and waits until
 * the welcome layout is gone. firstRunAndLogIn() runs one start and signs in, then drops only the
 * in-memory user, so that the next start() finds a stored login.
 */
package org.zaltelio.tabhost.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseActivity;
import org.zaltelio.tabhost.download.CourseDataDownloadActivity;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.view.ProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class TabHostActivityTest extends SchoolServerTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedOut() {
		UserInfo.UserInfoRemove();
	}

	/** Launches the app and waits out the welcome view. */
	private TabHostActivity start() throws Exception {
		// The launch intent must resolve to TabHostActivity, so the manifest's launcher entry is
		// checked as well as the activity itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(TabHostActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class, launch).create();
		// checked before the looper runs, so that a slow machine can't have hidden it yet
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layout_welcome).getVisibility());
		final TabHostActivity tabs = controller.start().postCreate(null).resume().visible().get();
		// Waits up to 8000 ms for the welcome view to become GONE; a false result fails here
		// rather than later in the calling test.
		assertTrue(Host.runUntil(() -> tabs.findViewById(R.id.layout_welcome).getVisibility() == View.GONE, 8000));
		return tabs;
	}

	/** A first run, then the user logs in and leaves (the process ends, the stored login stays). */
	private void firstRunAndLogIn() throws Exception {
		start();
		Host.signIn(server, "student1", "secret1");
		// Dropping the in-memory user stands for the process ending; the stored name and password
		// stay, so the next start() has a login to replay.
		UserInfo.UserInfoRemove();
	}

	private static String currentTabClass(TabHost tabHost) {
		// Reads the class of the activity intent behind the current tab spec, so tests can tell
		// which screen a tab shows without inflating it.
		return shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void firstRunWipesOldDataThenShowsTheFourTabs() throws Exception {
		// A cached reply is planted before the first run; the assertion after start() expects the
		// first run to remove it.
		app.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().putString("reply", "old").commit();
		TabHostActivity tabs = start();
		assertNull(new SharedPreferencesDispose(app).getLoginData("cache", "reply"));
		// The startOn/APP value reads "1" once a first run has completed.
		assertEquals("1", new SharedPreferencesDispose(app).getLoginData("startOn", "APP"));
		List<String> texts = Host.visibleTexts(tabs.getWindow().getDecorView());
		// The failure message lists every visible text, so a missing tab label shows what was
		// drawn instead.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("课程", "题库", "下载", "更多")));
		assertEquals(CourseActivity.class.getName(), currentTabClass(tabs.getTabHost()));
	}

	@Test
	public void nextStartLogsTheStoredUserIn() throws Exception {
		firstRunAndLogIn();
		TabHostActivity tabs = start();
		// Waits up to 5000 ms for the tab1 spec before reading the user name, so the check runs
		// after the automatic login has had time to finish.
		assertTrue(Host.runUntil(() -> shadowOf(tabs.getTabHost()).getSpecByTag("tab1") != null, 5000));
		assertEquals("student1", UserInfo.getUserName());
		assertEquals(CourseActivity.class.getName(), currentTabClass(tabs.getTabHost()));
	}

	@Test
	public void aPasswordWithAHashLogsInAtEachStartAndPrefillsAsTyped() throws Exception {
		start();
		// The password holds '#', a character that starts the fragment in a URL, so it has to
		// survive being sent on every start.
		Host.signIn(server, "river", "River#2024");
		// Three more starts, numbered 2 to 4 in the failure message; each drops the in-memory user
		// first, so the stored password is sent again each time.
		for (int i = 2; i <= 4; i++) {
			UserInfo.UserInfoRemove();
			TabHostActivity tabs = start();
			assertTrue("start " + i, Host.runUntil(() -> shadowOf(tabs.getTabHost()).getSpecByTag("tab1") != null, 5000));
			assertEquals("river", UserInfo.getUserName());
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen must prefill the stored password exactly as typed, '#' included.
		assertEquals("River#2024", ((TextView) login.findViewById(R.id.loginAct_editText_password)).getText().toString());
	}

	@Test
	public void refusedAutoLoginOpensTheLoginScreen() throws Exception {
		firstRunAndLogIn();
		// A changed stored password makes the stub server refuse the automatic login on the next
		// start.
		new SharedPreferencesDispose(app).setLoginData("UserInfo", "PassWord", "changed");
		final TabHostActivity tabs = start();
		// A refused login must finish the tab host and start LoginActivity, leaving no user in
		// memory.
		assertTrue(Host.runUntil(() -> tabs.isFinishing(), 5000));
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(UserInfo.getUserName());
	}

	@Test
	public void aMalformedAutoLoginReplyClosesTheDialogWithTheFailure() throws Exception {
		firstRunAndLogIn();
		// A server on a free loopback port that answers every path with a 200 HTML page, which is
		// not the reply the login expects.
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		busy.createContext("/", exchange -> {
			byte[] page = "<html>busy</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		busy.start();
		// Setting the proxy port to this server sends the app's HTTP requests to it instead of to
		// the stub school server, the same way SlowNetwork does.
		System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
		try {
			final TabHostActivity tabs = start();
			assertTrue(Host.runUntil(() -> Host.noticeShown(tabs, "登录失败,请重试"), 5000));
			// The latest dialog must be the app's progress dialog, and it must already be closed
			// by the time the failure notice shows.
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stops at once, with a zero-second delay, whether the assertions passed or not.
			busy.stop(0);
		}
	}

	@Test
	public void offlineWithAStoredUserOpensTheDownloadTab() throws Exception {
		firstRunAndLogIn();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline at start-up.
		shadowOf(cm).setActiveNetworkInfo(null);
		final TabHostActivity tabs = start();
		final TextView title = (TextView) tabs.findViewById(R.id.textView_title);
		// Offline with a stored user, the title must switch to the offline-mode text within 3000
		// ms, the third radio button must be checked and the current tab must be the download
		// activity.
		assertTrue(Host.runUntil(() -> "离线模式".equals(title.getText().toString()), 3000));
		assertTrue(((RadioButton) tabs.findViewById(R.id.radio_button3)).isChecked());
		assertEquals(CourseDataDownloadActivity.class.getName(), currentTabClass(tabs.getTabHost()));
		Host.currentTab(tabs.getTabHost());
	}

	@Test
	public void backTwiceExits() throws Exception {
		TabHostActivity tabs = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tabs.dispatchKeyEvent(back);
		// Gives the looper 50 ms so that the first press's toast is posted before it is read.
		Host.runFor(50);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so installing and later restoring this manager is not
		// refused; checkExit turns System.exit into a SecurityException carrying the status, so
		// the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The second press must call System.exit; reaching fail means no exit was requested.
			tabs.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the previous manager even when an assertion fails, so the exit trap does
			// not outlive this test.
			System.setSecurityManager(before);
		}
		// The activity must also be finishing after the exit attempt.
		assertTrue(tabs.isFinishing());
	}
}
