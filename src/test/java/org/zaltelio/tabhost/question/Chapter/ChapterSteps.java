package org.zaltelio.tabhost.question.Chapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zaltelio.host.Host;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.util.HttpClients;

/** Steps the chapter-practice tests share: the chapter list that the question home's chapter tile opens. */
public final class ChapterSteps {
	private ChapterSteps() {
	}

	/**
	 * Logs in a user who chose exam class 101 (会计从业资格) as default, opens the question home and
	 * clicks its chapter tile. The chapter list's host has no session of this user yet, so its
	 * first answer is S=2 and the screen logs in there and asks again.
	 */
	public static QuestionChapterActivity chapters(SchoolServer server, String user) throws Exception {
		Host.signIn(server, user, "pw");
		HttpClients http = new HttpClients(RuntimeEnvironment.getApplication());
		String tag = "http://wx.example/search/UserCenter/play/shoujiapp/tag.ashx?UserName=" + user
				+ "&PassWord=pw&ClassID=101&act=";
		http.doGet(tag + "Add");
		http.doGet(tag + "AddApprove");
		Activity home = Host.start(new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class));
		Host.runFor(500);
		settle();
		return (QuestionChapterActivity) open(home, home.findViewById(R.id.chapter));
	}

	/** Clicks the view and starts the activity that the click started. */
	public static Activity open(Activity from, View view) throws Exception {
		view.performClick();
		Activity next = Host.start(shadowOf(from).getNextStartedActivity());
		Host.runFor(500);
		settle();
		return next;
	}

	/** Runs the main looper until the loading dialog last shown is gone (at most 10 s). */
	public static void settle() {
		Host.runUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
	}

	/** Opens the chapter group (if closed), then clicks the button (练习新题, 做错的题, 已做的题) of its row that reads row. */
	public static Activity exam(Activity chapters, String chapter, String row, int button) throws Exception {
		ExpandableListView list = (ExpandableListView) chapters.findViewById(R.id.question_chapter_ExpandableList);
		if (!Host.visibleTexts(list).contains(row))
			clickRow(list, chapter);
		Host.runUntil(() -> Host.visibleTexts(list).contains(row), 3000);
		return open(chapters, row(list, row).findViewById(button));
	}

	/** Shows the sliding menu and picks its row that reads text; the chapter list reloads. */
	public static void pick(Activity chapters, String text) {
		chapters.findViewById(R.id.exam_chapter_ll).performClick();
		Host.runUntil(() -> Host.visibleTexts(menu(chapters)).contains(text), 3000);
		clickRow(menu(chapters), text);
		settle();
	}

	public static ExpandableListView menu(Activity chapters) {
		return (ExpandableListView) chapters.getWindow().getDecorView().findViewById(R.id.expandablechapterlview);
	}

	/** The shown row of a list whose texts contain text. */
	public static View row(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.visibleTexts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row \"" + text + "\" in " + Host.visibleTexts(list));
	}

	/** A tap on the list row that reads text. */
	public static void clickRow(AbsListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The shown text view (a check box, a radio button) under root that reads text. */
	public static TextView find(View root, String text) {
		if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text))
			return (TextView) root;
		if (root.isShown() && root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}
}
