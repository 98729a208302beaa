/*
 * Robolectric tests of the chat bar (LiaoBaActivity) and the watch-to-watch chat
 * (LiaoBaChatActivity), built on ChosenWatch's chosen watch and the fake server. otherWatch makes
 * watches bound in other families. acceptedChat drives a chat request from Lily through the
 * DialogActivity push until a chat screen opens. runFor lets the main looper's clock advance while
 * background threads get real time to answer. The tests cover the online and record lists, the
 * account's chatStop value as screens open and close, the 15 s apply countdown, the 15 s voice
 * refresh, retries after failed applies, and rebuilding the lists on recreate.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.State;

/** LiaoBa: the online watches and the chat records, applying for a chat, and the chat itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LiaoBaActivityTest extends ChosenWatch {

	/**
	 * Every voice in these tests uploads this same body; the checks look only at durations and at
	 * who spoke.
	 */
	private static final byte[] AMR = "#!AMR\n hi".getBytes(StandardCharsets.UTF_8);

	/** A watch of another family, bound by its own parent; returns its id. */
	private int otherWatch(String imei, String name) {
		// Each parent gets "139" plus the IMEI's last 8 digits, e.g. 860000000000002 gives
		// 13900000002, so the watches' parents never share a number.
		int parent = server.addAccount("139" + imei.substring(imei.length() - 8), "", "secret", "Parent of " + name);
		int watch = server.addWatch(imei, "SN" + imei, "w7");
		// The watch is bound by its own parent in a family of its own, so it is never part of our
		// watch's family.
		server.bindWatch(parent, watch, name + "'s family", "Mum", "2");
		// The watch's name is set after binding, because the lists show it.
		server.state.watches.get(watch).name = name;
		return watch;
	}

	/** The texts of the given view in each row of a list. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Only rows whose view exists and is shown are counted, so rows without that view add
		// nothing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(id);
			if (text instanceof TextView && text.isShown()) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** The watch Lily, and her chat with ours. */
	private int lily, recordId;

	/**
	 * Lily asks our watch for a chat and says a 3 s voice; the chat screen opens as the push's
	 * dialog opens it, once accepted.
	 */
	private ActivityController<LiaoBaChatActivity> acceptedChat() {
		watchChosen();
		lily = otherWatch("860000000000002", "Lily");
		// The chat record has Lily as the asker and our watch as the one asked, and her 3 s voice
		// is already waiting.
		recordId = server.requestChat(lily, deviceId);
		server.chatVoice(recordId, lily, 3, AMR);
		// These are the extras a chat-apply push carries; INTENT_LIAOBA_CHAT_APPLY makes
		// DialogActivity show the accept dialog.
		Intent push = new Intent().putExtra(DialogActivity.INTENT_TAG, DialogActivity.INTENT_LIAOBA_CHAT_APPLY)
				.putExtra("NOTIFICATION_MESSAGE", "Watch Lily asks for a chat")
				.putExtra("NOTIFICATION_DEVICEID", String.valueOf(deviceId))
				.putExtra("NOTIFICATION_RECORDID", String.valueOf(recordId));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, push).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sureand_btn).performClick();
		// The chat screen starts only after the server answers the accept; peek waits without
		// consuming, and then get takes the intent.
		waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
		Intent intent = shadowOf(dialog).getNextStartedActivity();
		return Robolectric.buildActivity(LiaoBaChatActivity.class, intent).setup();
	}

	/** Runs the main looper for a while of real time, the clock moving on by millis in all. */
	private static void runFor(int millis) throws InterruptedException {
		// Ten slices: each advances the clock by millis/10 and sleeps 50 ms, e.g. runFor(1900)
		// moves 190 ms ten times over about half a second of real time.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(millis / 10, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theChatBarListsTheWatchesOnlineAndThoseChattedWith() throws Exception {
		watchChosen();
		// Our watch's place gives the point from which the online list's distances are measured.
		server.reportPlace(deviceId, 22.54, 114.05, "Futian", "1", System.currentTimeMillis());
		int lily = otherWatch("860000000000002", "Lily");
		server.reportPlace(lily, 22.55, 114.06, "Luohu", "1", System.currentTimeMillis());
		int tom = otherWatch("860000000000003", "Tom");
		// Tom has a chat record with us but is offline, so he appears only in the records list.
		server.requestChat(tom, deviceId);
		server.setOnline(tom, false);
		otherWatch("860000000000004", "Sam"); // online, with no place to measure from

		// the chat screen's title opens the chat bar
		BabyChatActivity babyChat = Robolectric.buildActivity(BabyChatActivity.class).setup().get();
		// The chat screen's title sure starts the chat bar; that intent is reused below.
		babyChat.findViewById(R.id.tv_title_sure).performClick();
		Intent intent = shadowOf(babyChat).getNextStartedActivity();
		ActivityController<LiaoBaActivity> controller = Robolectric.buildActivity(LiaoBaActivity.class, intent).setup();
		LiaoBaActivity activity = controller.get();
		// The content layout becomes visible once the lists have loaded.
		waitFor(() -> activity.findViewById(R.id.linearLayout_content).getVisibility() == View.VISIBLE);
		ShadowLooper.idleMainLooper();
		// With the chat bar open the account's chatStop is "1"; an apply sets "2" and closing the
		// screens sets "3".
		assertEquals("1", server.state.accounts.get(userId).chatStop);
		// The records tab shows its count in parentheses, here Tom's single record.
		assertEquals(activity.getString(R.string.chat_record) + " (1)", text(activity, R.id.tv_chat));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_liaoba_content);
		// The pager's children are the list pages for positions 0 (online) and 1 (records).
		ListView online = (ListView) pager.getChildAt(0);
		assertEquals(List.of("Lily"), rows(online, R.id.tv_username));
		assertEquals(List.of("Luohu"), rows(online, R.id.tv_address));
		// Sam is left out of the list: only Lily, who has a place, appears, with her distance
		// shown as "1KM".
		assertEquals(List.of("1KM"), rows(online, R.id.tv_other));
		activity.findViewById(R.id.tv_chat).performClick();
		ShadowLooper.idleMainLooper();
		// Tapping the records tab moves the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		ListView records = (ListView) pager.getChildAt(1);
		assertEquals(List.of("Tom"), rows(records, R.id.tv_username));
		assertEquals(List.of(activity.getString(R.string.device_not_online)), rows(records, R.id.tv_address));

		// a tap on a watch online asks it for a chat
		activity.findViewById(R.id.tv_onlines).performClick();
		// Only Lily's row has a username view, so she is the watch that gets asked.
		for (int i = 0; i < online.getChildCount(); i++) {
			if (online.getChildAt(i).findViewById(R.id.tv_username) != null) {
				online.getChildAt(i).performClick();
			}
		}
		Intent apply = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiaoBaChatActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(String.valueOf(lily), apply.getStringExtra(LiaoBaChatActivity.TAKER_DEVICEID));

		// On destroy the screen reports it has left, which the server records as chatStop "3" once
		// the request lands.
		controller.pause().stop().destroy();
		waitFor(() -> "3".equals(server.state.accounts.get(userId).chatStop));
		assertEquals("3", server.state.accounts.get(userId).chatStop);
	}

	@Test
	public void theChatBarsListsComeBackWhenTheScreenIsRecreated() throws Exception {
		watchChosen();
		server.reportPlace(deviceId, 22.54, 114.05, "Futian", "1", System.currentTimeMillis());
		server.reportPlace(otherWatch("860000000000002", "Lily"), 22.55, 114.06, "Luohu", "1", System.currentTimeMillis());
		server.requestChat(otherWatch("860000000000003", "Tom"), deviceId);
		ActivityController<LiaoBaActivity> controller = Robolectric.buildActivity(LiaoBaActivity.class).setup();
		waitFor(() -> controller.get().findViewById(R.id.linearLayout_content).getVisibility() == View.VISIBLE);

		controller.recreate();
		LiaoBaActivity activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.linearLayout_content).getVisibility() == View.VISIBLE);
		ShadowLooper.idleMainLooper();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; after
		// recreate the restored fragments are looked up by these tags.
		String page = "android:switcher:" + R.id.vp_liaoba_content + ":";
		Fragment online = activity.getSupportFragmentManager().findFragmentByTag(page + 0);
		assertEquals(List.of("Lily"), rows((ListView) online.getView(), R.id.tv_username));
		Fragment records = activity.getSupportFragmentManager().findFragmentByTag(page + 1);
		assertEquals(List.of("Tom"), rows((ListView) records.getView(), R.id.tv_username));
	}

	@Test
	public void applyingForAChatWaitsFifteenSecondsForTheOtherFamily() throws Exception {
		watchChosen();
		int lily = otherWatch("860000000000002", "Lily");
		// as the list of watches online starts it
		Intent intent = new Intent().putExtra("deviceId", String.valueOf(deviceId)).putExtra("takerDeviceId",
				String.valueOf(lily));
		ActivityController<LiaoBaChatActivity> controller = Robolectric.buildActivity(LiaoBaChatActivity.class, intent)
				.setup();
		LiaoBaChatActivity chat = controller.get();
		// The waiting panel shows once the server has taken the apply.
		waitFor(() -> chat.findViewById(R.id.ll_wait_response).isShown());
		assertEquals(chat.getString(R.string.send_successful_application), text(chat, R.id.tv_liaoba_requesting));
		assertEquals(1, server.state.chats.size());
		State.Chat asked = server.state.chats.values().iterator().next();
		assertEquals(deviceId, asked.deviceId);
		assertEquals(lily, asked.takerDeviceId);
		// A new apply has status 0 and records our watch as asker and Lily as the one asked.
		assertEquals(0, asked.status);
		assertEquals("2", server.state.accounts.get(userId).chatStop);
		// The countdown starts at 15 and drops by one for each second of the looper's clock.
		assertEquals("15", text(chat, R.id.tv_time_count));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("14", text(chat, R.id.tv_time_count));

		// the looper's clock steps a second at a time, as each tick sets the next one from its own time
		for (int second = 2; second <= 14; second++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("1", text(chat, R.id.tv_time_count));
		assertFalse(chat.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(chat.isFinishing());
		assertEquals(chat.getString(R.string.no_answer), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		// Destroying the screen marks the unanswered chat with status 3 on the server.
		waitFor(() -> asked.status == 3);
		assertEquals(3, asked.status);

		// a watch that went offline can't be asked
		server.setOnline(lily, false);
		LiaoBaChatActivity again = Robolectric.buildActivity(LiaoBaChatActivity.class, intent).setup().get();
		// An offline watch ends the screen with not_online_failed, and the server gets no second
		// chat record.
		waitFor(again::isFinishing);
		assertEquals(chat.getString(R.string.not_online_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.state.chats.size());
	}

	@Test
	public void anAcceptedChatPlaysOutTheTwoWatchesVoices() throws Exception {
		ActivityController<LiaoBaChatActivity> controller = acceptedChat();
		LiaoBaChatActivity chat = controller.get();
		ListView voices = (ListView) chat.findViewById(R.id.ll_liaoba_chat_info);
		// Lily's 3 s voice, already on the server, is the first item once the list loads.
		waitFor(() -> voices.getCount() == 1);
		ShadowLooper.idleMainLooper();
		assertTrue(chat.findViewById(R.id.rl_liaoba_chat_content).isShown());
		assertEquals(chat.getString(R.string.liaoba_can_chat), ShadowToast.getTextOfLatestToast());
		// Lily's voices show their duration in the other side's column, e.g. "3S".
		assertEquals(List.of("3S"), rows(voices, R.id.tv_item_chat_other_time));

		// a new voice shows by itself within 15 s
		server.chatVoice(recordId, lily, 4, AMR);
		// Advancing 15 s fires the automatic refresh; the wait covers the answer's trip off the
		// main thread.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		waitFor(() -> voices.getCount() == 2);

		// both watches speak; the refresh button fetches what is new
		server.chatVoice(recordId, deviceId, 2, AMR);
		server.chatVoice(recordId, lily, 5, AMR);
		chat.findViewById(R.id.imagev_title_sure).performClick();
		// The refresh fetches both new voices, so the list grows from 2 to 4.
		waitFor(() -> voices.getCount() == 4);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("3S", "4S", "5S"), rows(voices, R.id.tv_item_chat_other_time));
		// Voices are split by sender: Lily's durations in the other column, ours in the self
		// column.
		assertEquals(List.of("2S"), rows(voices, R.id.tv_item_chat_self_time));

		controller.pause().stop().destroy();
		State.Chat c = server.state.chats.get(recordId);
		waitFor(() -> c.status == 3);
		assertEquals(3, c.status);
		// Closing the chat removes the liaoba_if_allow_chat_<recordId> preference.
		assertFalse(prefs().contains("liaoba_if_allow_chat_" + recordId));
	}

	/** With the network up but the server out of reach, the apply is tried again 2 s later, and no more once the screen is gone. */
	@Test
	public void aFailedApplyIsTriedAgainTwoSecondsLaterAndNotOnceTheScreenIsGone() throws Exception {
		watchChosen();
		int lily = otherWatch("860000000000002", "Lily");
		// The network stays up but requests can't reach the server, so each apply fails.
		serverOutOfReach();
		Intent intent = new Intent().putExtra("deviceId", String.valueOf(deviceId)).putExtra("takerDeviceId",
				String.valueOf(lily));
		ActivityController<LiaoBaChatActivity> controller = Robolectric.buildActivity(LiaoBaChatActivity.class, intent)
				.setup();
		// each failed try shows the network failure, then "loading"
		String loading = string(R.string.loading);
		// The first try's last toast is "loading", which marks where the count starts.
		waitFor(() -> loading.equals(ShadowToast.getTextOfLatestToast()));
		int shown = ShadowToast.shownToastCount();
		// 1.9 s of clock time passes with no new toast, so the retry hasn't run yet.
		runFor(1900);
		assertEquals(shown, ShadowToast.shownToastCount());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The last 100 ms reaches 2 s; the retry fails again and adds two toasts, a failure then
		// "loading".
		waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals(loading, ShadowToast.getTextOfLatestToast());

		controller.pause().stop().destroy();
		// Five more seconds after destroy add no toasts, so no retry is pending once the screen is
		// gone.
		runFor(5000);
		assertEquals(shown + 2, ShadowToast.shownToastCount());
	}

	/** A refresh tapped again while the list is loading keeps the list refreshing every 15 s. */
	@Test
	public void aSecondRefreshWhileTheListLoadsKeepsTheFifteenSecondRefresh() throws Exception {
		ActivityController<LiaoBaChatActivity> controller = acceptedChat();
		LiaoBaChatActivity chat = controller.get();
		ListView voices = (ListView) chat.findViewById(R.id.ll_liaoba_chat_info);
		waitFor(() -> voices.getCount() == 1);

		// holding the server holds the refresh's answer while the button is tapped again
		server.chatVoice(recordId, lily, 4, AMR);
		View refresh = chat.findViewById(R.id.imagev_title_sure);
		synchronized (server) {
			refresh.performClick();
			// idleMainLooper runs the first tap's posted work while its answer is held, so the
			// second tap lands mid-load.
			ShadowLooper.idleMainLooper();
			refresh.performClick();
			ShadowLooper.idleMainLooper();
		}
		// When the hold is released, Lily's 4 s voice arrives once.
		waitFor(() -> voices.getCount() == 2);
		server.chatVoice(recordId, lily, 5, AMR);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		// The 15 s refresh still runs after the double tap and brings in the 5 s voice.
		waitFor(() -> voices.getCount() == 3);
		controller.pause().stop().destroy();
	}
}
