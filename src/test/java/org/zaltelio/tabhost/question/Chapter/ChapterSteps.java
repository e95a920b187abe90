package org.zaltelio.tabhost.question.Chapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.zaltelio.host.Host;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.question.QuestionActivity;
import org.zaltelio.tabhost.question.QuestionBankSteps;

/** Steps the chapter-practice tests share: the chapter list that the question home's chapter tile opens. */
public final class ChapterSteps {
	private ChapterSteps() {
	}

	/**
	 * Logs in a user who chose exam class 101 (会计从业资格) as default, opens the question home and
	 * clicks its chapter tile. The server has forgotten the session by then, so the chapter list's
	 * first answer is S=2 and the screen logs in again and asks again.
	 */
	public static QuestionChapterActivity chapters(SchoolServer server, String user) throws Exception {
		Host.signIn(server, user, "pw");
		QuestionBankSteps.chooseDefaultExamClass(user, "pw", 101);
		QuestionActivity home = QuestionBankSteps.startQuestionHome();
		server.store().forgetSessions();
		return (QuestionChapterActivity) open(home, home.findViewById(R.id.chapter));
	}

	/** Clicks the view, starts the activity that the click started and waits until it has loaded. */
	public static Activity open(Activity from, View view) throws Exception {
		Activity next = QuestionBankSteps.open(from, view, 500);
		QuestionBankSteps.settle();
		return next;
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
		QuestionBankSteps.settle();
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

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}
}
