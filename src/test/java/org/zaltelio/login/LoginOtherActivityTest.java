/*
 * Robolectric tests of the third-party sign-in screen reached from the sign-in screen's
 * other-login button. The QQ Zone choice must show the auth_error toast. The Sina choice opens
 * AuthorizationActivity, which shows the same toast and finishes itself.
 */
package org.zaltelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zaltelio.host.Host;
import org.zaltelio.networkschool.R;

@RunWith(RobolectricTestRunner.class)
public class LoginOtherActivityTest {

	/**
	 * Clicks the view with the given id and asserts that the intent it started targets the
	 * expected class. It then starts that intent through Host.start and returns the new activity.
	 */
	private static Activity open(Activity from, int id, Class<?> expected) throws Exception {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Host.start(next);
	}

	private LoginOtherActivity otherLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return (LoginOtherActivity) open(login, R.id.loginAct_button_other_login, LoginOtherActivity.class);
	}

	@Test
	public void qZoneSignInIsRefused() throws Exception {
		LoginOtherActivity other = otherLogin();
		other.findViewById(R.id.loginAct_other_editText_qqZone).performClick();
		// Lets 100 ms of main-thread work run so the toast has been posted before it is read.
		Host.runFor(100);
		assertEquals(other.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaSignInOpensTheAuthorizationWhichReportsTheRefusal() throws Exception {
		LoginOtherActivity other = otherLogin();
		Activity authorization = open(other, R.id.loginAct_other_editText_sina, AuthorizationActivity.class);
		// ShadowToast reports the toast shown most recently in the whole test, which here is the
		// one AuthorizationActivity posted.
		assertEquals(other.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
		assertTrue(authorization.isFinishing());
	}
}
