/*
 * Tests the song search that the education tab's title bar opens. It lists every song of the three
 * lists that the home tab synced, narrows them to the names matching the typed text, and a row's
 * play button sends a MUSIC play instruction to the watch. The delete icon shows only while there
 * is text, and clearing the text brings back all three rows.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.EduMineBase;
import com.midalor.R;
import com.midalor.ViewTitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Song search from the education tab's title bar, over the synced lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyEduSearchActivityTest extends EduMineBase {

	private static List<String> rows(ListView list) {
		// Idles first so that list updates queued by a text change are laid out before the
		// children are read.
		ShadowLooper.idleMainLooper();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.word_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void typingFindsASongThatPlaysOnTheWatch() {
		BabyEducateActivity edu = tab(syncedSongs(), MainTabActivity.BABY_EDUCATE, BabyEducateActivity.class);
		((ViewTitleBar) edu.findViewById(R.id.viewtitle_babyedu)).getRightImageView().performClick();
		BabyEduSearchActivity search = next(edu, BabyEduSearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.song_search);
		// the three lists arrive in any order
		assertEquals(new HashSet<>(Arrays.asList("Apple", "Twinkle", "Three Bears")), new HashSet<>(rows(list)));

		EditText input = (EditText) search.findViewById(R.id.childedu_search_edit);
		input.setText("Tw");
		// "Tw" keeps only the one name that matches, and the delete icon then shows.
		assertEquals(Arrays.asList("Twinkle"), rows(list));
		View delete = search.findViewById(R.id.edittextdeleteimage);
		assertEquals(View.VISIBLE, delete.getVisibility());

		list.getChildAt(0).findViewById(R.id.word_paly_btn).performClick();
		// The play is sent with mode 0 and the song's name, and the typed text is left as it was.
		waitFor(() -> server.instructions(deviceId).contains("MUSIC,PLAY,0,Twinkle") && toasted(R.string.play));
		assertEquals("Twinkle", input.getText().toString());

		delete.performClick();
		assertEquals("", input.getText().toString());
		// An empty field hides the icon as INVISIBLE, not GONE, and all three rows come back.
		assertEquals(View.INVISIBLE, delete.getVisibility());
		assertEquals(3, rows(list).size());
		search.findViewById(R.id.child_search_cancle_btn).performClick();
		assertTrue(search.isFinishing());
	}
}
