package org.zaltelio.tabhost.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.zaltelio.dao.DaoVideo;
import org.zaltelio.download.util.DownloadMovieItem;
import org.zaltelio.download.util.DownloadService;
import org.zaltelio.host.Host;
import org.zaltelio.networkschool.MainApplication;
import org.zaltelio.networkschool.R;
import org.zaltelio.stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDataDownloadActivityTest {
	private SchoolServer server;
	private DownloadService service;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		service = Robolectric.buildService(DownloadService.class).create().get();
	}

	@After
	public void tearDown() {
		service.onDestroy();
		server.stop();
	}

	/** Hands the service every intent the app started. */
	private void deliver() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			service.onStartCommand(i, 0, 1);
	}

	private TabActivity tabs;

	private CourseDataDownloadActivity openTab() throws Exception {
		Host.runFor(4500);
		((RadioButton) tabs.findViewById(R.id.radio_button3)).setChecked(true);
		return (CourseDataDownloadActivity) Host.currentTab(tabs.getTabHost());
	}

	@Test
	public void probe() throws Exception {
		tabs = (TabActivity) Host.launch();
		Host.signIn(server, "stu", "secret1");
		new DaoVideo(RuntimeEnvironment.getApplication()).insertOrUpdate("101", "会计基础精讲班", "50101", "1.1 会计的概念与目标",
				"http://school.example/search/upload/video/50101.mp4", "stu", "0");
		CourseDataDownloadActivity tab = openTab();
		deliver();
		List<DownloadMovieItem> items = MainApplication.getInstance().getDownloadItems();
		System.out.println("items " + items.size()+" user="+org.zaltelio.util.UniversalMethod.getUserName()+" rows="+new DaoVideo(RuntimeEnvironment.getApplication()).queryAllDownLoadUrl("stu"));
		tab.findViewById(R.id.courseDownloadAct_button_left).performClick();
		Host.runFor(1500);
		ListView list = (ListView) tab.findViewById(R.id.courseDownloadAct_ListView);
		System.out.println("texts " + Host.visibleTexts(list));
		System.out.println("texts " + Host.visibleTexts(tab.getWindow().getDecorView()));
	}
}
