/*
 * Fills a user's favourites through the server API with a second client session, then opens the
 * my-practice menu and each collection row in turn. Sessions are dropped twice, so both the menu's
 * folder load and the subject list must log in again, for a user whose name holds '&'.
 */
package org.zaltelio.tabhost.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.practice.PracticeSteps;

@RunWith(RobolectricTestRunner.class)
public class QuestionMycollectFragmentTest extends SchoolServerTestBase {
	/**
	 * 全部收藏, 错题集 and a custom folder each list the subject and open its questions; the menu's folders and a
	 * list load after the user ('&' in the name) logged in again.
	 */
	@Test
	public void collectionsOpenTheirQuestions() throws Exception {
		QuestionActivity home = PracticeSteps.home(server, "col&1", 101);
		String[] session = PracticeSteps.otherClientSession("col&1");
		String api = "http://school.example/search/api/chapter/";
		// The first call creates the folder "key" under class 101. 5006 is filed into folder id 1,
		// so the test relies on the new folder getting that id, while 5001 and 5002 are added with
		// no folder.
		Host.serverGet(api + "addUserFav?classId=101&userFavName=key", session);
		Host.serverGet(api + "AddFav?favItemId=5006&favTypeId=1&userFavId=1", session);
		Host.serverGet(api + "AddFav?favItemId=5001&favTypeId=1", session);
		Host.serverGet(api + "AddFav?favItemId=5002&favTypeId=2", session);
		server.store().forgetSessions(); // the menu's folders log in again
		Activity mine = QuestionBankSteps.open(home, home.findViewById(R.id.my_practice), 2000);
		ListView menu = (ListView) mine.findViewById(R.id.expandablepracticeview);
		// The custom folder sits at menu index 3, after the fixed rows.
		assertEquals("key", menu.getAdapter().getItem(3));

		server.store().forgetSessions(); // the list logs in again
		// Rows 1 to 3 are expected to open lists of two, one and one questions; row 3 is the
		// folder "key".
		assertOpens(mine, menu, 1, "1/2", "会计的基本职能是（ ）。");
		assertOpens(mine, menu, 2, "1/1", "会计主体一定是法律主体。");
		assertOpens(mine, menu, 3, "1/1", "下列会计科目中，属于资产类科目的是（ ）。");
	}

	/**
	 * Clicks the menu row by position with no view, waits up to 10 s for subject rows, expects
	 * "会计基础" among them, opens the first subject, and checks the serial and the trimmed content of
	 * the first question shown.
	 */
	private static void assertOpens(Activity mine, ListView menu, int row, String serial, String content) throws Exception {
		menu.performItemClick(null, row, row);
		Host.runFor(100);
		final ListView subjects = (ListView) mine.findViewById(R.id.question_record_ListView);
		Host.runUntil(() -> subjects.getChildCount() > 0, 10000);
		// The visible texts are passed as the failure message, so a missing subject shows what the
		// list held.
		assertTrue(Host.visibleTexts(subjects).toString(), Host.visibleTexts(subjects).contains("会计基础"));
		subjects.performItemClick(null, 0, 0);
		Activity exam = PracticeSteps.question(Host.start(shadowOf(mine).getNextStartedActivity()));
		assertEquals(serial, ((TextView) exam.findViewById(R.id.serial_TextView)).getText().toString());
		assertEquals(content, ((TextView) exam.findViewById(R.id.exam_Content)).getText().toString().trim());
	}
}
