/*
 * Robolectric tests of registration, each starting from the sign-in screen's new-user button. A
 * successful registration must create the account on the stub server. Its result is handed back to
 * the sign-in screen, which then shows the new name and password and a success notice. The
 * agreement button loads the agreement from the server into a dialog, and a name shorter than four
 * characters is refused without reaching the server.
 */
package org.zaltelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.zaltelio.host.Host;
import org.zaltelio.host.SchoolServerTestBase;
import org.zaltelio.networkschool.R;

@RunWith(RobolectricTestRunner.class)
public class NewUserActivityTest extends SchoolServerTestBase {
	/**
	 * The sign-in screen is kept so the registration result can be delivered back to it.
	 */
	private LoginActivity login;
	/**
	 * The recorded start-for-result request; its intent is needed again when the result is
	 * delivered.
	 */
	private IntentForResult toNewUser;
	private NewUserActivity newUser;

	@Before
	public void openFromTheLoginScreen() throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginAct_button_new_user).performClick();
		// The new-user screen is started for a result, so it is read with
		// getNextStartedActivityForResult and not getNextStartedActivity.
		toNewUser = shadowOf(login).getNextStartedActivityForResult();
		newUser = (NewUserActivity) Host.start(toNewUser.intent);
	}

	/**
	 * Fills both fields, ticks the agreement box and clicks yes. Every attempt therefore differs
	 * only in the name and password given.
	 */
	private void submit(String user, String password) {
		((EditText) newUser.findViewById(R.id.newUserAct_editText_user)).setText(user);
		((EditText) newUser.findViewById(R.id.newUserAct_editText_password)).setText(password);
		((CheckBox) newUser.findViewById(R.id.newUserAct_checkBox)).setChecked(true);
		newUser.findViewById(R.id.newUserAct_button_yes).performClick();
	}

	@Test
	public void registerFillsTheLoginFields() {
		submit("newstudent", "secret9");
		// Polls for up to 5000 ms: the screen finishes only after the server has answered.
		assertTrue(Host.runUntil(() -> newUser.isFinishing(), 5000));
		assertTrue(server.store().checkPassword("newstudent", "secret9"));
		// The finished screen's result code and intent are delivered to the sign-in screen by
		// hand, as if it were returning there.
		shadowOf(login).receiveResult(toNewUser.intent, shadowOf(newUser).getResultCode(),
				shadowOf(newUser).getResultIntent());
		Host.runFor(100);
		assertEquals("newstudent", ((TextView) login.findViewById(R.id.loginAct_editText_user)).getText().toString());
		assertEquals("secret9", ((TextView) login.findViewById(R.id.loginAct_editText_password)).getText().toString());
		// visibleTexts gathers the shown texts under the decor view, so this checks that the
		// success notice is on screen.
		assertTrue(Host.visibleTexts(login.getWindow().getDecorView()).contains("注册成功"));
	}

	@Test
	public void agreementShowsTheServersText() {
		newUser.findViewById(R.id.newUserAct_button_agreement).performClick();
		// Waits until the latest dialog has a title view, which means the agreement has been
		// loaded into it.
		assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("示例网校注册服务协议", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString()
				.contains("用户在注册时应提供真实、准确的个人资料"));
	}

	@Test
	public void tooShortUserNameIsRefused() {
		// "abc" has three characters, below the allowed 4 to 18.
		submit("abc", "secret9");
		Host.runFor(500);
		assertTrue(Host.visibleTexts(newUser.getWindow().getDecorView()).contains("账号长度应在4-18位之间!"));
		assertFalse(newUser.isFinishing());
		// The refusal happens before any request, so the server holds no "abc" account.
		assertFalse(server.store().exists("abc"));
	}
}
