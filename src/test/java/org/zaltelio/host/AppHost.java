package org.zaltelio.host;

import android.app.Activity;
import android.app.TabActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (README: the start command): the stub school
 * server, the launcher activity, the welcome view waited out, then a screenshot
 * of the first screen in target/ and its visible texts on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends SchoolServerTestBase {
	@Test
	public void start() throws Exception {
		Activity launcher = Host.launch();
		Host.runFor(4000);
		Activity screen = launcher;
		if (launcher instanceof TabActivity) {
			screen = Host.currentTab(((TabActivity) launcher).getTabHost());
			Host.runFor(2000);
		}
		File png = Host.screenshot(screen, new File("target/first-screen.png"));
		System.out.println("Screenshot: " + png.getAbsolutePath());
		List<String> texts = Host.visibleTexts(launcher.getWindow().getDecorView());
		if (screen != launcher) {
			texts.addAll(Host.visibleTexts(screen.getWindow().getDecorView()));
		}
		for (String text : texts) {
			System.out.println("  " + text);
		}
	}
}
