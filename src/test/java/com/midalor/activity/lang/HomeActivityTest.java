/*
 * Exercises the home tab on top of MainTabActivity. Each test prepares the server and the
 * preferences first, then opens home(). home() marks the help overlay as seen and waits until the
 * device list has replaced the app name in the title. The helpers find the AMap in the fragment
 * tagged "map" and wait for its single marker. The tests check that the chosen watch and its map
 * follow the switcher. They also cover dialling and listening, how the layout and notice list
 * depend on the watch model, and the education shortcuts, help overlay, promo and no-watch prompt.
 */
package com.midalor.activity.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.midalor.HomeTestBase;
import com.midalor.R;
import com.midalor.activity.BabyEducateActivity;
import com.midalor.activity.MainTabActivity;
import com.midalor.fragment.map.HomeGoogleMapFragment;
import com.midalor.modle.Notifications;
import com.midalor.sqlite.dao.NotificationDao;
import com.midalor.util.UserInfo;
import com.midalor.view.dialog.InputDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The home tab: the watches, their map, calling and listening, notices, shortcuts and prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTestBase {

	/**
	 * The title bar's centre text shows the chosen watch, and tapping it opens the switcher.
	 */
	private static TextView title(HomeActivity home) {
		return (TextView) home.findViewById(R.id.tv_title_cenent_title);
	}

	/** The home with the device list loaded, the help overlay seen before. */
	private HomeActivity home(MainTabActivity main) throws Exception {
		// With the first-visit flag set, the help overlay stays away and does not hide the other
		// dialogs.
		prefs().edit().putBoolean(HomeActivity.HomeNOTFirst, true).commit();
		HomeActivity home = startHome(main);
		// The title still shows the app name until the device list has loaded; startHome alone
		// returns earlier.
		waitFor(() -> !string(R.string.app_name).equals(title(home).getText().toString()));
		return home;
	}

	private static AMap amap(HomeActivity home) throws Exception {
		// The map fragment is added asynchronously under the tag "map".
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("map") != null);
		return ((MapView) home.getSupportFragmentManager().findFragmentByTag("map").getView()).getMap();
	}

	private static LatLng marker(AMap map) throws Exception {
		// Only one marker is expected, the chosen watch, and its position is read once it is
		// drawn.
		waitFor(() -> map.getMapScreenMarkers().size() == 1);
		return map.getMapScreenMarkers().get(0).getPosition();
	}

	@Test
	@Config(qualifiers = "zh")
	public void theChosenWatchTitlesTheHomeAndTheSwitcherChangesIt() throws Exception {
		loggedIn();
		int second = server.addWatch("860000000000002", "SN0002", "w7s");
		server.bindWatch(userId, second, "Grandma", "Dad", "1");
		// The second watch gets a place of its own, so the map can be shown to follow the switch.
		server.reportPlace(second, 31.23, 121.47, "Huangpu", "1", System.currentTimeMillis());
		// the first watch was chosen on an earlier visit; the second one has unread notices
		prefs().edit().putString("last_device_id", String.valueOf(deviceId))
				.putBoolean(second + "," + UserInfo.NOTICE_NEW, true).commit();
		MainTabActivity main = startMain();
		HomeActivity home = home(main);

		// the chosen watch titles the home; the other one's unread notices light the red dot
		assertEquals("860000000000001", title(home).getText().toString());
		// The stored choice stays on the first watch, and the home does not move it.
		assertEquals(String.valueOf(deviceId), prefs().getString("last_device_id", ""));
		// The dot lights because the other watch still has unread notices.
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_red_dot).getVisibility());

		title(home).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listv_pop_device_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second watch, which is also where the red dot shows.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("860000000000002", ((TextView) row.findViewById(R.id.tv_item_home_device_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_device_item_red_dot).getVisibility());
		// Choosing a row closes the popup, retitles the home and stores the new choice.
		list.performItemClick(row, 1, 1);

		assertFalse(popup.isShowing());
		assertEquals("860000000000002", title(home).getText().toString());
		assertEquals(String.valueOf(second), prefs().getString("last_device_id", ""));
		// Choosing a watch clears its unread-notice flag.
		assertFalse(prefs().contains(second + "," + UserInfo.NOTICE_NEW));
		// the map follows the new watch
		LatLng place = marker(amap(home));
		assertEquals(31.23, place.latitude, 1e-6);
		assertEquals(121.47, place.longitude, 1e-6);
	}

	@Test
	@Config(qualifiers = "zh")
	public void theReportedPlaceShowsOnTheHomeMap() throws Exception {
		loggedIn();
		server.reportPlace(deviceId, 22.54, 114.05, "Futian", "1", System.currentTimeMillis());
		HomeActivity home = home(startMain());
		AMap map = amap(home);
		LatLng place = marker(map);
		assertEquals(22.54, place.latitude, 1e-6);
		assertEquals(114.05, place.longitude, 1e-6);
		// The camera target sits 0.01 north of the marker, 22.55 against 22.54, checked within
		// 1e-4.
		assertEquals(22.55, map.getCameraPosition().target.latitude, 1e-4);
		assertEquals(13, map.getCameraPosition().zoom, 0);
	}

	@Test
	@Config(qualifiers = "en")
	public void outsideChinaTheHomeMapIsTheGoogleOne() throws Exception {
		loggedIn();
		server.reportPlace(deviceId, 51.5, -0.12, "Westminster", "1", System.currentTimeMillis());
		HomeActivity home = home(startMain());
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("map") != null);
		GoogleMap map = ((HomeGoogleMapFragment) home.getSupportFragmentManager().findFragmentByTag("map")).getMap();
		// The camera move is animated, so the test waits for the final zoom of 13 before reading
		// the target.
		waitFor(() -> map.getCameraPosition().zoom == 13);
		// The target is 51.51 for a place at 51.5, the same northward offset as on the other map.
		assertEquals(51.51, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(-0.12, map.getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void callingAWatchOfUnknownNumberAsksForItSavesItAndDials() throws Exception {
		loggedIn();
		HomeActivity home = home(startMain());
		// The watch has no stored number yet, so the call button asks for one instead of dialling.
		home.findViewById(R.id.iv_call).performClick();
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.please_input_phonenumber),
				((TextView) dialog.findViewById(R.id.dialog_input_title)).getText().toString());
		dialog.input.setText("13912345678");
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		// Dialling happens at once from the typed number, before the save completes.
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13912345678"), dial.getData());

		// The number is saved both to the preferences and to the watch on the server,
		// asynchronously.
		waitFor(() -> "13912345678".equals(prefs().getString("device_sim", "")));
		assertEquals("13912345678", prefs().getString("device_sim", ""));
		assertEquals("13912345678", server.state.watches.get(deviceId).number);
		// the number is known now: the next call dials at once
		home.findViewById(R.id.iv_call).performClick();
		// No new dialog appears, because a known number dials straight away.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertEquals(Uri.parse("tel:13912345678"), nextStarted().getData());
	}

	@Test
	public void remoteListenSendsTheMonitorInstructionAndCountsDown() throws Exception {
		loggedIn();
		HomeActivity home = home(startMain());
		home.findViewById(R.id.iv_listen).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.home_hint_listen),
				((TextView) confirm.findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		confirm.findViewById(R.id.dialog_sureand_btn).performClick();
		waitFor(() -> !server.instructions(deviceId).isEmpty());
		// The instruction carries the listener's phone number, the 13800138000 that the no-watch
		// test stores as userinfo_phone.
		assertEquals(Arrays.asList("MONITOR,13800138000"), server.instructions(deviceId));

		TextView count = (TextView) home.findViewById(R.id.tv_listen_time_count);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		// The countdown is already running when it first shows, at 29s.
		assertEquals("29s", count.getText().toString());
		// no second request while the count runs
		home.findViewById(R.id.iv_listen).performClick();
		// A tap during the countdown opens no new confirmation dialog.
		assertEquals(confirm, ShadowDialog.getLatestDialog());
		// Running the clock 31 seconds past the countdown hides it and makes listening possible
		// again.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals(View.GONE, count.getVisibility());
		home.findViewById(R.id.iv_listen).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != confirm);
	}

	@Test
	public void w1sAndW6ListTheStoredNoticesInPlaceOfTheEducationButtons() throws Exception {
		loggedIn();
		int w1s = server.addWatch("860000000000002", "SN0002", "w1s");
		server.bindWatch(userId, w1s, "Home", "Dad", "1");
		int w6 = server.addWatch("860000000000003", "SN0003", "w6");
		server.bindWatch(userId, w6, "Home", "Dad", "1");
		prefs().edit().putString("last_device_id", String.valueOf(w1s)).commit();
		NotificationDao dao = NotificationDao.getInstants(RuntimeEnvironment.getApplication());
		// Two stored notices for the w1s, low power first and SOS second.
		for (String type : new String[] { UserInfo.LOW_POWEN, UserInfo.SOS }) {
			Notifications n = new Notifications();
			n.setUserId(String.valueOf(userId));
			n.setDeviceId(String.valueOf(w1s));
			n.setNotificationId("1");
			n.setType(type);
			n.setDate("2024-05-01");
			n.setTime("08:30");
			dao.addnotic(n);
		}
		MainTabActivity main = startMain();
		HomeActivity home = home(main);

		// The w7 buttons are hidden for this model, and the education tab's radio button is gone.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.w7_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.radiob_baby_educate).getVisibility());
		RelativeLayout other = (RelativeLayout) home.findViewById(R.id.other_layout);
		assertEquals(View.VISIBLE, other.getVisibility());
		ListView notices = (ListView) other.getChildAt(0);
		assertEquals(2, notices.getAdapter().getCount());
		// Row 0 is SOS, the notice stored last, so the list puts the newest first.
		View newest = notices.getAdapter().getView(0, null, notices);
		assertEquals(string(R.string.notify_sos),
				((TextView) newest.findViewById(R.id.tv_notification_content)).getText().toString());

		// a w6 without notices says so, and has no voice chat
		title(home).performClick();
		ListView devices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listv_pop_device_list);
		// Position 2 is the third watch, the w6, which has no notices.
		devices.performItemClick(null, 2, 2);
		// An empty list is replaced by a single text view saying there is no data.
		assertEquals(1, other.getChildCount());
		assertEquals(string(R.string.there_is_no_data), ((TextView) other.getChildAt(0)).getText().toString());
		// The w6 also hides the voice chat.
		assertEquals(View.GONE, home.findViewById(R.id.ll_chat).getVisibility());
	}

	@Test
	public void theEducationShortcutsOpenTheirPageOfTheEducationTab() throws Exception {
		loggedIn();
		MainTabActivity main = startMain();
		HomeActivity home = home(main);
		// the TabHost makes the education tab's activity the current one when it shows
		ShadowTabHost host = shadowOf(main.getTabHost());
		// The education tab's activity is built from the intent of its tab spec, the same one the
		// TabHost would use.
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag(MainTabActivity.BABY_EDUCATE)))
				.getContentAsIntent();
		BabyEducateActivity education = child(main, BabyEducateActivity.class, intent).setup().get();
		// The shadow does not switch the group's current activity, so the listener does it when
		// the education tab opens.
		main.getTabHost().setOnTabChangedListener(tag -> {
			if (MainTabActivity.BABY_EDUCATE.equals(tag)) {
				((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(education);
			}
		});
		ViewPager pages = (ViewPager) education.findViewById(R.id.viewpager);

		home.findViewById(R.id.iv_story).performClick();
		assertEquals(MainTabActivity.BABY_EDUCATE, main.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) main.findViewById(R.id.radiob_baby_educate)).isChecked());
		// Each shortcut selects its own page: story is 2, music 1, baby word 0.
		assertEquals(2, pages.getCurrentItem());
		home.findViewById(R.id.iv_music).performClick();
		assertEquals(1, pages.getCurrentItem());
		home.findViewById(R.id.iv_baby_word).performClick();
		assertEquals(0, pages.getCurrentItem());
	}

	@Test
	public void theHelpOverlayShowsOnTheFirstVisitOnlyAndLeadsToTheCareTab() throws Exception {
		loggedIn();
		MainTabActivity main = startMain();
		startHome(main);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The flag is written as soon as the overlay shows, so later visits skip it.
		assertTrue(prefs().getBoolean(HomeActivity.HomeNOTFirst, false));
		help.findViewById(R.id.imagev_i_kown).performClick();
		assertFalse(help.isShowing());
		// Closing the overlay moves the tabs to the care tab.
		assertTrue(((RadioButton) main.findViewById(R.id.radiob_baby_care)).isChecked());
		assertEquals(MainTabActivity.BABY_CARE, main.getTabHost().getCurrentTabTag());

		startHome(main);
		// The second visit shows no new dialog; the latest one is still the overlay.
		assertEquals(help, ShadowDialog.getLatestDialog());
	}

	@Test
	public void thePromoShowsWhenItsAddressIsTheStoredOne() throws Exception {
		String url = "http://d.service.example:8090/promo/summer.html";
		loggedIn();
		server.setPromoUrl(url);
		// The promo shows only when the server's address equals the one stored here.
		prefs().edit().putString(UserInfo.ACTIVITY_URL, url).commit();
		home(startMain());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog promo = ShadowDialog.getLatestDialog();
		WebView page = (WebView) promo.findViewById(R.id.webv_show_activity);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		promo.findViewById(R.id.iv_activity_delete).performClick();
		assertFalse(promo.isShowing());
	}

	@Test
	public void withoutAWatchTheHomeOffersToBindOne() throws Exception {
		// An account with no watch bound, logged in directly through the preferences.
		userId = server.addAccount("13800138000", "", "secret", "Dad");
		prefs().edit().putString("userid", String.valueOf(userId)).putString("token", server.login(userId))
				.putBoolean("logining", true).putString("userinfo_phone", "13800138000")
				.putBoolean(HomeActivity.HomeNOTFirst, true).commit();
		HomeActivity home = startHome(startMain());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// The prompt joins the two strings with a full-width comma and question mark.
		assertEquals(string(R.string.no_device) + "，" + string(R.string.goto_bind_now) + "？",
				((TextView) prompt.findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		// With no device, the title keeps the app name.
		assertEquals(string(R.string.app_name), title(home).getText().toString());
		prompt.findViewById(R.id.dialog_sureand_btn).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(AddWatchActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the title bar's add button opens the binding once however often it is tapped
		home.findViewById(R.id.imagev_title_sure).performClick();
		home.findViewById(R.id.imagev_title_sure).performClick();
		assertEquals(AddWatchActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Two quick taps started only one binding screen.
		assertNull(nextStarted());

		home.findViewById(R.id.iv_call).performClick();
		// Calling with no watch only shows a toast.
		assertEquals(string(R.string.no_device), ShadowToast.getTextOfLatestToast());
	}
}
