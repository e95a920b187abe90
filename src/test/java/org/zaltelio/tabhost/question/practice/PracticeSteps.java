package org.zaltelio.tabhost.question.practice;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;

import org.zaltelio.host.Host;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.QuestionBankSteps;

/** Steps the favourite, wrong-question and daily-practice tests share. */
public final class PracticeSteps {
	private PracticeSteps() {
	}

	/**
	 * Logs a new user in through the app, who chose the exam class as default (as my exams does), lets
	 * the tab host start and opens its question tab.
	 */
	public static QuestionActivity home(SchoolServer server, String user, int classId) throws Exception {
		LoginActivity login = Host.signIn(server, user, "pw-" + user);
		QuestionBankSteps.chooseDefaultExamClass(user, URLEncoder.encode("pw-" + user, "UTF-8"), classId);
		final QuestionActivity home = QuestionBankSteps.openQuestionTab(login, true);
		Host.runUntil(() -> ((TextView) home.findViewById(R.id.textView_numberOfPeople)).getText().toString().endsWith("正在练习"),
				8000);
		return home;
	}

	/** Logs the user in at the question bank's API as a client apart from the app; returns its session for Host.serverGet. */
	public static String[] otherClientSession(String user) throws Exception {
		String[] session = new String[1];
		Host.serverGet("http://school.example/search/api/chapter/Login?userName=" + URLEncoder.encode(user, "UTF-8") + "&pwd="
				+ URLEncoder.encode("pw-" + user, "UTF-8"), session);
		return session;
	}

	/** The user answers the questions wrong in chapter practice (another client of the server). */
	public static void answerWrong(String user, int... examIds) throws Exception {
		String[] session = otherClientSession(user);
		for (int id : examIds)
			Host.serverGet("http://school.example/search/api/chapter/saveAnswer?content=" + id + "%5B-%5D0%5B-%5DX%5B-%5D1", session);
	}

	/** The user answers questions of a daily practice day ("examId:answer" each; another client of the server). */
	public static void answerDaily(String user, int dayId, String... answers) throws Exception {
		String[] session = otherClientSession(user);
		for (String a : answers)
			Host.serverGet("http://school.example/search/api/app/DailyV1/AddNewAnswer?dayId=" + dayId + "&content="
					+ a.replace(":", "%5B-%5D"), session);
	}

	/** Waits until the list shows its first load. */
	public static ListView loaded(PullToRefreshListView view) {
		final ListView list = view.getRefreshableView();
		Host.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 1, 10000);
		return list;
	}

	/** Waits until a question screen shows its first question (its serial number). */
	public static Activity question(Activity screen) {
		final TextView serial = (TextView) screen.findViewById(R.id.serial_TextView);
		Host.runUntil(() -> serial.getText().length() > 0, 10000);
		return screen;
	}

	/** Drags the list down at its top, or up at its end, far enough to refresh. */
	public static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		for (int i = 0; i < list.getCount(); i++)
			list.scrollListBy(down ? -list.getHeight() : list.getHeight());
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f, dy = down ? 300 : -300;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 3, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}
}
