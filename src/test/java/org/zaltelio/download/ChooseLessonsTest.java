/*
 * Tests choosing lessons for download on a bought class's chapter screen, against the stub school
 * server and a simulated SD card. With too few free blocks the tap is refused with a notice.
 * Otherwise the lesson is marked, saved in DaoVideo under code "0", and handed to DownloadService,
 * which writes the file and leaves the row under code "1". When the server has forgotten the
 * login, nothing is queued and no service starts.
 */
package org.zaltelio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zaltelio.course.data.CourseDataActivity;
import org.zaltelio.course.data.CourseSteps;
import org.zaltelio.dao.DaoVideo;
import org.zaltelio.download.util.DownloadMovieItem;
import org.zaltelio.download.util.DownloadService;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.MainApplication;
import org.zaltelio.networkschool.R;
import org.zaltelio.util.ConectURL;

@RunWith(RobolectricTestRunner.class)
public class ChooseLessonsTest extends SchoolServerTestBase {
	private static final String CLASS = "会计基础精讲班", LESSON1 = "1.1 会计的概念与目标", LESSON2 = "1.2 会计的职能与方法";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sdCardWithRoom() {
		// Each test starts with 1 << 19 free 4 KiB blocks on a mounted card.
		Host.mountSdCard(1 << 19);
	}

	/**
	 * The chapters of the class the user bought, in download mode, opened right after logging in;
	 * with sessionForgotten the server has forgotten the login before the chapter list is asked.
	 */
	private CourseDataActivity boughtClassInDownloadMode(boolean sessionForgotten) throws Exception {
		CourseSteps.logIn(server, "stu");
		server.store().grantCourse("stu", "101", "2099-12-31", true);
		Intent classHost = CourseSteps.tap(CourseSteps.courseTab(CLASS), R.id.courseAct_expandableListView, CLASS);
		// Sessions are dropped after the class host's intent is taken but before the chapter
		// screen asks for its list.
		if (sessionForgotten)
			server.store().forgetSessions();
		CourseDataActivity data = CourseSteps.classScreen(classHost, LESSON1);
		// The download button puts the lesson list into choosing mode.
		data.findViewById(R.id.courseDtAct_button_course_download).performClick();
		return data;
	}

	private static AbsListView lessons(CourseDataActivity data) {
		return (AbsListView) data.findViewById(R.id.courseDtAct_expandableListView);
	}

	/**
	 * The user's download rows with the given code. In these tests, "0" rows are queued and "1"
	 * rows are finished.
	 */
	private List<HashMap<String, Object>> videos(String downCode) {
		DaoVideo dao = new DaoVideo(app);
		List<HashMap<String, Object>> l = dao.queryDownListByUserName("stu", downCode);
		dao.closeDataBase();
		return l;
	}

	@Test
	public void aChosenLessonIsQueuedAndDownloadedByTheService() throws Exception {
		CourseDataActivity data = boughtClassInDownloadMode(false);
		// Fewer free blocks, enough for the app to refuse with its low-space notice. The card is
		// restored before the next tap.
		Host.mountSdCard(1 << 17);
		Host.tapRow(lessons(data), LESSON2);
		assertTrue(Host.noticeShown(data, "内存不足50M,下载失败"));
		assertNull(shadowOf(app).getNextStartedService());

		Host.mountSdCard(1 << 19);
		Host.tapRow(lessons(data), LESSON1);
		// The play icon sits in the same row as the lesson's text and turns into a check mark once
		// the lesson is chosen.
		View icon = ((View) Host.withText(lessons(data), LESSON1).getParent()).findViewById(R.id.child_item_imageView_play);
		assertEquals(R.drawable.check_alt, shadowOf(icon.getBackground()).getCreatedFromResId());
		List<HashMap<String, Object>> queued = videos("0");
		assertEquals(1, queued.size());
		assertEquals(LESSON1, queued.get(0).get("MyClassName"));
		assertEquals("http://school.example/search/upload/video/50101.mp4", queued.get(0).get("VideoUrl"));
		Intent start = shadowOf(app).getNextStartedService();
		// The start intent carries servicetype 99 and the item to download, named after the
		// lesson.
		assertEquals(99, start.getIntExtra("servicetype", 0));
		assertEquals(LESSON1 + ".mp4", ((DownloadMovieItem) start.getSerializableExtra("downloadurl")).getMovieName());

		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		// ServiceController.create runs only onCreate, so the start command is delivered by hand.
		service.onStartCommand(start, 0, 1);
		// The download counts as done once the app's list of download items is empty.
		assertTrue(Host.runUntil(() -> MainApplication.getInstance().getDownloadItems().isEmpty(), 10000));
		service.onDestroy();
		assertEquals(1, videos("1").size());
		// The downloaded file lies under ConectURL.fileVideos() with the lesson's name.
		assertTrue(new File(ConectURL.fileVideos() + LESSON1 + ".mp4").isFile());
	}

	@Test
	public void whereTheServerDoesNotKnowThePurchaseNothingIsQueued() throws Exception {
		CourseDataActivity data = boughtClassInDownloadMode(true);
		Host.tapRow(lessons(data), LESSON1);
		// A purchase the server does not know is refused with the seven-day return notice, and
		// nothing is queued or started.
		assertTrue(Host.noticeShown(data, "该课程在七天保退服务中,尚不能下载"));
		assertTrue(videos("0").isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
