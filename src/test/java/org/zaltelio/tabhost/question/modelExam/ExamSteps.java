package org.zaltelio.tabhost.question.modelExam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaltelio.host.Host;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.course.CourseActivity;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.QuestionBankSteps;
import org.zaltelio.tabhost.question.entity.Paper;
import org.zaltelio.util.SharedPreferencesDispose;

/** Steps the mock-paper and local-paper tests share, as a user takes them. */
public final class ExamSteps {
	private ExamSteps() {
	}

	/** Every user's password (plain: the exam-class setup sends it as it is, beside a user name that may hold '&'). */
	static final String PASSWORD = "pwd1";

	/**
	 * Logs in a user (a paying one: the test grants a course) who chose the exam class as default
	 * (as the my-exams screen does), lets the course tab load the bought courses, opens the question home.
	 */
	public static QuestionActivity questionHome(SchoolServer server, String user, boolean paying, int classId)
			throws Exception {
		if (paying) {
			server.store().grantCourse(user, "101", "2099-12-31", true);
		}
		LoginActivity login = Host.signIn(server, user, PASSWORD);
		chooseDefault(login, user, classId);
		Host.start(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class));
		final SharedPreferencesDispose prefs = new SharedPreferencesDispose(login);
		Host.runUntil(() -> !paying || prefs.getLoginData("CourseData" + user, "CourseJson") != null, 15000);
		return QuestionBankSteps.startQuestionHome();
	}

	/** The mock-paper list that the question home's tile opens, for a user as questionHome sets up with exam class 101. */
	public static Activity paperList(SchoolServer server, String user, boolean paying) throws Exception {
		QuestionActivity home = questionHome(server, user, paying, 101);
		return open(home, home.findViewById(R.id.do_exam));
	}

	/** Adds the exam class and makes it the default, as the my-exams screen does, and tells the home. */
	public static void chooseDefault(Activity activity, String user, int classId) throws Exception {
		QuestionBankSteps.chooseDefaultExamClass(user, PASSWORD, classId);
		activity.sendBroadcast(new Intent("myexambroadcast"));
		QuestionBankSteps.settle();
	}

	/** Clicks a view and starts the activity that the click started. */
	public static Activity open(Activity from, View view) throws Exception {
		while (shadowOf(from).getNextStartedActivity() != null) {
		}
		view.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		for (int i = 0; next == null && i < 50; i++) {
			Host.runFor(100);
			next = shadowOf(from).getNextStartedActivity();
		}
		Activity to = Host.start(next);
		QuestionBankSteps.settle();
		return to;
	}

	/** As open, then waits until the new screen shows the view (with text): screens that load without a dialog. */
	public static Activity open(Activity from, View view, int readyId) throws Exception {
		final Activity to = open(from, view);
		Host.runUntil(() -> {
			View v = to.findViewById(readyId);
			return v.isShown() && (!(v instanceof TextView) || ((TextView) v).length() > 0);
		}, 15000);
		return to;
	}

	/** Lets delayed messages due within the given time run (the main looper's clock moves on). */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The paper list (the mock-paper list) of a pull-to-refresh list. */
	public static List<Paper> papers(Activity a, int listId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		List<Paper> l = new java.util.ArrayList<Paper>();
		android.widget.ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add((Paper) ad.getItem(i));
		}
		return l;
	}

	/** The row of a list showing the given text (scrolled into view). */
	public static View row(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		list.scrollListBy(-100000);
		for (int n = 0; n < 100; n++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View child = list.getChildAt(i);
				if (Host.visibleTexts(child).contains(text)) {
					return child;
				}
			}
			if (list.getLastVisiblePosition() >= list.getCount() - 1) {
				break;
			}
			list.scrollListBy(list.getHeight() / 2);
		}
		throw new AssertionError("no row " + text);
	}

	/** Scrolls a list so that the position shows. */
	static void scrollTo(ListView list, int position) {
		list.scrollListBy(-100000);
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < position; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	public static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Pulls a list up past its end, as a finger does, and lets the load finish. */
	public static void pullUp(PullToRefreshListView view) {
		ListView lv = view.getRefreshableView();
		scrollTo(lv, lv.getCount() - 1);
		final int before = lv.getCount();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 10f;
		float[] ys = { y, y - 40, y - 600, y - 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.runUntil(() -> lv.getCount() != before, 15000);
		Host.runFor(300);
	}

	/** Texts on the screen and the latest toast. */
	public static List<String> shown(Activity a) {
		List<String> l = Host.visibleTexts(a.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null) {
			l.add(ShadowToast.getTextOfLatestToast());
		}
		return l;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Downloads the paper of the row for offline use, saying yes to the "not on Wi-Fi" question. */
	public static void download(Activity list, String paperName) {
		View row = row(list(list, R.id.question_modelexam_List), paperName);
		row.findViewById(R.id.paper_down_linearLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		for (final Paper p : papers(list, R.id.question_modelexam_List)) {
			if (p.paperName.equals(paperName)) {
				Host.runUntil(() -> p.downState != 2, 20000);
			}
		}
		Host.runFor(300);
	}

	/** Takes the network away (or gives it back), as airplane mode does. */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (on) {
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
					android.net.NetworkInfo.State.CONNECTED));
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** Opens a paper of the mock-paper list with the row's 做题/继续/重做 button. */
	public static Activity paper(Activity list, String paperName) throws Exception {
		View row = row(list(list, R.id.question_modelexam_List), paperName);
		return open(list, row.findViewById(R.id.paper_exercises_linearLayout));
	}

	/** Picks the option of a single choice or true/false question (the answer goes off at once). */
	public static void choose(Activity exam, int option) {
		((android.widget.RadioButton) ((ViewGroup) exam.findViewById(R.id.examOption)).getChildAt(option)).performClick();
		QuestionBankSteps.settle();
	}

	public static void next(Activity exam) {
		exam.findViewById(R.id.nextBtn).performClick();
		QuestionBankSteps.settle();
	}

	/** Taps the cell of an answer sheet that shows the given number; the tap opens that question. */
	public static Activity cell(Activity sheet, String number) throws Exception {
		View cell = find(sheet.getWindow().getDecorView(), number);
		android.widget.GridView grid = (android.widget.GridView) cell.getParent();
		while (shadowOf(sheet).getNextStartedActivity() != null) {
		}
		grid.performItemClick(cell, grid.getFirstVisiblePosition() + grid.indexOfChild(cell), 0);
		final Activity to = Host.start(shadowOf(sheet).getNextStartedActivity());
		QuestionBankSteps.settle();
		Host.runUntil(() -> text(to, R.id.serial_TextView).length() > 0, 15000);
		return to;
	}

	private static View find(View v, String number) {
		if (v.getParent() instanceof android.widget.GridView && Host.visibleTexts(v).contains(number)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), number);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
