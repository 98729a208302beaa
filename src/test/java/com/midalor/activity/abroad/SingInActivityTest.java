/*
 * Signs in with an e-mail account and checks what the login leaves behind. It checks that the main
 * tabs are started, that the session is written to the shared preferences, and that the push
 * notification service is launched.
 */
package com.midalor.activity.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.midalor.AccountScreens;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The overseas sign-in, with an e-mail account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class SingInActivityTest extends AccountScreens {

	@Test
	public void signInWithTheEmailSavesTheSessionAndOpensTheTabs() throws Exception {
		// The returned id is the key both for the stored userid and for the account's token in the
		// server state.
		int id = server.addAccount("", "anna@example.com", aes("secret12"), "Anna");
		SingInActivity signIn = Robolectric.buildActivity(SingInActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.edit_sing_in_phone)).setText("anna@example.com");
		((EditText) signIn.findViewById(R.id.edit_sing_in_password)).setText("secret12");
		assertTrue(signIn.findViewById(R.id.bt_sign_in).isEnabled());
		signIn.findViewById(R.id.bt_sign_in).performClick();
		// The login reply arrives asynchronously, so the stored values are read only once the
		// sign-in has finished.
		waitFor(() -> signIn.isFinishing());

		assertNextStarted(MainTabActivity.class);
		// Both the account name and the last account hold the typed e-mail, because this account
		// has no phone.
		assertEquals(String.valueOf(id), prefs().getString("userid", null));
		assertEquals(server.state.accounts.get(id).token, prefs().getString("token", null));
		assertTrue(prefs().getBoolean("logining", false));
		assertEquals("anna@example.com", prefs().getString("account_name", null));
		assertEquals("anna@example.com", prefs().getString("LAST_ACCOUT", null));
		// A successful login also starts the push service, which the application shadow records as
		// its next started service.
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
