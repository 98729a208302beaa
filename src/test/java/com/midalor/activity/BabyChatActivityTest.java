/*
 * Tests of the chat screen for the chosen watch, driven against the server's voice store. Voices
 * the server holds for a watch show as list rows with their lengths, and a tap downloads one into
 * the app's TestRecord folder and starts a MediaPlayer on it. A recording is faked by a touch
 * down, a file written by the test, a clock advance and a touch up; the sent voice is then read
 * back from the server's map under its lock. Sends that are too short, come within 5 s of the
 * last, are refused or cannot reach the server leave the map as it was, and the open list picks up
 * new voices on its 5 s and 10 s polls.
 */
package com.midalor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import watchserver.State;

/** Chat: the voice messages of the watch listed, played, recorded and sent, and new ones coming in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyChatActivityTest extends ChosenWatch {

	/**
	 * Any bytes do here: the test only checks that the downloaded file holds exactly these bytes,
	 * so they need not be real audio.
	 */
	private static final byte[] AMR = "#!AMR\n the watch speaks".getBytes(StandardCharsets.UTF_8);

	/** The chat screen as the care tab's and the home page's chat buttons open it (no extras), loaded. */
	private BabyChatActivity openChat() throws Exception {
		// Opened with no extras, so the chat talks with the watch chosen on the home page.
		BabyChatActivity chat = Robolectric.buildActivity(BabyChatActivity.class).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.listv_baby_chat_info);
		// The count is the watch voices plus two (one voice gives 3, as the other tests wait for),
		// so more than two means the server's answer has been listed.
		waitFor(() -> list.getCount() > 2);
		// Runs the layout queued by the adapter change, so the rows exist as children before they
		// are read.
		ShadowLooper.idleMainLooper();
		return chat;
	}

	/** The lengths the list's rows show, for the watch's voices (other) or the parents' (self). */
	private static List<String> shown(BabyChatActivity chat, int lengthView) {
		ListView list = (ListView) chat.findViewById(R.id.listv_baby_chat_info);
		List<String> lengths = new ArrayList<>();
		// Only the laid-out children are read, not the adapter, so every row must fit on the
		// screen for it to count.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView length = (TextView) list.getChildAt(i).findViewById(lengthView);
			// Each row holds both sides' length views, and only the matching side's view is shown,
			// so this keeps one length per voice of the side asked for, in list order.
			if (length != null && length.isShown()) {
				lengths.add(length.getText().toString());
			}
		}
		return lengths;
	}

	@Test
	public void theWatchVoicesAreListedAndATapDownloadsAndPlaysOne() throws Exception {
		watchChosen();
		server.watchVoice(deviceId, 4, "#!AMR\n first".getBytes(StandardCharsets.UTF_8));
		int voice = server.watchVoice(deviceId, 6, AMR);
		List<MediaPlayer> players = new ArrayList<>();
		// Keeps each player the app makes, so the test can reach the first one's shadow and its
		// state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The download is expected under the files dir as TestRecord/<voice id>.amr.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TestRecord/" + voice + ".amr");
		DataSource source = DataSource.toDataSource(file.getAbsolutePath());
		// Registers a 6000 ms length for that path, so the shadow player can prepare and start the
		// file the app gives it.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));

		BabyChatActivity chat = openChat();
		assertEquals(List.of("4″", "6″"), shown(chat, R.id.tv_item_chat_other_time));
		ListView list = (ListView) chat.findViewById(R.id.listv_baby_chat_info);
		// The row tapped must be the second voice: the data source checked below is that voice's
		// file.
		list.getChildAt(2).findViewById(R.id.rl_item_other_chat).performClick();
		ShadowMediaPlayer player = shadowOf(players.get(0));
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(source, player.getDataSource());
		// The file on disk equals the server's bytes, so the tap fetched the voice before playing
		// it.
		assertArrayEquals(AMR, Files.readAllBytes(file.toPath()));
	}

	/** Holds the talk button for the given time; MediaRecorder writes no file here, so the test does. */
	private static void record(View button, long millis, String words) throws Exception {
		// Down and up carry the current uptime, so the time held equals the looper time idled
		// between them.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TestRecord/SendVoice.amr");
		// Written while the button is held, replacing what an earlier recording left at the same
		// path.
		Files.write(file.toPath(), words.getBytes(StandardCharsets.UTF_8));
		// Idling the main looper advances the clock, and runs any timers the app posted while the
		// button is down.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private List<State.Voice> parentVoices() {
		// The server's threads change the voice map, so it is read under the same lock they hold.
		synchronized (server) {
			List<State.Voice> sent = new ArrayList<>();
			for (State.Voice v : server.state.voices.values()) {
				// Source 2 marks the voices the parents sent, as opposed to those the watch sent.
				if (v.source == 2) {
					sent.add(v);
				}
			}
			return sent;
		}
	}

	@Test
	public void aHeldRecordingIsSentToTheWatchButNotWhenTooShortOrTooSoon() throws Exception {
		watchChosen();
		server.watchVoice(deviceId, 4, AMR);
		BabyChatActivity chat = openChat();
		View talk = chat.findViewById(R.id.bt_baby_chat_say);

		record(talk, 500, "#!AMR\n too short");
		// 500 ms held is dropped before any request, so a short wait shows that nothing reached
		// the server.
		Thread.sleep(200);
		assertEquals(0, parentVoices().size());

		// 3200 ms held is stored as a length of 3, as checked below.
		record(talk, 3200, "#!AMR\n hello");
		waitFor(() -> parentVoices().size() == 1);
		// another one within 5 s is refused
		record(talk, 2000, "#!AMR\n again");
		// The third hold, 2 s after the second was sent, is refused at once with a toast and never
		// reaches the server.
		assertEquals(chat.getString(R.string.error_click_to_fast), ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(1, parentVoices().size());
		State.Voice sent = parentVoices().get(0);
		assertEquals(deviceId, sent.deviceId);
		assertEquals(userId, sent.userId);
		assertEquals(3, sent.length);
		assertEquals("#!AMR\n hello", new String(sent.amr, StandardCharsets.UTF_8));

		// it shows on the parents' side once the list asks for what is new
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		ListView list = (ListView) chat.findViewById(R.id.listv_baby_chat_info);
		waitFor(() -> list.getCount() == 4);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("3″"), shown(chat, R.id.tv_item_chat_self_time));
	}

	@Test
	public void aVoiceTheServerRefusesOrCannotGetSaysItWasNotSent() throws Exception {
		watchChosen();
		server.watchVoice(deviceId, 4, AMR);
		BabyChatActivity chat = openChat();
		String notSent = chat.getString(R.string.voice_send_fail);
		// the watch is gone from the server, which answers that it kept nothing
		synchronized (server) {
			// With the watch removed, the server's answer to the upload says nothing was kept, and
			// the screen must show that as a failed send.
			server.state.watches.remove(deviceId);
		}
		record(chat.findViewById(R.id.bt_baby_chat_say), 2000, "#!AMR\n hello");
		waitFor(() -> notSent.equals(ShadowToast.getTextOfLatestToast()));

		// nor is one sent with the server out of reach
		ShadowToast.reset();
		serverOutOfReach();
		// on the chat opened again, as a send within 5 s of the last is refused on the same one
		chat = Robolectric.buildActivity(BabyChatActivity.class).setup().get();
		record(chat.findViewById(R.id.bt_baby_chat_say), 2000, "#!AMR\n hello");
		waitFor(() -> notSent.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aChatOpenedFromAnotherWatchsVoiceNoticeTalksWithThatWatch() throws Exception {
		watchChosen();
		int other = server.addWatch("860000000000002", "SN0002", "w7");
		server.bindWatch(userId, other, "Home", "Dad", "1");
		server.watchVoice(other, 4, AMR);
		// as the voice message's notice opens it
		Intent notice = new Intent().putExtra(BabyChatActivity.INTENT_DEVICEID, String.valueOf(other));
		BabyChatActivity chat = Robolectric.buildActivity(BabyChatActivity.class, notice).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.listv_baby_chat_info);
		// 3 rows: the other watch's one voice, with none of the chosen watch's listed.
		waitFor(() -> list.getCount() == 3);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("4″"), shown(chat, R.id.tv_item_chat_other_time));
		record(chat.findViewById(R.id.bt_baby_chat_say), 2000, "#!AMR\n hello");
		waitFor(() -> parentVoices().size() == 1);
		// The send goes to the watch from the intent, not to the one chosen on the home page.
		assertEquals(other, parentVoices().get(0).deviceId);
	}

	@Test
	public void newVoicesFromTheWatchComeInWhileTheChatIsOpen() throws Exception {
		watchChosen();
		server.watchVoice(deviceId, 4, AMR);
		BabyChatActivity chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.listv_baby_chat_info);
		server.watchVoice(deviceId, 9, AMR);
		// The first poll comes 5 s after opening; the new voice adds one row, making 4.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> list.getCount() == 4);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("4″", "9″"), shown(chat, R.id.tv_item_chat_other_time));

		// and on, every 10 s
		server.watchVoice(deviceId, 2, AMR);
		// Later polls come every 10 s, and each voice adds one row at the end of the list.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor(() -> list.getCount() == 5);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("4″", "9″", "2″"), shown(chat, R.id.tv_item_chat_other_time));
	}
}
