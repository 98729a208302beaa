/*
 * Walks the sign-up that is reached from the sign-in link. A form whose e-mail lacks an @ is
 * turned away with a toast, and no account is created. The same form, with the address corrected,
 * creates the account on the server and logs it in. The session ends up in the preferences and the
 * main tabs open, as after a sign-in.
 */
package com.midalor.activity.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.midalor.AccountScreens;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.State.Account;

/** The overseas sign-up, reached from the sign-in: the e-mail is checked, then the account made and logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class SingUpActivityTest extends AccountScreens {

	/**
	 * Fills one of the form's fields, named by its view id, without pressing anything.
	 */
	private void type(SingUpActivity signUp, int id, String text) {
		((EditText) signUp.findViewById(id)).setText(text);
	}

	@Test
	public void signUpChecksTheEmailThenMakesTheAccountAndLogsIn() throws Exception {
		SingInActivity signIn = Robolectric.buildActivity(SingInActivity.class).setup().get();
		signIn.findViewById(R.id.tv_sing_up).performClick();
		// The sign-in closes itself as it hands over to the sign-up.
		assertTrue(signIn.isFinishing());
		Intent next = shadowOf(signIn).getNextStartedActivity();
		assertEquals(SingUpActivity.class.getName(), next.getComponent().getClassName());
		SingUpActivity signUp = Robolectric.buildActivity(SingUpActivity.class, next).setup().get();

		type(signUp, R.id.edit_sing_up_phone_number, "4915112345678");
		// The address has no @, which makes the first press fail.
		type(signUp, R.id.edit_sing_up_email, "anna.example.com");
		type(signUp, R.id.edit_sing_up_password, "secret12");
		type(signUp, R.id.edit_sing_up_comfire, "secret12");
		// The button is enabled once every field has text, so it is the e-mail check that rejects
		// this press.
		assertTrue(signUp.findViewById(R.id.bt_sing_up).isEnabled());
		signUp.findViewById(R.id.bt_sing_up).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("please check email", ShadowToast.getTextOfLatestToast());
		// The bad address is caught before any request: the server has no account yet.
		assertTrue(server.state.accounts.isEmpty());

		type(signUp, R.id.edit_sing_up_email, "anna@example.com");
		signUp.findViewById(R.id.bt_sing_up).performClick();
		waitFor(() -> signUp.isFinishing());
		// Exactly one account exists at this point, so the first value is the new one.
		Account account = server.state.accounts.values().iterator().next();
		assertEquals("anna@example.com", account.email);
		assertEquals("4915112345678", account.phone);
		assertEquals(aes("secret12"), account.password);
		assertNextStarted(MainTabActivity.class);
		assertEquals(String.valueOf(account.id), prefs().getString("userid", null));
		assertEquals(account.token, prefs().getString("token", null));
		assertTrue(prefs().getBoolean("logining", false));
		// Unlike an e-mail sign-in, the stored account name is the phone number given at sign-up.
		assertEquals("4915112345678", prefs().getString("account_name", null));
	}
}
