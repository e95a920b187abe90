/*
 * Robolectric test of the favourite button on a daily-practice question screen, against the stub
 * school server. The button's popup lists 自定义, 收藏 and 错题集 and then the user's folders; picking an
 * entry marks the current question, and the button's icon shows that. The test puts one question
 * in 收藏 and removes it, puts the next in 错题集, and puts the third in a newly made folder. It then
 * reads the server's folder and list endpoints through a second session. choose() opens the popup
 * and reads its rows, while popup() always returns the most recent popup window.
 */
package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.practice.PracticeSteps;

/** Favourites and custom folders from a question screen (the daily practice's), through its favourite popup. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends SchoolServerTestBase {
	@Test
	public void addToEachListRemoveAndKeepFolders() throws Exception {
		QuestionActivity home = PracticeSteps.home(server, "fav&1", 101);
		String[] session = PracticeSteps.otherClientSession("fav&1");
		String api = "http://school.example/search/api/chapter/";
		// Creates a folder named old on the server before the screen opens, so the popup lists it
		// after the three fixed rows.
		Host.serverGet(api + "addUserFav?classId=101&userFavName=old", session);
		Activity days = QuestionBankSteps.open(home, home.findViewById(R.id.daily_practice), 0);
		ListView list = PracticeSteps.loaded((PullToRefreshListView) days.findViewById(R.id.question_dailypractice_exlistview));
		server.store().forgetSessions(); // the screen's folder list logs the user ('&' in the name) in again
		// The fourth drawn child of the day list is the row whose start button is clicked.
		Activity q = PracticeSteps.question(QuestionBankSteps.open(days, list.getChildAt(3).findViewById(R.id.exam_practice_aday_list_ok), 0));
		Host.runFor(1000);
		ImageButton favourite = (ImageButton) q.findViewById(R.id.favoriteBtn);

		// A null choice only reads the rows and dismisses the popup.
		assertEquals(Arrays.asList("自定义", "收藏", "错题集", "old"), choose(favourite, null));
		server.store().forgetSessions(); // the add logs in again and adds
		choose(favourite, "收藏");
		assertIcon(favourite, R.drawable.exam_favorited_img);
		server.store().forgetSessions(); // the removal logs in again and removes
		// Clicking the button on a favourited question removes it, which turns the icon back.
		favourite.performClick();
		Host.runFor(1500);
		assertIcon(favourite, R.drawable.exam_favorite_img);

		// The next question starts out not favourited, so the new icon comes only from the pick
		// below.
		q.findViewById(R.id.nextBtn).performClick();
		choose(favourite, "错题集");
		assertIcon(favourite, R.drawable.exam_favorited_img);

		q.findViewById(R.id.nextBtn).performClick();
		choose(favourite, "自定义");
		// 自定义 opens a second popup with folder rows; row 0 takes a new folder's name.
		ListView folders = (ListView) popup().getContentView().findViewById(R.id.add_previous_listView);
		((EditText) folders.getChildAt(0).findViewById(R.id.add_previous_item_name)).setText("new");
		server.store().forgetSessions(); // the folder add logs in again; the question stays shown
		folders.getChildAt(0).findViewById(R.id.add_previous_item_image).performClick();
		Host.runFor(1500);
		// Adding a folder keeps the question shown.
		assertEquals(View.VISIBLE, q.findViewById(R.id.examContentLayout).getVisibility());
		choose(favourite, "自定义");
		folders = (ListView) popup().getContentView().findViewById(R.id.add_previous_listView);
		// Picks row 1 of the folder popup, which marks the question.
		folders.getChildAt(1).findViewById(R.id.add_previous_item_image).performClick();
		Host.runFor(1500);
		// The popup's last row now reads new where it read old.
		assertEquals(Arrays.asList("自定义", "收藏", "错题集", "new"), choose(favourite, "new"));
		assertIcon(favourite, R.drawable.exam_favorited_img);

		session = PracticeSteps.otherClientSession("fav&1");
		// contains checks only the start of each list, so the folder list must be exactly new with
		// id 2, and each question list must begin with the given ExamID.
		assertTrue(Host.serverGet(api + "getFavClass", session).contains("\"List\":[{\"favName\":\"new\",\"id\":2}]"));
		assertTrue(Host.serverGet(api + "getExamList/101-fav?favTypeId=1", session).contains("\"List\":[{\"ExamID\":5003,"));
		assertTrue(Host.serverGet(api + "getExamList/101-fav?favTypeId=1&userFavId=2", session).contains("\"List\":[{\"ExamID\":5003,"));
		assertTrue(Host.serverGet(api + "getExamList/101-fav?favTypeId=2", session).contains("\"List\":[{\"ExamID\":5002,"));
	}

	/** Opens the favourite popup; picks the row that reads choice, if any; returns the rows shown. */
	private static List<String> choose(ImageButton favourite, String choice) {
		// The 100 ms run lets the popup show before its rows are read.
		favourite.performClick();
		Host.runFor(100);
		ListView rows = (ListView) popup().getContentView().findViewById(R.id.question_previous_listView);
		List<String> texts = new ArrayList<String>();
		// Reads only drawn rows.
		for (int i = 0; i < rows.getChildCount(); i++)
			texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.prvious_textView)).getText().toString());
		if (choice != null) {
			int i = texts.indexOf(choice);
			rows.performItemClick(rows.getChildAt(i), i, 0);
			// Gives the pick's server call time to finish before the icon is checked.
			Host.runFor(2000);
		} else {
			popup().dismiss();
		}
		return texts;
	}

	private static PopupWindow popup() {
		// The latest popup window shown in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void assertIcon(ImageButton button, int drawable) {
		// Compares the resource the icon drawable was made from.
		assertEquals(drawable, ((ShadowDrawable) Shadow.extract(button.getDrawable())).getCreatedFromResId());
	}
}
