package org.zaltelio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.stub.SchoolServer;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.util.UniversalMethod;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void logInStoresTheUserAndOpensTheTabs() {
		LoginActivity login = Host.signIn(server, "student1", "secret1");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("student1", UniversalMethod.getUserName());
		assertEquals("student1", UserInfo.getUserName());
	}
}
