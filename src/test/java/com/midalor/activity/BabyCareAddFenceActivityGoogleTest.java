/*
 * These tests drive the fence screen under the English locale, where the care screen is its Google
 * Maps variant. homeInTheEditor adds a Home fence on the server, follows the care screen's fence
 * button into the fence activity and clicks the Home tile, so that the editor fragment tagged
 * "editFenceFragmentGoogle" is showing. One test reads the map camera and the checked radius, then
 * picks 1.5 km, taps right of the map's middle and confirms. It then checks the location and
 * radius the server stored. The other test recreates the activity and checks that the editor comes
 * back with Home's name and camera.
 */
package com.midalor.activity;

import static com.midalor.activity.BabyCareAddFenceActivityTest.fence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.midalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.State.Fence;

/** A fence outside China (Google Maps): moved by a tap on the map, with another radius. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class BabyCareAddFenceActivityGoogleTest extends WatchChosenTest {

	/** The fence screen, opened from the care screen, with the watch's Home fence in its editor. */
	private ActivityController<BabyCareAddFenceActivity> homeInTheEditor() {
		watchChosen();
		// The arguments are latitude, then longitude, then radius in metres; the radius of 300 is
		// why the 300 m radio button is expected to be checked.
		server.addFence(deviceId, userId, "Home", 51.5000, -0.1300, 300);
		BabyCareActivityGoogle care = child(BabyCareActivityGoogle.class, new Intent(main, BabyCareActivityGoogle.class));
		care.findViewById(R.id.image_nurse_add_position).performClick();
		// The click only records the intent under Robolectric, so the test takes that intent and
		// builds the fence activity from it.
		Intent started = shadowOf(care).getNextStartedActivity();
		assertEquals(BabyCareAddFenceActivity.class.getName(), started.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its views exist and its
		// loading has begun.
		ActivityController<BabyCareAddFenceActivity> controller = Robolectric
				.buildActivity(BabyCareAddFenceActivity.class, started).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.gridview_create_fence);
		// Home is the first tile once the server's list has arrived, so child 0, position 0 is its
		// tile.
		waitFor(() -> texts(grid).startsWith("Home\n"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Running the main looper lets the tile click's editor fragment come up before the
		// controller is returned.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	@Test
	public void aFenceMovedByATapOnTheMapWithAnotherRadiusReachesTheWatch() {
		BabyCareAddFenceActivity fences = homeInTheEditor().get();

		// the fence's place and radius show on the map
		Fragment edit = fences.getSupportFragmentManager().findFragmentByTag("editFenceFragmentGoogle");
		// The map is a child fragment of the editor, so it is looked up through the editor's child
		// fragment manager.
		SupportMapFragment mapFragment = (SupportMapFragment) edit.getChildFragmentManager().findFragmentById(R.id.fence_map);
		GoogleMap map = mapFragment.getMap();
		assertTrue(((RadioButton) edit.getView().findViewById(R.id.radio_distence_300m)).isChecked());
		// The tight 1e-9 tolerance checks that the camera is centred exactly on the stored
		// coordinates.
		assertEquals(51.5000, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-0.1300, map.getCameraPosition().target.longitude, 1e-9);

		// The 1.5 km choice should reach the server as a radius of 1500.
		edit.getView().findViewById(R.id.radio_distence_1_5km).performClick();
		// a tap right of the middle of the map moves the fence east
		View mapView = mapFragment.getView();
		// Keeping y at the middle leaves the latitude unchanged, while 100 px to the right raises
		// the longitude, which moves the fence east.
		tap(mapView, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f);
		clickSure(edit.getView().findViewById(R.id.viewtitle_edit_fence));
		// Waiting on the radius shows that the save has reached the server before its location is
		// read.
		waitFor(() -> fence(server, "Home").radius == 1500);
		Fence home = fence(server, "Home");
		// The location is stored as "lng,lat", so index 0 is the longitude and index 1 the
		// latitude.
		String[] lngLat = home.location.split(",");
		assertEquals(51.5000, Double.parseDouble(lngLat[1]), 1e-6);
		double lng = Double.parseDouble(lngLat[0]);
		// The longitude must have grown from -0.13 without passing -0.12, so the tap moved the
		// fence east by less than 0.01 degrees; the message shows the stored location.
		assertTrue(home.location, lng > -0.1300 && lng < -0.1200);
		waitFor(() -> fences.getString(R.string.change_success).equals(ShadowToast.getTextOfLatestToast()));
		// A count of one shows that the edit replaced Home and did not add a second fence.
		assertEquals(1, server.state.fences.size());
	}

	@Test
	public void theFenceEditorOutlivesTheScreensRecreationWithItsFence() {
		ActivityController<BabyCareAddFenceActivity> controller = homeInTheEditor();

		// turned, say: the screen is recreated with the editor shown
		controller.recreate();
		// After recreation the editor is found again by its tag, which shows that the fragment
		// came back with the new activity.
		ShadowLooper.idleMainLooper();
		Fragment edit = controller.get().getSupportFragmentManager().findFragmentByTag("editFenceFragmentGoogle");
		assertEquals("Home", ((EditText) edit.getView().findViewById(R.id.edit_edit_postion_name)).getText().toString());
		GoogleMap map = ((SupportMapFragment) edit.getChildFragmentManager().findFragmentById(R.id.fence_map)).getMap();
		assertEquals(51.5000, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-0.1300, map.getCameraPosition().target.longitude, 1e-9);
	}
}
