/*
 * Covers system settings, reached from the "mine" tab. The tests check the account shown in
 * settings, a password change that first confirms the old one, the about page and an update check
 * that downloads the new version and starts its install. They also check that logout clears the
 * session on the server and in preferences, and the list of open screens that logout closes.
 * settings() logs in, waits for my page to load, drops the intents loading started and opens
 * settings, keeping the main tabs in main so logout's closing of them can be checked.
 */
package com.midalor.activity.peng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.EduMineBase;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;
import com.midalor.activity.StartActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.activity.lang.MySetActivity;
import com.midalor.application.MyApplication;
import com.midalor.service.UpdateVersionService;
import com.midalor.util.AESOperator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import watchserver.State.Account;

/** System settings: the account, changing the password, about, the update check and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class SystemSetActivityTest extends EduMineBase {

	/**
	 * Set by settings() and by the last test, so logout tests can check the tabs finish too.
	 */
	private MainTabActivity main;

	/** Opens the settings from the "mine" tab. */
	private SystemSetActivity settings() {
		loggedIn();
		main = mainTabs();
		MySetActivity mine = tab(main, MainTabActivity.MY_SET, MySetActivity.class);
		waitFor(() -> "Dad".equals(((TextView) mine.findViewById(R.id.tv_username)).getText().toString()));
		forgetStarted();
		mine.findViewById(R.id.siv_set).performClick();
		SystemSetActivity settings = next(mine, SystemSetActivity.class);
		assertEquals("13800138000", ((TextView) settings.findViewById(R.id.system_set_current_count)
				.findViewById(R.id.tv_info)).getText().toString());
		return settings;
	}

	/** Types the old password into the dialog the password row opens, and confirms it. */
	private static void checkOldPassword(SystemSetActivity settings, String password) {
		settings.findViewById(R.id.system_set_modif_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input_and_hint)).setText(password);
		dialog.findViewById(R.id.dialog_input_and_hint_sure_btn).performClick();
	}

	private static void typeNewPassword(ModifyPasswordActivity modify, String password) {
		((EditText) modify.findViewById(R.id.modify_password_password_edittext)).setText(password);
		modify.findViewById(R.id.viewtitle_modify_password).findViewById(R.id.tv_title_sure).performClick();
	}

	@Test
	public void thePasswordIsChangedOnceTheOldOneIsConfirmed() throws Exception {
		SystemSetActivity settings = settings();
		Account me = server.state.accounts.get(userId);
		// The stored password is set to the encrypted form of a known text, so typing that text
		// must pass the check.
		me.password = AESOperator.getInstance().encrypt("secret1");

		checkOldPassword(settings, "secret1");
		// The old password is checked on the server before the change screen opens, so this waits
		// for the start.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
		assertEquals("13800138000", ((TextView) modify.findViewById(R.id.modify_password_count_context)).getText().toString());
		typeNewPassword(modify, "newsecret1");
		waitFor(modify::isFinishing);
		// The server holds the new password encrypted the same way the app encrypts it.
		assertEquals(AESOperator.getInstance().encrypt("newsecret1"), me.password);
		assertTrue(toasted(R.string.change_success));
	}

	@Test
	public void aboutOpensItsWebPage() {
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.system_set_about_heremi).performClick();
		WebViewActivity web = next(settings, WebViewActivity.class);
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.web_view));
		// The about URL carries the app version and the platform as query parameters.
		assertEquals("http://web.example/midalor/about.html?v=1.0&f=android", page.getLastLoadedUrl());
		assertEquals(text(R.string.app_about), ((TextView) web.findViewById(R.id.viewtitle_webview)
				.findViewById(R.id.tv_title_cenent_title)).getText().toString());
	}

	@Test
	public void checkingForAnUpdateOffersTheNewVersionAndDownloadsIt() throws Exception {
		// A few bytes whose exact copy must end up in the downloaded file.
		byte[] apk = { 'P', 'K', 3, 4, 9 };
		server.setAppVersion("1.1", apk);
		SystemSetActivity settings = settings();
		// The previous dialog is kept so the wait sees a newly shown one, not an older one.
		Dialog before = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.system_set_check_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.tv_dialog_edit_message)).getText().toString().contains("1.1"));
		// On this dialog the tv_negative_button starts the download and closes the offer.
		offer.findViewById(R.id.tv_negative_button).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateVersionService.class.getName(), download.getComponent().getClassName());
		assertFalse(offer.isShowing());

		// The recorded intent is run by hand: the service is built from it and given a command,
		// because a started service is only recorded.
		Robolectric.buildService(UpdateVersionService.class, download).create().startCommand(0, 1);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The install intent is typed as a package archive, and its file must hold exactly the
		// served bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void logoutEndsTheSessionAndOpensTheStart() {
		SystemSetActivity settings = settings();
		String token = prefs().getString("token", "");
		settings.findViewById(R.id.system_set_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sureand_btn).performClick();
		// The token is dropped on the server first, then the preferences below are cleared.
		waitFor(() -> !server.state.tokens.containsKey(token));
		waitFor(() -> !prefs().getBoolean("logining", true));
		assertNull(prefs().getString("token", null));
		assertNull(prefs().getString("userid", null));
		// Logout also clears the saved account name and last device, not only the session.
		assertNull(prefs().getString("account_name", null));
		assertNull(prefs().getString("last_device_id", null));
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// Logout finishes the main tabs as well as settings.
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutsListHoldsEachOpenScreenOnceAndNotTheClosedSplash() {
		loggedIn();
		// the launch with a remembered login: the splash opens the tabs and is closed
		ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
		aMomentLater();
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		main = mainTabs();
		MySetActivity mine = tab(main, MainTabActivity.MY_SET, MySetActivity.class);
		waitFor(() -> "Dad".equals(((TextView) mine.findViewById(R.id.tv_username)).getText().toString()));
		forgetStarted();
		mine.findViewById(R.id.siv_set).performClick();
		ActivityController<SystemSetActivity> settings = Robolectric
				.buildActivity(SystemSetActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
		// the about page covers the settings, then the user comes back
		settings.get().findViewById(R.id.system_set_about_heremi).performClick();
		// Pause, stop, restart and resume is the return from the about page, which must not list
		// settings a second time.
		settings.pause().stop().restart().resume();

		// what logout closes (MyApplication.exit)
		List<Activity> listed = MyApplication.getApp().activityList;
		assertFalse(listed.contains(splash.get()));
		assertEquals(1, Collections.frequency(listed, settings.get()));
		assertEquals(1, Collections.frequency(listed, mine));
	}
}
