/*
 * Tests registration by phone. In the first test, registration is opened from the login's title
 * bar. It moves through the fragments tagged enter_sms_code, write_psw and regist_succ, using the
 * SMS code read from the server. It then checks the new account, the saved login preferences, the
 * push service start and the final step to the main tabs. The second test has a number that is
 * already registered: it gets a dialog instead of a code, and the dialog leads back to the login
 * with the number filled in. regist is set by each test before the helpers use it.
 */
package com.midalor.activity.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.midalor.AccountScreens;
import com.midalor.R;
import com.midalor.activity.LoginActivity;
import com.midalor.activity.MainTabActivity;
import com.midalor.fragment.regist.RegistSuccFragment;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import watchserver.State.Account;

/** Registration by phone, from the login's title bar: number, SMS code, password, done. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class RegistActivityTest extends AccountScreens {

	private RegistActivity regist;

	private boolean shown(String tag) {
		Fragment fragment = regist.getSupportFragmentManager().findFragmentByTag(tag);
		// Needing isResumed means a fragment that is still held but no longer current does not
		// count, so each wait sees the step really change.
		return fragment != null && fragment.isResumed();
	}

	private void type(int id, String text) {
		((EditText) regist.findViewById(id)).setText(text);
	}

	@Test
	public void registeringByPhoneMakesTheAccountAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.viewtitle_login).findViewById(R.id.tv_title_sure).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		regist = Robolectric.buildActivity(RegistActivity.class, next).setup().get();

		type(R.id.editt_regiest_number, "13700137000");
		regist.findViewById(R.id.tv_get_sms_code).performClick();
		waitFor(() -> shown("enter_sms_code"));
		// Reads from the fake server the code it sent to this number; null would mean no code was
		// sent.
		String code = server.smsCode("13700137000", 1);
		assertNotNull(code);
		type(R.id.et_code, code);
		regist.findViewById(R.id.btn_next).performClick();
		waitFor(() -> shown("write_psw"));

		type(R.id.et_psw, "secret12");
		regist.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> shown("regist_succ"));
		assertTrue(shown("regist_succ"));
		// Takes the first account, which holds only while this registration is the one account the
		// server has.
		Account account = server.state.accounts.values().iterator().next();
		assertEquals("13700137000", account.phone);
		// The server stores the password encrypted with aes, never the typed text.
		assertEquals(aes("secret12"), account.password);
		// A finished registration also logs in: the user id, token, login flag and last account
		// are saved as after a login.
		assertEquals(String.valueOf(account.id), prefs().getString("userid", null));
		assertEquals(account.token, prefs().getString("token", null));
		assertTrue(prefs().getBoolean("logining", false));
		assertEquals("13700137000", prefs().getString("LAST_ACCOUT", null));
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		regist.getSupportFragmentManager().findFragmentByTag("regist_succ").getView().findViewById(R.id.btn_start).performClick();
		// The start button finishes registration and starts the main tabs.
		assertTrue(regist.isFinishing());
		assertNextStarted(MainTabActivity.class);
	}

	@Test
	public void aRegisteredNumberIsSentToTheLoginWithTheNumber() throws Exception {
		// The number is registered before the screen opens, so the code request must be refused.
		server.addAccount("13700137000", "", aes("secret12"), "Dad");
		regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(R.id.editt_regiest_number, "13700137000");
		regist.findViewById(R.id.tv_get_sms_code).performClick();
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		// No code was sent to the number, so the refusal came before any SMS.
		assertEquals(null, server.smsCode("13700137000", 1));
		clickInDialog(R.id.dialog_sureand_btn);
		// The dialog's sure button closes registration and opens the login with the number carried
		// over.
		assertTrue(regist.isFinishing());
		Intent next = shadowOf(regist).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("13700137000", ((EditText) login.findViewById(R.id.editt_account)).getText().toString());
	}
}
