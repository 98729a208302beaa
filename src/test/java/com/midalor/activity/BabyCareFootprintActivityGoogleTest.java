/*
 * These tests play back the watch's footprint under the English locale, where Google Maps is used.
 * open goes from the care screen's title menu to the footprint activity and keeps its GoogleMap in
 * map. showsPoint checks that the camera is centred on a point and that a marker at that point has
 * its info window open. The first test moves the seek bar, plays a track, switches days by
 * calendar and arrows, and checks the markers shown. The second test works out the screen pixel of
 * a point's marker with Web Mercator and taps it.
 */
package com.midalor.activity;

import static com.midalor.activity.BabyCareFootprintActivityTest.pickDay;
import static com.midalor.activity.BabyCareFootprintActivityTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.midalor.R;
import com.midalor.activity.BabyCareFootprintActivityTest.Point;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The footprint outside China (Google Maps): a day's track played back; another day from the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class BabyCareFootprintActivityGoogleTest extends WatchChosenTest {

	/**
	 * open sets this field, and showsPoint and the tests read it.
	 */
	private GoogleMap map;

	private static boolean at(Marker m, Point p) {
		// A marker is at a point when both its coordinates are within 1e-9 degrees of it.
		return Math.abs(m.getPosition().latitude - p.lat) < 1e-9 && Math.abs(m.getPosition().longitude - p.lng) < 1e-9;
	}

	/** The map is centred on the point and the point's marker shows its window. */
	private void showsPoint(Point p) {
		LatLng target = map.getCameraPosition().target;
		assertEquals(p.lat, target.latitude, 1e-9);
		assertEquals(p.lng, target.longitude, 1e-9);
		boolean shown = false;
		for (Marker m : markers(map)) {
			// The OR over all markers lets any single marker at the point with its window open
			// satisfy the check.
			shown |= at(m, p) && m.isInfoWindowShown();
		}
		assertTrue(shown);
	}

	private BabyCareFootprintActivityGoogle open() {
		BabyCareActivityGoogle care = child(BabyCareActivityGoogle.class, new Intent(main, BabyCareActivityGoogle.class));
		clickSure(care.findViewById(R.id.viewtitle_baby_care));
		popup().getContentView().findViewById(R.id.ll_baby_menu_foorprint).performClick();
		BabyCareFootprintActivityGoogle foot = next(care, BabyCareFootprintActivityGoogle.class);
		map = ((SupportMapFragment) foot.getSupportFragmentManager().findFragmentById(R.id.foot_print_map)).getMap();
		return foot;
	}

	/** Web Mercator's y of a latitude, as a share of the world's height. */
	private static double mercatorY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		// This gives 0.5 at the equator (sin 0 gives log 1 = 0) and smaller values further north,
		// which matches screen y growing downward.
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Test
	public void aDaysTrackPlaysBackAndTheCalendarOpensAnotherDay() {
		watchChosen();
		LocalDate today = LocalDate.now();
		// The seek bar's maximum is the number of points minus one: 3 points give 2, and
		// yesterday's 60 give 59.
		List<Point> todays = track(server, deviceId, today, 3, 51.5000, -0.1300);
		List<Point> yesterdays = track(server, deviceId, today.minusDays(1), 60, 51.4000, -0.2000);

		BabyCareFootprintActivityGoogle foot = open();
		SeekBar seek = (SeekBar) foot.findViewById(R.id.seekb_foot_google_progress);
		waitFor(() -> seek.isEnabled() && seek.getMax() == 2);

		seek.setProgress(1);
		showsPoint(todays.get(1));
		foot.findViewById(R.id.checkb_play_print).performClick();
		// One second on the main looper lets play step from point 1 to the last point, 2.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, seek.getProgress());
		showsPoint(todays.get(2));

		foot.findViewById(R.id.ll_show_canlendar).performClick();
		pickDay(popup(), today.minusDays(1));
		waitFor(() -> seek.isEnabled() && seek.getMax() == 59);
		seek.setProgress(55);
		showsPoint(yesterdays.get(55));
		// the map holds that day's track alone
		for (Marker m : markers(map)) {
			boolean ofTheDay = false;
			for (Point p : yesterdays) {
				ofTheDay |= at(m, p);
			}
			assertTrue(m.getPosition().latitude + "," + m.getPosition().longitude, ofTheDay);
		}

		// the arrows open the day after, then the day before
		foot.findViewById(R.id.imagev_calendar_next).performClick();
		waitFor(() -> seek.isEnabled() && seek.getMax() == 2);
		// next shows today's 3 points, and back shows yesterday's 60 again.
		foot.findViewById(R.id.imagev_calendar_back).performClick();
		waitFor(() -> seek.isEnabled() && seek.getMax() == 59);
	}

	@Test
	public void aTapOnAPointsMarkerMovesThePlaybackToThatPoint() {
		watchChosen();
		List<Point> todays = track(server, deviceId, LocalDate.now(), 3, 51.5000, -0.1300);
		BabyCareFootprintActivityGoogle foot = open();
		SeekBar seek = (SeekBar) foot.findViewById(R.id.seekb_foot_google_progress);
		waitFor(() -> seek.isEnabled() && seek.getMax() == 2);
		seek.setProgress(2);

		// the map is on the last point; the middle point's pin stands south-west of it
		View view = foot.getSupportFragmentManager().findFragmentById(R.id.foot_print_map).getView();
		float density = view.getResources().getDisplayMetrics().density;
		// The world's width in pixels is 256·density·2^zoom; for example, density 1 at zoom 15
		// gives 256·32768 = 8,388,608 px.
		double world = 256 * density * Math.pow(2, map.getCameraPosition().zoom);
		Point last = todays.get(2);
		Point middle = todays.get(1);
		// The x offset is Δlng/360 of the world's width. The middle point is 0.0005 degrees west
		// of the last, which at zoom 15 and density 1 puts it about 11.65 px left of the centre.
		double x = view.getWidth() / 2.0 + (middle.lng - last.lng) / 360 * world;
		// The middle point lies south of the last, so its Mercator y is larger and it falls below
		// the centre.
		double y = view.getHeight() / 2.0 + (mercatorY(middle.lat) - mercatorY(last.lat)) * world;
		// The tap lands 5 dp above the point, on the pin's body, which stands above its anchored
		// position.
		tap(view, (float) x, (float) (y - 5 * density));
		// Tapping the middle marker sets the bar to index 1 and centres the map there.
		assertEquals(1, seek.getProgress());
		showsPoint(middle);
	}
}
