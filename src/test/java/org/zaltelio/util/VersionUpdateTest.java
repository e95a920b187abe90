package org.zaltelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest extends SchoolServerTestBase {
	@Test
	public void checkByHandSaysThisIsTheNewestVersion() throws Exception {
		Activity tabs = Host.launch();
		Host.runFor(3500);
		tabs.findViewById(R.id.radio_button4).performClick();
		Activity other = Host.currentTab(((TabActivity) tabs).getTabHost());
		other.findViewById(R.id.otherAct_update).performClick();
		Host.runFor(1000);
		assertTrue(Host.visibleTexts(other.getWindow().getDecorView()).contains("当前已是最新版本"));
	}

	@Test
	public void checkAtStartOffersANewerVersion() throws Exception {
		server.store().publishVersion(2, "1.1", "修复若干问题", "http://school.example/search/upload/app/networkschool.apk");
		Activity tabs = Host.launch();
		Host.runFor(1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = Host.visibleTexts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("最新版本：1.1    当前版本：1.0"));
		dialog.findViewById(R.id.update_update).performClick();
		assertEquals("http://school.example/search/upload/app/networkschool.apk",
				shadowOf(tabs).getNextStartedActivity().getDataString());
	}
}
