/*
 * Tests the education tab's three song lists, synced on the home tab, and the watch instructions
 * sent from them. A play button sends a WORD play instruction with the current play mode and the
 * song's name; a second tap on the same song, or the stop button, sends a stop. The play mode and
 * the slider's volume are sent to the watch and kept in preferences under the device id, so the
 * tab opened again shows them and sends the volume once more. Each test spaces its actions out
 * before the next tap.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midalor.EduMineBase;
import com.midalor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The education tab: the watch's word, music and story lists, played and stopped on the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyEducateActivityTest extends EduMineBase {

	/**
	 * Reads the laid-out rows without idling, so callers idle after switching pages.
	 */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.word_name)).getText().toString());
		}
		return names;
	}

	private static void tapSong(BabyEducateActivity edu, int list, int row) {
		((ListView) edu.findViewById(list)).getChildAt(row).findViewById(R.id.word_paly_btn).performClick();
	}

	private List<String> instructions() {
		return server.instructions(deviceId);
	}

	@Test
	public void theListsSyncedOnTheHomeTabShowOnTheirPages() {
		MainTabActivity main = syncedSongs();
		BabyEducateActivity edu = tab(main, MainTabActivity.BABY_EDUCATE, BabyEducateActivity.class);
		assertEquals(Arrays.asList("Apple"), rows((ListView) edu.findViewById(R.id.elist)));
		// Each label switches to its own list view, and each list holds only the songs synced for
		// it.
		edu.findViewById(R.id.childedu_health_music_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Twinkle"), rows((ListView) edu.findViewById(R.id.elist2)));
		edu.findViewById(R.id.childedu_sleep_story_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Three Bears"), rows((ListView) edu.findViewById(R.id.elist3)));
	}

	@Test
	public void aSongPlaysAndStopsOnTheWatch() {
		BabyEducateActivity edu = tab(syncedSongs(), MainTabActivity.BABY_EDUCATE, BabyEducateActivity.class);
		tapSong(edu, R.id.elist, 0);
		waitFor(() -> instructions().contains("WORD,PLAY,0,Apple") && toasted(R.string.play));
		aMomentLater();
		edu.findViewById(R.id.edu_stop_btn).performClick();
		// The stop button sends a stop with a fixed name in place of the song's.
		waitFor(() -> instructions().contains("WORD,STOP,0,任意音乐名"));
		aMomentLater();
		// after the stop no song plays: the same song plays again, then stops
		tapSong(edu, R.id.elist, 0);
		waitFor(() -> Collections.frequency(instructions(), "WORD,PLAY,0,Apple") == 2);
		aMomentLater();
		tapSong(edu, R.id.elist, 0);
		waitFor(() -> instructions().contains("WORD,STOP,0,Apple") && toasted(R.string.pause));
	}

	@Test
	public void playModeAndVolumeAreSentAndKeptPerWatch() {
		MainTabActivity main = syncedSongs();
		BabyEducateActivity edu = tab(main, MainTabActivity.BABY_EDUCATE, BabyEducateActivity.class);
		// Opening the tab sends the volume, 4 when none is stored, and this send raises no
		// frequency warning.
		waitFor(() -> instructions().contains("VOL,4"));
		assertFalse(toasted(R.string.Operating_frequency));
		aMomentLater();
		edu.findViewById(R.id.play_mode).performClick();
		// One tap on the mode moves it to 1, random play, and the label shows that mode.
		waitFor(() -> instructions().contains("MODE,1") && toasted(R.string.randomplay));
		assertEquals(text(R.string.randomplay), ((TextView) edu.findViewById(R.id.play_mode_tv)).getText().toString());
		aMomentLater();
		// the user moves the slider two steps down
		SeekBar volume = (SeekBar) edu.findViewById(R.id.seekbar_self);
		// Each left key moves the slider one step, so two presses take it from 4 to 2, sent as
		// VOL,2.
		volume.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		volume.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitFor(() -> instructions().contains("VOL,2"));
		// Both values are kept as strings under the device id plus MODE or VOLUME, so each watch
		// keeps its own.
		assertEquals("1", prefs().getString(deviceId + "MODE", ""));
		assertEquals("2", prefs().getString(deviceId + "VOLUME", ""));

		// a song now plays in random mode; the tab opened again shows the mode and resends the volume
		aMomentLater();
		tapSong(edu, R.id.elist, 0);
		// Plays now carry the stored mode, 1, in place of 0.
		waitFor(() -> instructions().contains("WORD,PLAY,1,Apple"));
		aMomentLater();
		BabyEducateActivity again = tab(main, MainTabActivity.BABY_EDUCATE, BabyEducateActivity.class);
		assertEquals(text(R.string.randomplay), ((TextView) again.findViewById(R.id.play_mode_tv)).getText().toString());
		assertEquals(2, ((SeekBar) again.findViewById(R.id.seekbar_self)).getProgress());
		// The reopened tab reads both values back from preferences and sends VOL,2 a second time.
		waitFor(() -> Collections.frequency(instructions(), "VOL,2") == 2);
	}
}
