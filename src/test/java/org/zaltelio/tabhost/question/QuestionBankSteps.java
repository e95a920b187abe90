package org.zaltelio.tabhost.question;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zaltelio.host.Host;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.view.ProgressDialog;

/** Steps the question-bank tests share: the user's exam classes, the question home and its screens' loading. */
public final class QuestionBankSteps {
	private QuestionBankSteps() {
	}

	/** Calls the stub server's tag.ashx as the user (act Add, AddApprove, ...) to set up the user's exams. */
	public static void tagExamClass(String user, String password, String act, int classId) throws Exception {
		Host.serverGet("http://wx.example/search/UserCenter/play/shoujiapp/tag.ashx?act=" + act + "&UserName="
				+ URLEncoder.encode(user, "UTF-8") + "&PassWord=" + password + "&ClassID=" + classId, new String[1]);
	}

	/** Adds the exam class and makes it the default, as the my-exams screen does. */
	public static void chooseDefaultExamClass(String user, String password, int classId) throws Exception {
		tagExamClass(user, password, "Add", classId);
		tagExamClass(user, password, "AddApprove", classId);
	}

	/**
	 * Starts the tab host that the login screen started, lets it start and picks the question tab
	 * (tab 2); offline, the network goes after the pick, before the tab's activity starts.
	 */
	public static QuestionActivity openQuestionTab(LoginActivity login, boolean online) throws Exception {
		Activity tabs = Host.start(shadowOf(login).getNextStartedActivity());
		Host.runFor(4000);
		tabs.findViewById(R.id.radio_button2).performClick();
		if (!online) {
			ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		return (QuestionActivity) Host.currentTab(((TabActivity) tabs).getTabHost());
	}

	/** Logs in through the app, opens the tab host and picks the question tab (tab 2); returns its activity. */
	public static QuestionActivity signInAndOpenQuestionTab(SchoolServer server, String user, String password,
			boolean online) throws Exception {
		QuestionActivity home = openQuestionTab(Host.signIn(server, user, password), online);
		Host.runFor(1500);
		return home;
	}

	/** Starts the question home by itself (no tab host) and waits until it has loaded. */
	public static QuestionActivity startQuestionHome() throws Exception {
		Activity home = Host.start(new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class));
		Host.runFor(500);
		settle();
		return (QuestionActivity) home;
	}

	/** Runs the main looper until no loading dialog shows (the screens show one while they load). */
	public static void settle() {
		Host.runFor(300);
		Host.runUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		}, 15000);
		Host.runFor(300);
	}

	/** Clicks the view, starts the activity that the click started and runs the main looper for waitMillis. */
	public static Activity open(Activity from, View view, long waitMillis) throws Exception {
		view.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("nothing started: " + Host.visibleTexts(from.getWindow().getDecorView()));
		Activity to = Host.start(next);
		Host.runFor(waitMillis);
		return to;
	}

	/** Clicks the shown text view that reads text. */
	public static void click(Activity activity, String text) {
		TextView view = shownTextView(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" in " + Host.visibleTexts(activity.getWindow().getDecorView()));
		view.performClick();
	}

	/** The shown text view (a check box, a radio button) under root that reads text (blanks around it aside), or null. */
	public static TextView shownTextView(View root, String text) {
		return Host.shownTextView(root, view -> view.getText().toString().trim().equals(text));
	}
}
