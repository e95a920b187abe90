/*
 * Robolectric tests of the sign-in screen against the stub school server, run with no stored user
 * at the start. A good sign-in must open the tab screen and store the name in two places. Empty
 * fields must be refused on the screen itself. A password the server rejects must show the
 * server's message, open nothing and store no user.
 */
package org.zaltelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.util.UniversalMethod;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SchoolServerTestBase {
	@Before
	public void loggedOut() {
		// Clears any stored user so that one test's sign-in cannot leak into the next.
		UserInfo.UserInfoRemove();
	}

	@Test
	public void logInStoresTheUserAndOpensTheTabs() {
		// Host.signIn is handed the running server, so it can use that server's accounts for the
		// name and password given.
		LoginActivity login = Host.signIn(server, "student1", "secret1");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		// The name is checked through both UniversalMethod and UserInfo, because a successful
		// sign-in must fill each of them.
		assertEquals("student1", UniversalMethod.getUserName());
		assertEquals("student1", UserInfo.getUserName());
	}

	@Test
	public void emptyUserOrPasswordIsRefusedWithItsMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.loginAct_editText_user);
		EditText password = (EditText) login.findViewById(R.id.loginAct_editText_password);
		// The first click has both fields empty, and only the user field gets an error. The
		// password error appears only once a name is filled in.
		login.findViewById(R.id.loginAct_button_login).performClick();
		// getError returns a CharSequence. String.valueOf turns a missing error into the text
		// "null", so the comparison fails instead of throwing.
		assertEquals("账号不能为空", String.valueOf(user.getError()));
		user.setText("student1");
		login.findViewById(R.id.loginAct_button_login).performClick();
		assertNull(user.getError());
		assertEquals("密码不能为空", String.valueOf(password.getError()));
		// Lets 300 ms of queued work run, so a sign-in that had wrongly gone ahead would show up
		// as a started activity.
		Host.runFor(300);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		// Registers the account so that only the password is wrong, not the name.
		server.store().register("student1", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginAct_editText_user)).setText("student1");
		((EditText) login.findViewById(R.id.loginAct_editText_password)).setText("wrong1");
		login.findViewById(R.id.loginAct_button_login).performClick();
		// Polls for up to 8000 ms until the notice with the server's message text appears.
		assertTrue(Host.runUntil(() -> Host.noticeShown(login, "用户名或密码错误"), 8000));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused sign-in must leave no user name stored.
		assertNull(UniversalMethod.getUserName());
	}
}
