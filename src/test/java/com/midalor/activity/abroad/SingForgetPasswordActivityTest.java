/*
 * Drives the forgotten-password request from the sign-in screen to the server's outgoing mail. The
 * sign-in's link must start the reset screen, which is then built from that very intent. After the
 * address is typed and sent, the test waits for the reset screen to finish before reading the
 * toast and the addresses the server mailed.
 */
package com.midalor.activity.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.midalor.AccountScreens;
import com.midalor.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The e-mail password link, asked for from the sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class SingForgetPasswordActivityTest extends AccountScreens {

	@Test
	public void theLinkIsMailedToTheAccountsAddress() throws Exception {
		// The account has only an e-mail, and it is the same address typed into the reset screen
		// below.
		server.addAccount("", "anna@example.com", aes("secret12"), "Anna");
		SingInActivity signIn = Robolectric.buildActivity(SingInActivity.class).setup().get();
		signIn.findViewById(R.id.tv_sing_in_forget_password).performClick();
		Intent next = shadowOf(signIn).getNextStartedActivity();
		assertEquals(SingForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

		SingForgetPasswordActivity forget = Robolectric.buildActivity(SingForgetPasswordActivity.class, next).setup().get();
		((EditText) forget.findViewById(R.id.edit_send_link_email)).setText("anna@example.com");
		forget.findViewById(R.id.bt_send_link).performClick();
		// The send is answered off the main thread, so the checks below wait until the screen has
		// closed.
		waitFor(() -> forget.isFinishing());
		assertTrue(forget.isFinishing());
		assertEquals("send success", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("anna@example.com"), server.mails());
	}
}
