/*
 * Exercises OtherActivity and the screens its rows open (FAQ, feedback, about, push messages, play
 * history elsewhere, path setting with a new folder), together with its header, logout and
 * clear-data actions, against the stub school server. Tests that need a user call otherTab(),
 * which signs in through the login screen before building the activity; the logged-out ones build
 * OtherActivity directly. open() clicks a row, checks which activity the click recorded and then
 * starts it through Host.start, so that each next screen can be driven in turn.
 */
package org.zaltelio.tabhost.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.zaltelio.download.util.DownloadService;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.util.ConectURL;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest extends SchoolServerTestBase {
	@Before
	public void loggedOut() {
		UserInfo.UserInfoRemove();
	}

	/** Logs in through the login screen, then opens the other tab. */
	private OtherActivity otherTab() {
		Host.signIn(server, "student1", "secret1");
		return Robolectric.buildActivity(OtherActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Activity open(Activity from, int id, Class<?> expected) throws Exception {
		from.findViewById(id).performClick();
		// The click only records the intent, so the expected class is checked before the screen is
		// actually started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Host.start(next);
	}

	@Test
	public void headerShowsTheUserAndLogoutClearsTheLoginAndTellsTheDownloads() throws Exception {
		OtherActivity other = otherTab();
		// One second lets the header's user details and avatar load from the stub server.
		Host.runFor(1000);
		assertEquals("student1", text(other, R.id.otherAct_textView_nickName));
		assertEquals("账号：student1", text(other, R.id.otherAct_textView_userName));
		ImageView avatar = (ImageView) other.findViewById(R.id.otherAct_imageView_headPortrait);
		assertEquals(96, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth()); // the stub's avatar, not register_image

		other.findViewById(R.id.otherAct_button_exit).performClick();
		// Logging out resets the nickname to the log-in prompt and clears the user in both
		// UserInfo and UniversalMethod.
		assertEquals("请登陆", text(other, R.id.otherAct_textView_nickName));
		assertNull(UserInfo.getUserName());
		assertNull(UniversalMethod.getUserName());
		Intent service = shadowOf(other).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// Logout must notify DownloadService with servicetype 11; the default 0 given to
		// getIntExtra would show up if the extra were missing.
		assertEquals(11, service.getIntExtra("servicetype", 0));

		// With nobody logged in, tapping the user area must lead to LoginActivity.
		open(other, R.id.latyou_user_msg, LoginActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCachedAvatarShowsOnTheSecondVisit() throws Exception {
		// Native graphics mode makes decoded bitmaps carry their real width, which the 96-pixel
		// check relies on; the card is mounted with size 1 << 19, that is 524288.
		Host.mountSdCard(1 << 19);
		otherTab();
		Host.runFor(1000);
		ImageView avatar = (ImageView) Robolectric.buildActivity(OtherActivity.class).setup().get()
				.findViewById(R.id.otherAct_imageView_headPortrait);
		// The second OtherActivity must show the 96-pixel-wide stub avatar within 3000 ms; the
		// check is polled because the image can arrive after setup.
		assertTrue(Host.runUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96, 3000));
	}

	@Test
	public void faqShowsTheSevenQuestionsWithTheirAnswers() throws Exception {
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		Activity ask = open(other, R.id.otherAct_ask, AskActivity.class);
		ExpandableListView list = (ExpandableListView) ask.findViewById(R.id.AskAct_ExpandableListView);
		// The FAQ list has seven groups. Index 6 is the seventh, matched against helpTitleStr7,
		// and its first child is matched against helpChildStr7.
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());
		assertEquals(ask.getString(R.string.helpTitleStr7), list.getExpandableListAdapter().getGroup(6).toString());
		assertEquals(ask.getString(R.string.helpChildStr7), list.getExpandableListAdapter().getChild(6, 0).toString());
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndThanksForOne() throws Exception {
		OtherActivity other = otherTab();
		Activity feedback = open(other, R.id.otherAct_feedback, FeedBackActivity.class);
		// Submitting with an empty text must show the prompt asking for feedback.
		feedback.findViewById(R.id.feedBackAct_button_yes).performClick();
		Host.runFor(100);
		assertTrue(Host.visibleTexts(feedback.getWindow().getDecorView()).contains("请留下您宝贵的意见"));
		((EditText) feedback.findViewById(R.id.feedBackAct_editText_msg)).setText("视频能再清楚些");
		feedback.findViewById(R.id.feedBackAct_button_yes).performClick();
		// 1500 ms lets the submission reach the stub server and the thanks text appear.
		Host.runFor(1500);
		assertTrue(Host.visibleTexts(feedback.getWindow().getDecorView()).contains("感谢您的反馈"));
	}

	@Test
	public void loggedOutFeedbackAndDownloadPathAskToLogIn() {
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		// Both the feedback row and the download-path row need a login: each must show the
		// ask-to-log-in dialog and start no activity.
		for (int id : new int[] { R.id.otherAct_feedback, R.id.otherAct_setAddress }) {
			other.findViewById(id).performClick();
			assertTrue(Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
					.contains("您还没有登录，是否现在登录？"));
			assertNull(shadowOf(other).getNextStartedActivity());
			// Dismissed so that the next row is clicked with no dialog open.
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void aboutShowsTheAboutText() {
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		other.findViewById(R.id.otherAct_about).performClick();
		assertTrue(Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(other.getString(R.string.about)));
	}

	@Test
	public void clearDataDropsTheCachedRepliesAndImagesButKeepsTheLogin() throws Exception {
		OtherActivity other = otherTab();
		SharedPreferencesDispose prefs = new SharedPreferencesDispose(other);
		// A cached reply in ExperienceData and an empty file in the image cache folder stand for
		// the data the clear action must remove.
		prefs.setLoginData("ExperienceData", "ExperienceJson", "[]");
		File image = new File(ConectURL.fileImages, "cached.png");
		image.getParentFile().mkdirs();
		// createNewFile returns false if the file already exists, so the test starts from a file
		// it made itself.
		assertTrue(image.createNewFile());
		other.findViewById(R.id.otherAct_clearData).performClick();
		// Presses the dialog's yes button. The checks below run right after it with no looper
		// time, so the clearing must happen during the click.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		assertNull(prefs.getLoginData("ExperienceData", "ExperienceJson"));
		assertFalse(image.exists());
		// The login survives the clear.
		assertEquals("student1", UniversalMethod.getUserName());
	}

	@Test
	public void aNewFolderMadeInThePathSettingBecomesTheDownloadFolder() throws Exception {
		OtherActivity other = otherTab();
		Activity setting = open(other, R.id.otherAct_setAddress, PathSettingActivity.class);
		Activity newFolder = open(setting, R.id.otherAct_creat, NewFolderActivity.class);
		((EditText) newFolder.findViewById(R.id.editText1)).setText("mycourses");
		newFolder.findViewById(R.id.button1_sure).performClick();
		// The new-folder screen finishes with result code 7.
		assertEquals(7, shadowOf(newFolder).getResultCode());
		// The result is handed to the path setting by hand through receiveResult, paired with the
		// intent the setting used to start the new-folder screen and with the same code 7.
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, 7,
				shadowOf(newFolder).getResultIntent());

		ListView list = (ListView) setting.findViewById(R.id.list_path);
		int row = -1;
		// Looks for the list position whose item is the string mycourses; if several match, the
		// last one wins, and a row left at -1 means the new folder is not listed.
		for (int i = 0; i < list.getCount(); i++) {
			if ("mycourses".equals(list.getItemAtPosition(i))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		// Selects the row with no view, using the position as the id, and then saves the choice.
		list.performItemClick(null, row, row);
		setting.findViewById(R.id.otherAct_save).performClick();
		// Saving makes the new folder the video download folder, and that folder must exist on
		// disk.
		assertTrue(ConectURL.fileVideos().endsWith("/mycourses/"));
		assertTrue(new File(ConectURL.fileVideos()).isDirectory());
	}

	@Test
	public void pushMessagesScreenSaysThereIsNoneYet() throws Exception {
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		Activity push = open(other, R.id.otherAct_msg, PushInformationActivity.class);
		// With no messages, the push screen's content text is the no-messages notice.
		assertEquals("暂无推送消息", text(push, R.id.notificationBarAct_textView_content));
	}
}
