package com.midalor.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ServerTest;
import com.midalor.activity.BabyCareNoticeActivity;
import com.midalor.activity.BabyChatActivity;
import com.midalor.activity.DialogActivity;
import com.midalor.activity.LiaoBaChatActivity;
import com.midalor.activity.MainTabActivity;
import com.midalor.activity.lang.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.androidpn.client.NotificationService;
import org.androidpn.client.ServiceManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The push jobs: the push service started as the app starts it after a login, the platform's
 * messages fetched from the server stand-in, and what the app's PushReceiver makes of each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class PushReceiverTest extends ServerTest {

	/**
	 * Kept so that stopPush can destroy the service after each test; a test that fails before
	 * startPush leaves it null.
	 */
	private ServiceController<NotificationService> push;
	/**
	 * A field rather than a local because the lambda in nextActivity assigns it, and Java lambdas
	 * cannot assign local variables.
	 */
	private Intent started;

	@After
	public void stopPush() {
		if (push != null) {
			push.destroy();
		}
	}

	/** The push service, started as LoginActivity starts it after a login. */
	private void startPush() {
		// ServiceManager.startService only records the start request under Robolectric, so the
		// recorded intent is taken from the application's shadow and run through a
		// ServiceController, with flags 0 and startId 1.
		Application app = RuntimeEnvironment.getApplication();
		ServiceManager serviceManager = new ServiceManager(app);
		serviceManager.setNotificationIcon(R.drawable.applogo);
		serviceManager.startService();
		push = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
	}

	/** Runs the main looper (its clock stepping by step ms) until cond holds. */
	private static void waitFor(long step, BooleanSupplier cond) throws InterruptedException {
		// Tries at most 150 times. Each try runs main-looper tasks that are due within step ms and
		// then sleeps 20 ms of real time, so background threads can reach the server. With step 0
		// only tasks already due run; with 200 the looper clock advances by up to 30 s in total.
		// Because held is assigned in the loop condition, the final assert sees the last
		// evaluation, and a condition that is already true returns at once.
		boolean held = false;
		for (int i = 0; i < 150 && !(held = cond.getAsBoolean()); i++) {
			ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue("timed out", held);
	}

	/** The next activity the app starts, waiting for it. */
	private Intent nextActivity() throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start;
		// two calls in a row yield the first and then the second activity the app started.
		waitFor(0, () -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started;
	}

	/** What another user's app sends the platform. */
	private String call(String path, String json, int userId) throws Exception {
		// Sends the request as the given user by putting that account's server-side token in the
		// authorization header. getInputStream throws on an HTTP error status, which fails the
		// calling test.
		HttpURLConnection con = (HttpURLConnection) new URL("http://d.service.example:8090/" + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		con.setRequestProperty("authorization", server.state.accounts.get(userId).token);
		try (OutputStream out = con.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private int groupId() {
		// Read from the server state on every call rather than cached, so it reflects whatever the
		// server holds for the test's watch.
		return server.state.watches.get(deviceId).groupId;
	}

	private static Dialog dialogWith(int viewId) {
		// Returns the first dialog that is showing and contains the view, or null when none does.
		// Callers either wait for a non-null result or dereference it directly, in which case a
		// missing dialog ends the test with a NullPointerException.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(viewId) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void aJoinRequestAsksTheManager() throws Exception {
		loggedIn();
		startPush();
		// Mum exists and is logged in only on the server. The app itself stays logged in as the
		// account from loggedIn, so it receives Mum's request as that account.
		int mum = server.addAccount("13900139000", "", "secret", "Mum");
		server.login(mum);
		call("hm/group/cwatch/contactList/active",
				"{\"userId\":\"" + mum + "\",\"groupId\":\"" + groupId() + "\",\"remarkName\":\"Mum\",\"type\":\"2\"}", mum);

		Intent intent = nextActivity();
		assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(DialogActivity.INTENT_MANGER, intent.getStringExtra(DialogActivity.INTENT_TAG));
		assertTrue(prefs().contains("NOTICE_APPLY"));
		// The notification id is deviceId plus 40001; for deviceId 5 it would be 40006.
		assertNotNull(shadowOf(notifications()).getNotification(deviceId + 40001));

		Robolectric.buildActivity(DialogActivity.class, intent).setup();
		Dialog dialog = dialogWith(R.id.dialog_sureand_btn);
		assertTrue(((TextView) dialog.findViewById(R.id.sure_and_cancel_title_text)).getText().toString().contains("Mum"));
		// Confirming must add Mum to the group. The wait ends when the group holds two members,
		// and only then is the agree toast expected.
		dialog.findViewById(R.id.dialog_sureand_btn).performClick();
		waitFor(0, () -> server.state.groups.get(groupId()).members.size() == 2);
		waitFor(0, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.agree), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAnswerReachesTheApplicant() throws Exception {
		loggedIn();
		int dad = userId;
		int mum = server.addAccount("13900139000", "", "secret", "Mum");
		// Pointing the app's userid and token at Mum before startPush makes the push service run
		// as Mum, while the examine call below is still made as the original user.
		prefs().edit().putString("userid", String.valueOf(mum)).putString("token", server.login(mum)).commit();
		startPush();
		String reply = call("hm/group/cwatch/contactList/active",
				"{\"userId\":\"" + mum + "\",\"groupId\":\"" + groupId() + "\",\"remarkName\":\"Mum\",\"type\":\"2\"}", mum);
		// Extracts the digits that follow "coutactId": in the reply. If the pattern does not
		// match, for example because the reply spans several lines, replaceAll leaves the whole
		// reply unchanged.
		String coutactId = reply.replaceAll(".*\"coutactId\":(\\d+).*", "$1");
		call("hm/group/examine", "{\"coutactId\":\"" + coutactId + "\",\"userId\":\"" + dad + "\",\"groupId\":\""
				+ groupId() + "\",\"examineStatus\":\"3\"}", dad);

		Intent intent = nextActivity();
		assertEquals(DialogActivity.INTENT_MEMBER, intent.getStringExtra(DialogActivity.INTENT_TAG));
		Robolectric.buildActivity(DialogActivity.class, intent).setup();
		Dialog dialog = dialogWith(R.id.center_sure_btn);
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().contains("refused"));
	}

	@Test
	public void aWatchNoticeIsStoredListedAndMarked() throws Exception {
		loggedIn();
		prefs().edit().putString("last_device_id", String.valueOf(deviceId)).commit();
		startPush();
		server.pushNotice(deviceId, "30002", "The watch left the fence School");

		// Keys are prefixed with the device id and a comma, so deviceId 7 gives "7,NOTICE_MESSAGE"
		// and "7,NOTICE_NEW".
		waitFor(0, () -> prefs().contains(deviceId + ",NOTICE_MESSAGE"));
		assertTrue(prefs().contains(deviceId + ",NOTICE_NEW"));
		assertNotNull(shadowOf(notifications()).getNotification(deviceId + 30002));

		// From the care tab's menu, in the main screen.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// Opening the notice list is expected to consume the notice: the NOTICE_MESSAGE key is
		// removed and notification deviceId + 30002 is cancelled, as the last two assertions
		// check.
		BabyCareNoticeActivity notices = Robolectric.buildActivity(BabyCareNoticeActivity.class).setup().get();
		ListView list = notices.findViewById(R.id.listv_notification);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(notices.getString(R.string.notify_levea_weilan),
				((TextView) row.findViewById(R.id.tv_notification_content)).getText().toString());
		assertFalse(prefs().contains(deviceId + ",NOTICE_MESSAGE"));
		assertNull(shadowOf(notifications()).getNotification(deviceId + 30002));
	}

	@Test
	public void aVoiceMessageMarksTheChatIcon() throws Exception {
		loggedIn();
		startPush();
		server.watchVoice(deviceId, 3, new byte[] { 1, 2, 3 });
		waitFor(0, () -> prefs().contains(deviceId + ",NOTICE_VOICE"));
		assertNotNull(shadowOf(notifications()).getNotification(deviceId + 20001));

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// HomeActivity runs as a tab under MainTabActivity, so its parent is set on the shadow
		// before setup creates it.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(main, HomeActivity.class));
		shadowOf(controller.get()).setParent(main);
		HomeActivity home = controller.setup().get();
		ImageView chat = home.findViewById(R.id.iv_chat);
		// The icon is checked by the resource its drawable was created from, which is chat_notice
		// only while a voice notice is pending.
		waitFor(0, () -> shadowOf(chat.getDrawable()).getCreatedFromResId() == R.drawable.chat_notice);

		chat.performClick();
		Intent intent = nextActivity();
		assertEquals(BabyChatActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(BabyChatActivity.class, intent).setup();
		assertFalse(prefs().contains(deviceId + ",NOTICE_VOICE"));
		assertNull(shadowOf(notifications()).getNotification(deviceId + 20001));
	}

	@Test
	public void aLiaoBaChatRequestOpensTheChatWhenAccepted() throws Exception {
		loggedIn();
		int mum = server.addAccount("13900139000", "", "secret", "Mum");
		int other = server.addWatch("860000000000002", "SN0002", "w7");
		server.bindWatch(mum, other, "Other", "Mum", "2");
		server.login(mum);
		startPush();
		call("hm/device/voice/apply", "{\"userId\":\"" + mum + "\",\"deviceId\":\"" + other + "\",\"takerDeviceId\":\""
				+ deviceId + "\"}", mum);
		// Takes the first key of the server's chat records, which must be the only record here; an
		// empty map would throw NoSuchElementException.
		int recordId = server.state.chats.keySet().iterator().next();

		Intent intent = nextActivity();
		assertEquals(DialogActivity.INTENT_LIAOBA_CHAT_APPLY, intent.getStringExtra(DialogActivity.INTENT_TAG));
		assertEquals(String.valueOf(recordId), intent.getStringExtra("NOTIFICATION_RECORDID"));
		Robolectric.buildActivity(DialogActivity.class, intent).setup();
		dialogWith(R.id.dialog_sureand_btn).findViewById(R.id.dialog_sureand_btn).performClick();

		Intent chat = nextActivity();
		assertEquals(LiaoBaChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(deviceId), chat.getStringExtra(LiaoBaChatActivity.INTENT_DEVICEID));
		assertEquals(String.valueOf(other), chat.getStringExtra(LiaoBaChatActivity.TAKER_DEVICEID));
		assertEquals(String.valueOf(recordId), chat.getStringExtra(LiaoBaChatActivity.RECORDID));
		// After the apply dialog is confirmed, the server must record status 1 for the chat.
		assertEquals(1, server.state.chats.get(recordId).status);
	}

	@Test
	public void theWaitingChatHearsTheAnswer() throws Exception {
		loggedIn();
		prefs().edit().putString("last_device_id", String.valueOf(deviceId)).commit();
		int mum = server.addAccount("13900139000", "", "secret", "Mum");
		int other = server.addWatch("860000000000002", "SN0002", "w7");
		server.bindWatch(mum, other, "Other", "Mum", "2");
		server.login(mum);
		startPush();
		// As the chat bar's list starts it.
		Activity chat = Robolectric.buildActivity(LiaoBaChatActivity.class, new Intent()
				.putExtra("deviceId", String.valueOf(deviceId)).putExtra("takerDeviceId", String.valueOf(other)))
				.setup().get();
		waitFor(0, () -> !server.state.chats.isEmpty());
		int recordId = server.state.chats.keySet().iterator().next();
		call("hm/device/voice/examine", "{\"userId\":\"" + mum + "\",\"recordId\":\"" + recordId + "\",\"status\":\"1\"}",
				mum);

		View content = chat.findViewById(R.id.rl_liaoba_chat_content);
		// Steps the looper clock by 200 ms per try so that the chat's delayed tasks come due.
		waitFor(200, () -> content.getVisibility() == View.VISIBLE);
		assertFalse(chat.isFinishing());
	}

	@Test
	public void aSystemPushShowsItsActivityOnTheHomeScreen() throws Exception {
		loggedIn();
		String url = "http://e.service.example/midalor/summer.html";
		// The server needs the promo URL before the push, and the app is expected to store it
		// under ACTIVITY_URL.
		server.setPromoUrl(url);
		startPush();
		server.pushSystem("Summer activity", url);
		waitFor(0, () -> url.equals(prefs().getString("ACTIVITY_URL", "")));

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(main, HomeActivity.class));
		shadowOf(controller.get()).setParent(main);
		controller.setup();
		// The home screen shows the stored activity in a dialog that holds the web view, possibly
		// after a delay, hence the wait.
		waitFor(0, () -> dialogWith(R.id.webv_show_activity) != null);
	}
}
