package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.midalor.R;
import com.midalor.util.AndroidUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The care tab outside China (Google Maps): the watch on the map, locate now, map type, steps badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class BabyCareActivityGoogleTest extends WatchChosenTest {

	/**
	 * Set only by openCare(), which each test calls after watchChosen() and after the server data
	 * it needs.
	 */
	private BabyCareActivityGoogle care;
	private View mapView;
	private GoogleMap map;

	private void openCare() {
		care = child(BabyCareActivityGoogle.class, new Intent(main, BabyCareActivityGoogle.class));
		SupportMapFragment fragment = (SupportMapFragment) care.getSupportFragmentManager().findFragmentById(R.id.map);
		mapView = fragment.getView();
		map = fragment.getMap();
	}

	@Test
	public void theWatchShowsWhereItIsWithItsAddressAndItsWindowOpensTheBabyDetail() {
		watchChosen();
		server.state.watches.get(deviceId).name = "Tom";
		// A GPS place reported one minute before now.
		server.reportPlace(deviceId, 51.5007, -0.1246, "Westminster, London", "GPS", System.currentTimeMillis() - 60000);
		openCare();
		// The screen draws exactly one marker for the watch, with its address as the snippet.
		waitFor(() -> markers(map).size() == 1);
		Marker marker = markers(map).get(0);
		assertEquals("Westminster, London", marker.getSnippet());
		assertEquals(51.5007, marker.getPosition().latitude, 1e-9);
		assertEquals(-0.1246, marker.getPosition().longitude, 1e-9);
		// The marker opens with its window shown, and the camera is centred on it.
		assertTrue(marker.isInfoWindowShown());
		assertEquals(marker.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);

		// the info window stands over the marker's pin, in the middle of the map
		float density = care.getResources().getDisplayMetrics().density;
		// The tap lands 80 dp above the map's centre, converted to pixels by the display density.
		// This is where the window stands over the centred marker, and the tap opens the baby
		// detail screen.
		tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 80 * density);
		BabyCareBabyDetailActivity detail = next(care, BabyCareBabyDetailActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Tom"));
	}

	@Test
	public void theMapTypeSwitchesBetweenNormalAndHybrid() {
		watchChosen();
		openCare();
		View type = care.findViewById(R.id.checkbox_map_type_google);
		type.performClick();
		// Each click toggles the type: first hybrid, then back to normal.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		type.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void locateNowBringsTheWatchBackToTheMiddleAndAsksItToReport() {
		watchChosen();
		server.reportPlace(deviceId, 51.5007, -0.1246, "Westminster, London", "GPS", System.currentTimeMillis() - 60000);
		openCare();
		waitFor(() -> markers(map).size() == 1);
		// the map was moved away
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.8584, 2.2945)));
		care.findViewById(R.id.image_nurse_location).performClick();
		// Recentring happens at once, from the place already loaded, before the server answers;
		// the CR instruction then reaches the watch.
		assertEquals(51.5007, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("Westminster, London", markers(map).get(0).getSnippet());
		waitFor(() -> server.instructions(deviceId).contains("CR"));
		// the watch has reported a new place: locate now shows it
		server.reportPlace(deviceId, 48.8584, 2.2945, "Eiffel Tower, Paris", "GPS", System.currentTimeMillis());
		care.findViewById(R.id.image_nurse_location).performClick();
		waitFor(() -> "Eiffel Tower, Paris".equals(markers(map).get(0).getSnippet()));
	}

	@Test
	public void theStepsBadgeShowsTodaysStepsFromTheWatch() {
		watchChosen();
		String today = AndroidUtil.getCurrentDate();
		// the steps were last asked for in another hour
		prefs().edit().putInt("REPORT_TIME", (AndroidUtil.getCurrentHour() + 1) % 24).commit();
		server.reportSteps(deviceId, today, 10, 2345);
		openCare();
		TextView badge = (TextView) care.findViewById(R.id.step_in_show_tv_google);
		waitFor(() -> server.instructions(deviceId).contains("PEDO_REQ"));
		// Moves the app's clock on 15 s so that work the screen posted after asking the watch
		// comes due.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		waitFor(() -> "2345".equals(badge.getText().toString()));

		care.findViewById(R.id.step_in_google).performClick();
		// A tap on the steps area starts the step screen.
		assertEquals(BabyCareStepActivity.class.getName(), shadowOf(care).getNextStartedActivity().getComponent().getClassName());
	}
}
