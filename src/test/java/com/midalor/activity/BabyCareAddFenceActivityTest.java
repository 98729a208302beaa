/*
 * These tests drive the watch's fence list under the Chinese locale, where the screens use Amap.
 * openFences follows the care screen's button to the fence activity, keeps that activity in fences
 * and returns its controller so that a test can recreate it. tiles, tile and clickTile read and
 * click the grid by each tile's text. fence looks up a server fence by name and is reused by the
 * Google test. The tests cover listing and long-press deletion, adding a fence whose place comes
 * back from the POI search as an activity result, and the editor surviving recreation.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midalor.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.State.Fence;
import watchserver.WatchServer;

/** The watch's fences (Amap): the list, deleting one, adding one found by address search with a radius. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareAddFenceActivityTest extends WatchChosenTest {

	/**
	 * openFences sets this field, and it must be set again after a recreate because the controller
	 * then holds a new activity instance.
	 */
	private BabyCareAddFenceActivity fences;

	/** The care screen's fence button opens the fences; their controller, to recreate them. */
	private ActivityController<BabyCareAddFenceActivity> openFences() {
		BabyCareActivity care = child(BabyCareActivity.class, new Intent(main, BabyCareActivity.class));
		care.findViewById(R.id.image_nurse_add_position).performClick();
		Intent intent = shadowOf(care).getNextStartedActivity();
		assertEquals(BabyCareAddFenceActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<BabyCareAddFenceActivity> controller = Robolectric.buildActivity(BabyCareAddFenceActivity.class, intent).setup();
		fences = controller.get();
		return controller;
	}

	private GridView grid() {
		return (GridView) fences.findViewById(R.id.gridview_create_fence);
	}

	/** The tiles' names, one a line. */
	private String tiles() {
		// The main looper is run first, so that pending list updates are drawn before the tile
		// text is read.
		ShadowLooper.idleMainLooper();
		GridView grid = grid();
		// When there is no grid, an empty string is returned, so a condition such as
		// list.equals(tiles()) is simply false instead of throwing.
		return grid == null ? "" : texts(grid);
	}

	/** The tile of the fence with this name. */
	private View tile(String name) {
		GridView grid = grid();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each tile's text is its name followed by a newline, and the match is exact, so
			// "Park" would not match a tile named "Parking".
			if (texts(grid.getChildAt(i)).equals(name + "\n")) {
				return grid.getChildAt(i);
			}
		}
		// The failure message lists the tiles that were shown, which helps when a name is not
		// found.
		throw new AssertionError("no tile " + name + " in " + tiles());
	}

	private void clickTile(String name) {
		View tile = tile(name);
		// The tile's child index is passed as its position, and 0 as its id.
		grid().performItemClick(tile, grid().indexOfChild(tile), 0);
		ShadowLooper.idleMainLooper();
	}

	/** The watch's fence of this name on the server, or null. */
	static Fence fence(WatchServer server, String name) {
		// This scans every fence on the server and returns the first one with the name; null means
		// there is none, which the delete test relies on.
		for (Fence f : server.state.fences.values()) {
			if (f.name.equals(name)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void theWatchsFencesAreListedAndOneIsDeleted() {
		watchChosen();
		server.addFence(deviceId, userId, "家", 39.9100, 116.4000, 300);
		server.addFence(deviceId, userId, "Park", 39.9200, 116.3800, 1000);
		openFences();
		// home and the watch's own fences; no school yet (a tile to set it), and a tile to add one
		String list = "家\n" + fences.getString(R.string.school) + "\nPark\n" + fences.getString(R.string.custom) + "\n";
		waitFor(() -> list.equals(tiles()));

		// holding a tile shows the tiles' delete buttons
		View park = tile("Park");
		// getLeft and getTop are relative to the grid, so x and y give the tile's centre in the
		// grid's coordinates for the touch events.
		float x = park.getLeft() + park.getWidth() / 2f;
		float y = park.getTop() + park.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		grid().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock moves past the tap timeout plus the long-press timeout plus 100 ms while the
		// finger is down, so the grid reads the touch as a hold and not a tap.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
				TimeUnit.MILLISECONDS);
		grid().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// The tile is looked up again after the looper has run, because the list may have been
		// redrawn to show the delete buttons.
		View delete = tile("Park").findViewById(R.id.image_fence_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The server must lose Park before the list is checked again; the list then reads without
		// Park.
		waitFor(() -> fence(server, "Park") == null);
		String left = "家\n" + fences.getString(R.string.school) + "\n" + fences.getString(R.string.custom) + "\n";
		waitFor(() -> left.equals(tiles()));
		assertEquals(fences.getString(R.string.deletefence_success), ShadowToast.getTextOfLatestToast());
		// Only the held fence is deleted, and the home fence stays on the server.
		assertTrue(fence(server, "家") != null);
	}

	@Test
	public void aNewFenceFoundByAddressSearchWithItsRadiusReachesTheWatch() {
		watchChosen();
		openFences();
		// The custom tile is last, so the list has loaded once the tiles end with it.
		waitFor(() -> tiles().endsWith(fences.getString(R.string.custom) + "\n"));
		clickTile(fences.getString(R.string.custom));
		View edit = fences.getSupportFragmentManager().findFragmentByTag("EditFenceFragment").getView();
		((EditText) edit.findViewById(R.id.edit_edit_postion_name)).setText("Park");
		// a fence needs its place
		clickSure(edit.findViewById(R.id.viewtitle_edit_fence));
		// A fence with a name but no place is refused with this toast.
		assertEquals(fences.getString(R.string.information_Incomplete), ShadowToast.getTextOfLatestToast());

		// the address box opens the search, whose place comes back to the fence
		edit.findViewById(R.id.edit_edit_postion_search).performClick();
		// The search is started for a result, so the test builds the POI activity itself and later
		// hands its result back.
		ShadowActivity.IntentForResult search = shadowOf(fences).getNextStartedActivityForResult();
		assertEquals(POISearchActivity.class.getName(), search.intent.getComponent().getClassName());
		POISearchActivity poi = Robolectric.buildActivity(POISearchActivity.class, search.intent).setup().get();
		((EditText) poi.findViewById(R.id.editt_poi_search)).setText("39.9288, 116.3889");
		poi.findViewById(R.id.tv_search_poi).performClick();
		ShadowLooper.idleMainLooper();
		// The search finishes itself with RESULT_OK once it finds the place.
		assertTrue(poi.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(poi).getResultCode());
		// receiveResult is given the recorded intent, so the result is routed to the request that
		// started the search.
		shadowOf(fences).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
		ShadowLooper.idleMainLooper();
		// its address (the reverse geocoder's stand-in writes the coordinates)
		assertEquals("39.928800, 116.388900", ((TextView) edit.findViewById(R.id.edit_edit_postion_search)).getText().toString());

		// 1 km should be stored as a radius of 1000.
		edit.findViewById(R.id.radio_distence_1km).performClick();
		clickSure(edit.findViewById(R.id.viewtitle_edit_fence));
		waitFor(() -> fence(server, "Park") != null);
		Fence park = fence(server, "Park");
		assertEquals(deviceId, park.deviceId);
		assertEquals(userId, park.userId);
		// The typed "39.9288, 116.3889" is stored with the longitude first and no space:
		// "116.3889,39.9288".
		assertEquals("116.3889,39.9288", park.location);
		// radius is an Integer, so the expected value is boxed for assertEquals.
		assertEquals(Integer.valueOf(1000), park.radius);
		waitFor(() -> fences.getString(R.string.save_fence_success).equals(ShadowToast.getTextOfLatestToast()));
		// back on the list, with the new fence
		waitFor(() -> tiles().contains("Park\n"));
		// After a save the activity stays open and returns to its list.
		assertFalse(fences.isFinishing());
	}

	@Test
	public void theFenceEditorOutlivesTheScreensRecreationWithItsFence() {
		watchChosen();
		server.addFence(deviceId, userId, "Park", 39.9200, 116.3800, 1000);
		ActivityController<BabyCareAddFenceActivity> controller = openFences();
		waitFor(() -> tiles().contains("Park\n"));
		clickTile("Park");

		// turned, say: the screen is recreated with the editor shown
		controller.recreate();
		// recreate builds a new activity, so the field is pointed at it before any lookups.
		fences = controller.get();
		ShadowLooper.idleMainLooper();
		View edit = fences.getSupportFragmentManager().findFragmentByTag("EditFenceFragment").getView();
		assertEquals("Park", ((EditText) edit.findViewById(R.id.edit_edit_postion_name)).getText().toString());
		// Park's stored radius of 1000 is restored as the 1 km choice.
		assertTrue(((RadioButton) edit.findViewById(R.id.radio_distence_1km)).isChecked());
	}
}
