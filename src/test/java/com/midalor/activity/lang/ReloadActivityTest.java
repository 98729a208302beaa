/*
 * Checks that a request whose token is refused opens ReloadActivity with the message for that
 * case, and that its button logs out. The first case lets MyFamilyActivity run with an expired
 * token. The second saves a fresh login, logs in again on the server and lets
 * MySetDeviceListActivity run while the push service is up. Confirming then clears the saved
 * login, stops the push service, finishes every screen still open and starts StartActivity with
 * clear top.
 */
package com.midalor.activity.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.midalor.AccountScreens;
import com.midalor.R;
import com.midalor.activity.MyFamilyActivity;
import com.midalor.activity.StartActivity;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A request whose token the server no longer takes: 2205 when it expired, 2204 when the account
 * logged in elsewhere. ReloadActivity tells so, and its button logs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ReloadActivityTest extends AccountScreens {

	/** Waits for the ReloadActivity a screen's request opens, checks its message and starts it. */
	private ReloadActivity reloadOpened(int message) throws Exception {
		// The request runs asynchronously and starts ReloadActivity through the application, so
		// this polls the application's started intents.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReloadActivity.class.getName(), intent.getComponent().getClassName());
		// Compared exactly: the intent must carry new task and clear top and no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		ReloadActivity reload = Robolectric.buildActivity(ReloadActivity.class, intent).setup().get();
		// The dialog is already showing once setup ends.
		assertTrue(latestDialog().isShowing());
		assertEquals(string(message), ((TextView) latestDialog().findViewById(R.id.dialog_content)).getText().toString());
		return reload;
	}

	@Test
	public void aTokenNoLongerTakenOpensReloadWhoseButtonLogsOut() throws Exception {
		loggedIn();
		prefs().edit().putString("token", "expired").commit();
		Activity families = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		// The first reload is finished so the second case opens its own.
		reloadOpened(R.string.relogin_token_fail).finish();

		// logged in again, then elsewhere
		prefs().edit().putString("token", server.login(userId)).commit();
		server.login(userId);
		// The push service is created here so its stopping itself can be checked after logout.
		NotificationService push = Robolectric.buildService(NotificationService.class).create().get();
		Activity devices = Robolectric.buildActivity(MySetDeviceListActivity.class).setup().get();
		ReloadActivity reload = reloadOpened(R.string.relogin_other_login);

		clickInDialog(R.id.center_sure_btn);
		assertFalse(latestDialog().isShowing());
		assertFalse(prefs().getBoolean("logining", true));
		assertEquals(null, prefs().getString("token", null));
		assertEquals(null, prefs().getString("userid", null));
		assertTrue(shadowOf(push).isStoppedBySelf());
		// The family screen from the first case is still open and must close too, along with the
		// device list and the reload screen.
		assertTrue(families.isFinishing());
		assertTrue(devices.isFinishing());
		assertTrue(reload.isFinishing());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
