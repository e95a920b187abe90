package org.zaltelio.course.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zaltelio.host.Host;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.course.CourseActivity;

/** The course screens as a user goes through them, for the tests of courses, lessons and the player. */
public final class CourseSteps {
	private CourseSteps() {
	}

	/** Logs user in through the login screen (password "secret1") and waits until the login is done. */
	public static LoginActivity logIn(SchoolServer server, String user) {
		final LoginActivity login = Host.signIn(server, user, "secret1");
		assertTrue(Host.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
		return login;
	}

	/** The course tab as it opens (after logIn for "my courses"), once it shows text. */
	public static CourseActivity courseTab(String text) throws Exception {
		CourseActivity course = (CourseActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class));
		await(course, text);
		return course;
	}

	/** Waits until the activity shows text. */
	public static void await(Activity activity, String text) {
		assertTrue(text + " not in " + Host.visibleTexts(activity.getWindow().getDecorView()),
				Host.runUntil(() -> Host.visibleTexts(activity.getWindow().getDecorView()).contains(text), 15000));
	}

	/** Taps the row showing text and returns the intent of the screen that the tap starts. */
	public static Intent tap(Activity from, int listId, String text) {
		Host.tapRow((AbsListView) from.findViewById(listId), text);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started by " + text, next != null);
		return next;
	}

	/** The trial catalogue's way to a class (logged out): category, subject, kind of class, class; the class host's intent. */
	public static Intent trialClass(String category, String subject, String nature, String className) throws Exception {
		CourseActivity course = courseTab(category);
		Host.tapRow((AbsListView) course.findViewById(R.id.courseAct_expandableListView), category);
		Activity three = Host.start(tap(course, R.id.courseAct_expandableListView, subject));
		await(three, nature);
		Host.tapRow((AbsListView) three.findViewById(R.id.courseThreeAct_expandableListView), nature);
		return tap(three, R.id.courseThreeAct_expandableListView, className);
	}

	/** The class host started with intent, and its hosted chapter screen once it shows text. */
	public static CourseDataActivity classScreen(Intent intent, String text) throws Exception {
		TabActivity host = (TabActivity) Host.start(intent);
		CourseDataActivity data = (CourseDataActivity) Host.currentTab(host.getTabHost());
		await(data, text);
		return data;
	}

	/** The text of the prompt dialog on screen (UniversalMethod's dialogs), once one shows. */
	public static String dialogText() {
		assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null, 15000));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
	}

	public static void assertExtra(Intent intent, String key, Object value) {
		assertEquals(key, value, intent.getExtras().get(key));
	}
}
