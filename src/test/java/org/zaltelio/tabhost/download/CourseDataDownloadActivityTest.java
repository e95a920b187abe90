/*
 * Robolectric tests of the download tab, with a mounted SD card, a DownloadService created once
 * per test, and the user "stu" signed in through a first launch. Lessons are queued by writing
 * rows with down code "0" into video_table. The service is fed the intents the app starts through
 * deliver(), and time passes through Host.runFor and tick(). The tests cover a slow or broken
 * transfer with retry, pause, resume and delete, a finished file that is stored encrypted and
 * decrypted while played, free space shown green or red, local exam papers listed and deleted
 * while offline, and the delete button still editing the queue after the network is lost.
 */
package org.zaltelio.tabhost.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.zaltelio.dao.DaoVideo;
import org.zaltelio.dao.QuestionDao;
import org.zaltelio.download.util.DownloadMovieItem;
import org.zaltelio.download.util.DownloadService;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.mediaplay.MediaPlayActivity;
import org.zaltelio.networkschool.MainApplication;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.MediaRoutes;
import org.zaltelio.tabhost.question.entity.ClassEntity;
import org.zaltelio.tabhost.question.entity.Paper;
import org.zaltelio.util.ConectURL;
import org.zaltelio.util.FileEnDecryptManager;

@RunWith(RobolectricTestRunner.class)
public class CourseDataDownloadActivityTest extends SchoolServerTestBase {
	/**
	 * Every queued row, query and paper belongs to this user, the one signed in by start.
	 */
	private static final String USER = "stu";
	private static final String LESSON1 = "1.1 会计的概念与目标", LESSON2 = "1.2 会计的职能与方法";

	/**
	 * The application context, used by the DAOs and for resources and system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private DownloadService service;
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		// Each test starts with this card size; the free-space test mounts half of it later and
		// expects the free space shown to halve.
		Host.mountSdCard(1 << 19);
		// Only create() is run; commands reach the service by hand through deliver(), not by
		// Robolectric starting it.
		service = Robolectric.buildService(DownloadService.class).create().get();
	}

	@After
	public void tearDown() {
		// Destroys the service by hand, since the test created it itself.
		service.onDestroy();
	}

	/** Hands DownloadService every intent the app started (each says what to do); returns how many. */
	private int deliver() {
		int n = 0;
		Intent i;
		// Drains every service start the application recorded and hands each to the one service in
		// order, with start ids 1, 2, 3 and so on.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Every intent must carry "servicetype", the extra that tells the service what to do.
			assertTrue(i.hasExtra("servicetype"));
			service.onStartCommand(i, 0, ++n);
		}
		return n;
	}

	/**
	 * The app starts for the first time (its first-run wipe runs now) and the user signs in while the
	 * welcome view shows, with the lessons chosen earlier (video_table rows as CourseDataActivity
	 * writes them) still to download; the stored user is then logged in automatically.
	 */
	private TabActivity start(String... lessons) throws Exception {
		tabs = (TabActivity) Host.launch();
		Host.signIn(server, USER, "secret1");
		DaoVideo dao = new DaoVideo(app);
		for (String lesson : lessons)
			dao.insertOrUpdate("101", "会计基础精讲班", id(lesson), lesson, url(lesson), USER, "0");
		// The DAO is closed so later DAOs and the app read the rows from a closed database.
		dao.closeDataBase();
		return tabs;
	}

	private CourseDataDownloadActivity downloadTab() throws Exception {
		// Tab "tab3" appears only after the automatic sign-in, which may take up to 15 s.
		assertTrue(Host.runUntil(() -> shadowOf(tabs.getTabHost()).getSpecByTag("tab3") != null, 15000));
		((RadioButton) tabs.findViewById(R.id.radio_button3)).setChecked(true);
		return (CourseDataDownloadActivity) Host.currentTab(tabs.getTabHost());
	}

	/** One turn of the download list's refresh (every 1.5 s on the main looper's clock). */
	private static void tick() {
		// The list refreshes from the main looper every 1.5 s, so one tick shows the latest
		// progress and state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	private List<HashMap<String, Object>> videos(String downCode) {
		DaoVideo dao = new DaoVideo(app);
		List<HashMap<String, Object>> l = dao.queryDownListByUserName(USER, downCode);
		dao.closeDataBase();
		return l;
	}

	private static String id(String lesson) {
		// Any lesson other than LESSON1 maps to 50102.
		return lesson.equals(LESSON1) ? "50101" : "50102";
	}

	private static String url(String lesson) {
		return "http://school.example/search/upload/video/" + id(lesson) + ".mp4";
	}

	private static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void theQueueShowsProgressAndPausesResumesRetriesAndDeletes() throws Exception {
		start(LESSON1, LESSON2);
		CourseDataDownloadActivity tab = downloadTab();
		tab.findViewById(R.id.courseDownloadAct_button_left).performClick();
		ListView list = (ListView) tab.findViewById(R.id.courseDownloadAct_ListView);
		// The transfer goes through a slowed link to the stub server's port, so the test can watch
		// and interrupt it; try-with-resources closes it.
		try (SlowNetwork net = new SlowNetwork(server.port())) {
			deliver();
			// The test relies on this being the application's live list: its size changes as the
			// service removes items.
			List<DownloadMovieItem> items = MainApplication.getInstance().getDownloadItems();
			assertEquals(2, items.size());
			DownloadMovieItem a = items.get(0);
			// The first lesson is downloading before the test checks its row.
			assertTrue(Host.runUntil(() -> a.getCurrentProgress() > 0, 5000));
			tick();
			list.performItemClick(list.getChildAt(0), 0, 0);
			View row = list.getChildAt(0);
			assertEquals(LESSON1, ((TextView) row.findViewById(R.id.download_list_item_textview_name)).getText().toString());
			ProgressBar bar = (ProgressBar) row.findViewById(R.id.download_list_item_progressbar);
			// The bar's maximum is the video's size in bytes, taken from the content the stub
			// serves.
			assertEquals(MediaRoutes.content("video/50101.mp4").length, bar.getMax());
			assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());

			// the tab host's edit button: delete the waiting one, then leave edit mode
			tabs.findViewById(R.id.button_delete).performClick();
			Host.runFor(100);
			list.getChildAt(1).findViewById(R.id.download_list_item_button_delete).performClick();
			// Deleting the waiting lesson starts exactly one service intent, which removes it from
			// the queue and from the "0" rows.
			assertEquals(1, deliver());
			assertEquals(1, items.size());
			assertEquals(1, videos("0").size());
			tabs.findViewById(R.id.button_delete).performClick();
			Host.runFor(100);
			assertEquals(1, list.getChildCount());
			// The second click leaves edit mode, so the remaining row hides its delete button
			// again.
			assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.download_list_item_button_delete).getVisibility());

			// the connection breaks: retry
			net.drop();
			// After the link drops, the state becomes 5, the state whose button reads "重试".
			assertTrue(Host.runUntil(() -> a.getDownloadState() == 5, 5000));
			tick();
			Button action = (Button) list.getChildAt(0).findViewById(R.id.download_list_item_button_pause);
			assertEquals("重试", action.getText().toString());
			action.performClick();
			deliver();
			// Once the retry reaches the service, the item's state is 3.
			assertEquals(3, a.getDownloadState());

			// pause keeps what has come, resume goes on from there
			Host.runFor(600);
			list.getChildAt(0).findViewById(R.id.download_list_item_button_pause).performClick();
			deliver();
			assertTrue(Host.runUntil(() -> a.getDownloadState() == 2, 5000));
			long kept = new File(a.getFilePath()).length();
			// A paused download keeps the bytes received so far: more than zero, fewer than the
			// full count.
			assertTrue(kept > 0 && kept < a.getProgressCount());
			tick();
			list.getChildAt(0).findViewById(R.id.download_list_item_button_pause).performClick();
			deliver();
			// The link goes back to full speed so the resumed transfer can finish within 10 s.
			net.fast();
			assertTrue(Host.runUntil(items::isEmpty, 10000));
		}
		// The finished lesson's row now has down code "1".
		assertEquals(1, videos("1").size());
		String file = ConectURL.fileVideos() + LESSON1 + ".mp4";
		// The downloaded file is decrypted in place, which must give back exactly the bytes the
		// server sent.
		FileEnDecryptManager.decrypt(file);
		assertArrayEquals(MediaRoutes.content("video/50101.mp4"), bytes(file));
	}

	@Test
	public void aFinishedDownloadIsListedPlayedFromItsDecryptedFileAndDeleted() throws Exception {
		start(LESSON1);
		CourseDataDownloadActivity tab = downloadTab();
		deliver();
		assertTrue(Host.runUntil(() -> MainApplication.getInstance().getDownloadItems().isEmpty(), 10000));
		String file = ConectURL.fileVideos() + LESSON1 + ".mp4";
		byte[] original = MediaRoutes.content("video/50101.mp4");
		// A finished download is stored encrypted, so its bytes differ from the server's.
		assertFalse(Arrays.equals(original, bytes(file)));

		tab.findViewById(R.id.courseDownloadAct_button_right).performClick();
		Host.runFor(100);
		ListView list = (ListView) tab.findViewById(R.id.courseDownloadAct_ListView_finish);
		List<String> texts = Host.visibleTexts(list.getChildAt(0));
		assertEquals(LESSON1, texts.get(0));
		// The finished row shows the size of the original content, formatted the Android way.
		assertTrue(texts.toString(), texts.contains(Formatter.formatFileSize(app, original.length)));

		list.getChildAt(0).findViewById(R.id.download_finish_list_item_button_play).performClick();
		Intent play = shadowOf(tab).getNextStartedActivity();
		// The play button passes the local file path to the player as "down_path".
		assertEquals(file, play.getStringExtra("down_path"));
		// Registers 60 s of media for the local file path, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<MediaPlayActivity> player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup();
		Host.runFor(2500);
		// While the player holds the file, the file on disk is the decrypted original.
		assertArrayEquals(original, bytes(file));
		assertEquals(60000, ((SeekBar) player.get().findViewById(R.id.seekBar_play)).getMax());
		player.pause().resume();
		Host.runFor(100);
		// A pause and resume must leave the file decrypted too.
		assertArrayEquals(original, bytes(file));
		player.pause().stop().destroy();

		tabs.findViewById(R.id.button_delete).performClick();
		Host.runFor(100);
		list.getChildAt(0).findViewById(R.id.download_finish_list_item_button_delete).performClick();
		Host.runFor(100);
		// Deleting a finished lesson removes both its file and its "1" row.
		assertFalse(new File(file).exists());
		assertTrue(videos("1").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void freeStorageIsShownGreenAboveOneGigabyteAndRedBelow() throws Exception {
		start();
		TextView size = (TextView) downloadTab().findViewById(R.id.courseDownloadAct_textView_size);
		// The free space is above one gigabyte, so the label's background is green.
		assertEquals("2.15 GB 可用,共 4.29 GB", size.getText().toString());
		assertEquals(app.getResources().getColor(R.color.green), ((ColorDrawable) size.getBackground()).getColor());
		// Half the card size leaves 1.07 GB free, below one gigabyte, and the label turns red.
		Host.mountSdCard(1 << 18);
		size = (TextView) Host.currentTab(tabs.getTabHost()).findViewById(R.id.courseDownloadAct_textView_size);
		assertEquals("1.07 GB 可用,共 4.29 GB", size.getText().toString());
		assertEquals(app.getResources().getColor(R.color.red), ((ColorDrawable) size.getBackground()).getColor());
	}

	@Test
	public void offlineTheTabListsTheLocalPapersAndDeletesTheMarkedOnes() throws Exception {
		start();
		QuestionDao dao = new QuestionDao(app, USER);
		ClassEntity exam = new ClassEntity();
		exam.setClassId(11);
		exam.setClassName("会计基础");
		dao.saveClassInfos(exam);
		for (String name : new String[] { "模拟试卷一", "模拟试卷二" }) {
			Paper p = new Paper();
			// The paper ending in "一" gets id 901 and the other 902.
			p.paperId = name.endsWith("一") ? "901" : "902";
			p.paperName = name;
			p.classId = "1011";
			p.examTime = "90";
			p.score = "100";
			dao.savePaperInfos(p, 11, 0, "2024-01-01");
		}
		dao.closeDataBase();
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so the test can go back online later.
		android.net.NetworkInfo online = net.getActiveNetworkInfo();
		// No active network means offline; the left button then offers the local papers.
		shadowOf(net).setActiveNetworkInfo(null);
		CourseDataDownloadActivity tab = downloadTab();
		assertEquals("本地题库", ((Button) tab.findViewById(R.id.courseDownloadAct_button_left)).getText().toString());
		tab.findViewById(R.id.courseDownloadAct_button_left).performClick();
		Host.runFor(100);
		ListView list = (ListView) tab.findViewById(R.id.courseDownloadAct_ListView);
		assertEquals(2, list.getChildCount());

		tabs.findViewById(R.id.button_delete).performClick();
		Host.runFor(100);
		// Delete with no paper marked only shows a prompt.
		assertTrue(Host.visibleTexts(tab.getWindow().getDecorView()).contains("请选择要删除的试卷!"));
		// Clicking the first paper marks it, so the next delete removes only "模拟试卷一".
		list.performItemClick(list.getChildAt(0), 0, 0);
		tabs.findViewById(R.id.button_delete).performClick();
		Host.runFor(100);
		assertEquals(1, list.getChildCount());
		assertEquals("模拟试卷二", ((TextView) list.getChildAt(0).findViewById(R.id.paper_name_child_TextView)).getText().toString());
		dao = new QuestionDao(app, USER);
		// The paper is removed from the local database too, leaving one for class 11.
		assertEquals(1, dao.getLocalPaperInfo(11).size());
		dao.closeDataBase();

		// back online, the screen still lists papers and has no download queue to edit
		shadowOf(net).setActiveNetworkInfo(online);
		// Back online, the delete button must not change the paper list.
		tabs.findViewById(R.id.button_delete).performClick();
		Host.runFor(100);
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void theNetworkLostTheDeleteButtonStillEditsTheDownloadQueue() throws Exception {
		start(LESSON1);
		CourseDataDownloadActivity tab = downloadTab();
		tab.findViewById(R.id.courseDownloadAct_button_left).performClick();
		ListView list = (ListView) tab.findViewById(R.id.courseDownloadAct_ListView);
		try (SlowNetwork net = new SlowNetwork(server.port())) {
			deliver();
			tick();
			// The network is lost while the lesson is queued through the slow link.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			tabs.findViewById(R.id.button_delete).performClick();
			Host.runFor(100);
			// Even offline, edit mode must show the row's delete button.
			assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.download_list_item_button_delete).getVisibility());
		}
	}
}
