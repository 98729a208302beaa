/*
 * Drives the forgot-password screen through each step against the test server: the number, the
 * confirm dialog, the SMS code fragment, the new password fragment and the success dialog.
 * Afterwards it checks what the server and the app's shared preferences hold. atTheCodeStep stores
 * an account and walks a fresh activity up to the code fragment, leaving controller and find set
 * for the test that calls it. shown and type then read and write whatever screen find holds.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.AccountScreens;
import com.midalor.R;

import java.util.concurrent.TimeUnit;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A forgotten password, reset by SMS from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LoginFindBackPasswordActivityTest extends AccountScreens {

	/**
	 * Kept so a test can recreate the same activity; only atTheCodeStep assigns it.
	 */
	private ActivityController<LoginFindBackPasswordActivity> controller;
	/**
	 * The screen that shown and type act on; each test must assign it before calling them.
	 */
	private LoginFindBackPasswordActivity find;

	/**
	 * True only when the fragment with this tag is both added and resumed, so a step that is being
	 * replaced or was torn down does not count as shown.
	 */
	private boolean shown(String tag) {
		Fragment fragment = find.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isResumed();
	}

	private void type(int id, String text) {
		((EditText) find.findViewById(id)).setText(text);
	}

	/** The reset asked for the account's number, up to the code step: the first code is sent. */
	private void atTheCodeStep(String number) throws Exception {
		server.addAccount(number, "", aes("forgotten"), "Mum");
		controller = Robolectric.buildActivity(LoginFindBackPasswordActivity.class).setup();
		find = controller.get();
		type(R.id.editt_find_password_number, number);
		find.findViewById(R.id.tv_reset_sure).performClick();
		// The confirm dialog appears after the tap rather than at once, so the test polls for it
		// instead of reading latestDialog straight away.
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		clickInDialog(R.id.dialog_sureand_btn);
		waitFor(() -> shown("RegiestSmsCodeFragment"));
	}

	@Test
	public void theSmsCodeSetsANewPasswordAndLogsIn() throws Exception {
		int id = server.addAccount("13900139000", "", aes("forgotten"), "Mum");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		// The forgot-password link must start this activity, and the same intent is used to build
		// it, so the screen gets whatever extras the login screen put in.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginFindBackPasswordActivity.class.getName(), next.getComponent().getClassName());
		find = Robolectric.buildActivity(LoginFindBackPasswordActivity.class, next).setup().get();

		type(R.id.editt_find_password_number, "13900139000");
		find.findViewById(R.id.tv_reset_sure).performClick();
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		assertEquals(string(R.string.send_code_to) + "13900139000",
				((TextView) latestDialog().findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		clickInDialog(R.id.dialog_sureand_btn);
		waitFor(() -> shown("RegiestSmsCodeFragment"));
		// The code the server generated for this number; typing it back is what lets the code step
		// advance.
		String code = server.smsCode("13900139000", 2);
		assertNotNull(code);

		type(R.id.editt_regiest_code, code);
		find.findViewById(R.id.tv_set_sms_code_sure).performClick();
		waitFor(() -> shown("RegiestPasswordFragment"));
		type(R.id.editt_regiest_password, "remember1");
		find.findViewById(R.id.tv_set_password_sure).performClick();
		// Requiring center_sure_btn tells the success dialog apart from the earlier confirm
		// dialog, which carries dialog_sureand_btn instead.
		waitFor(() -> latestDialog() != null && latestDialog().isShowing()
				&& latestDialog().findViewById(R.id.center_sure_btn) != null);
		// The stored password is compared in the same encrypted form the account was created with.
		assertEquals(aes("remember1"), server.state.accounts.get(id).password);
		assertEquals(string(R.string.change_success),
				((TextView) latestDialog().findViewById(R.id.dialog_content)).getText().toString());

		clickInDialog(R.id.center_sure_btn);
		assertTrue(find.isFinishing());
		assertNextStarted(MainTabActivity.class);
		// After the OK tap the app is logged in as this account: the id and token match the
		// server's record, and the typed number is remembered as the last account.
		assertEquals(String.valueOf(id), prefs().getString("userid", null));
		assertEquals(server.state.accounts.get(id).token, prefs().getString("token", null));
		assertTrue(prefs().getBoolean("logining", false));
		assertEquals("13900139000", prefs().getString("LAST_ACCOUT", null));
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void resendAfterTheCountdownSendsANewResetCode() throws Exception {
		atTheCodeStep("13900139000");
		assertNotNull(server.smsCode("13900139000", 2));
		// Removing the first code means the wait below can end only when the resend makes the
		// server store a new code under the same key.
		server.state.smsCodes.remove("13900139000/2");
		// Advancing the main looper by 121 seconds runs the countdown out, after which the label
		// shows the reset text and is tapped to resend.
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		TextView resend = (TextView) find.findViewById(R.id.tv_count_time);
		assertEquals(string(R.string.get_sms_code_reset), resend.getText().toString());
		resend.performClick();
		waitFor(() -> server.smsCode("13900139000", 2) != null);
	}

	@Test
	public void theCodeStepOutlivesARecreatedScreenWithItsNumber() throws Exception {
		atTheCodeStep("13900139000");
		// recreate() destroys the activity and returns a new instance, so find must be reassigned.
		// The code fragment and the number in its prompt have to survive the recreation.
		find = controller.recreate().get();
		assertTrue(shown("RegiestSmsCodeFragment"));
		View step = find.getSupportFragmentManager().findFragmentByTag("RegiestSmsCodeFragment").getView();
		assertTrue(((TextView) step.findViewById(R.id.tv_code_prompt)).getText().toString().contains("13900139000"));
	}
}
