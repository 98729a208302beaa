/*
 * Robolectric tests of LoginActivity against the fake server, built on AccountScreens. The account
 * is stored with aes() of its password, and typing the plain password logs in. The first test
 * checks the sure button's input limits, the session preferences, the NotificationService start
 * and MainTabActivity, then the last account filled in on the next login screen. The second test
 * checks that a wrong password shows its toast, starts nothing and saves no token.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.midalor.AccountScreens;
import com.midalor.R;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The phone login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LoginActivityTest extends AccountScreens {

	/**
	 * Reassigned when a second login screen is built, so type and sure always act on the current
	 * one.
	 */
	private LoginActivity login;

	/**
	 * Sets both fields before any check, so the button state read afterwards reflects the pair.
	 */
	private void type(String account, String password) {
		((EditText) login.findViewById(R.id.editt_account)).setText(account);
		((EditText) login.findViewById(R.id.editt_login_password)).setText(password);
	}

	private TextView sure() {
		return (TextView) login.findViewById(R.id.tv_login_sure);
	}

	@Test
	public void loginSavesTheSessionStartsPushAndOpensTheTabs() throws Exception {
		int id = server.addAccount("13900139000", "", aes("secret12"), "Mum");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the button waits for an account of 4 or more and a password of 6 to 16
		type("139", "secret12");
		assertFalse(sure().isEnabled());
		type("13900139000", "secre");
		assertFalse(sure().isEnabled());
		type("13900139000", "secret12secret123");
		assertFalse(sure().isEnabled());
		type("13900139000", "secret12");
		assertTrue(sure().isEnabled());

		sure().performClick();
		// The login answer arrives off the main thread, and the screen finishes once it is saved.
		waitFor(() -> login.isFinishing());
		assertNextStarted(MainTabActivity.class);
		assertEquals(String.valueOf(id), prefs().getString("userid", null));
		assertEquals(server.state.accounts.get(id).token, prefs().getString("token", null));
		assertTrue(prefs().getBoolean("logining", false));
		assertEquals("13900139000", prefs().getString("account_name", null));
		assertEquals("13900139000", prefs().getString("userinfo_phone", null));
		// LAST_ACCOUT is what the next login screen fills into the account field.
		assertEquals("13900139000", prefs().getString("LAST_ACCOUT", null));
		// The push service is the next service the application started.
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// the next login screen offers the last account
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13900139000", ((EditText) login.findViewById(R.id.editt_account)).getText().toString());
	}

	@Test
	public void aWrongPasswordIsToldAndNothingIsSaved() throws Exception {
		server.addAccount("13900139000", "", aes("secret12"), "Mum");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type("13900139000", "wrong123");
		sure().performClick();
		// The failure arrives asynchronously as a toast, so the test waits for any toast before
		// checking its text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.login_accout_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No screen is started and no token is stored after the failed login.
		assertEquals(null, nextStarted());
		assertFalse(prefs().contains("token"));
	}
}
