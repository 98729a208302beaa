package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.midalor.R;
import com.midalor.modle.DetailStepforDay;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The care tab in Chinese (Amap): the watch on the map, locate now, map type, steps badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareActivityTest extends WatchChosenTest {

	private BabyCareActivity care;
	private MapView mapView;

	private void openCare() {
		care = child(BabyCareActivity.class, new Intent(main, BabyCareActivity.class));
		mapView = (MapView) care.findViewById(R.id.baby_care_map);
	}

	/** What the marker's info window on the map reads: "title|address", or "" while none shows. */
	private String infoWindow() {
		TextView title = (TextView) mapView.findViewById(R.id.title);
		TextView snippet = (TextView) mapView.findViewById(R.id.snippet);
		// Gives "" when the title view is missing or hidden, so waitFor can poll before the window
		// opens.
		return title == null || !title.isShown() ? "" : title.getText() + "|" + snippet.getText();
	}

	private static String time(long ms) {
		// Formats in the JVM's default time zone, to match the report time that the window prints.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	@Test
	public void theWatchShowsWhereItIsAndItsWindowOpensTheBabyDetail() {
		watchChosen();
		server.state.watches.get(deviceId).name = "Tom";
		// One minute before now, so the time written in the window is known to the test.
		long time = System.currentTimeMillis() - 60000;
		server.reportPlace(deviceId, 39.9087, 116.3975, "Tiananmen", "GPS", time);
		openCare();
		// the address is the reverse geocoder's (its stand-in writes the coordinates)
		String shown = care.getString(R.string.recent_location) + time(time) + " [" + care.getString(R.string.movement)
				+ "]|39.908700, 116.397500";
		// The expected text is recent_location, the formatted time, " [", the movement text and
		// "]". Then come "|" and the coordinates written to six decimals.
		waitFor(() -> shown.equals(infoWindow()));
		LatLng target = mapView.getMap().getCameraPosition().target;
		// A 1e-5 tolerance on the camera's centre.
		assertEquals(39.9087, target.latitude, 1e-5);
		assertEquals(116.3975, target.longitude, 1e-5);

		// a tap on the info window opens the baby's details, loaded from the server
		View window = (View) mapView.findViewById(R.id.title).getParent().getParent();
		// Finds the window's centre in the map's own coordinates. Both positions are in window
		// coordinates, so the map's offset is subtracted and half the size added. For example, a
		// window at (100, 300), a map at (0, 50) and a 200×80 window give (200, 290).
		int[] at = new int[2];
		int[] map = new int[2];
		window.getLocationInWindow(at);
		mapView.getLocationInWindow(map);
		float x = at[0] - map[0] + window.getWidth() / 2f;
		float y = at[1] - map[1] + window.getHeight() / 2f;
		tap(mapView, x, y);
		// the map waits to tell a tap from a double tap
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		BabyCareBabyDetailActivity detail = next(care, BabyCareBabyDetailActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Tom"));
		// The detail screen shows the watch's IMEI as loggedIn() registered it.
		assertTrue(texts(detail.getWindow().getDecorView()).contains("860000000000001"));
	}

	@Test
	public void theMapTypeSwitchesBetweenNormalAndSatellite() {
		watchChosen();
		openCare();
		CheckBox type = (CheckBox) care.findViewById(R.id.checkbox_map_type);
		type.performClick();
		assertEquals(AMap.MAP_TYPE_SATELLITE, mapView.getMap().getMapType());
		type.performClick();
		assertEquals(AMap.MAP_TYPE_NORMAL, mapView.getMap().getMapType());
	}

	@Test
	public void locateNowAsksTheWatchToReportAndShowsItsLastPlace() {
		watchChosen();
		long time = System.currentTimeMillis() - 60000;
		// An empty address, so the window's snippet falls back to the coordinates.
		server.reportPlace(deviceId, 39.9087, 116.3975, "", "GPS", time);
		openCare();
		waitFor(() -> infoWindow().endsWith("|39.908700, 116.397500"));
		View locate = care.findViewById(R.id.image_nurse_location);
		locate.performClick();
		// The first tap sends the watch a CR instruction.
		waitFor(() -> server.instructions(deviceId).contains("CR"));

		// the watch answers with its new place, which the next tap shows (taps wait 3 s between)
		server.reportPlace(deviceId, 39.9150, 116.4040, "", "LBS", time + 30000);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		locate.performClick();
		waitFor(() -> infoWindow().endsWith("|39.915000, 116.404000"));

		// a watch that is off can't be asked
		server.setOnline(deviceId, false);
		// Another 3 s, so this tap is not dropped as a repeat of the last one.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		locate.performClick();
		// With the watch marked offline, the tap only shows the device_outline toast.
		waitFor(() -> care.getString(R.string.device_outline).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theStepsBadgeShowsTheStoredStepsThenTodaysFromTheWatch() {
		watchChosen();
		String today = AndroidUtil.getCurrentDate();
		// Today's stored steps are 1200 in the local table, and the badge shows them at once,
		// before the server answers.
		DetailStepforDay stored = new DetailStepforDay();
		stored.setStepsDate(today + " 00:00:00");
		stored.setSteps(1200);
		stored.setDeviceId(deviceId);
		BabayStepsdetailDBDao.getInstants(main).addsteps(stored);
		// the steps were last asked for in another hour
		prefs().edit().putInt("REPORT_TIME", (AndroidUtil.getCurrentHour() + 1) % 24).commit();
		server.reportSteps(deviceId, today, 8, 3000);
		// Two reports of today, 3000 and 456, add to 3456. The badge shows that sum instead of the
		// stored 1200, not 4656.
		server.reportSteps(deviceId, today, 9, 456);
		openCare();
		TextView badge = (TextView) care.findViewById(R.id.step_in_show_tv);
		assertEquals("1200", badge.getText().toString());
		waitFor(() -> server.instructions(deviceId).contains("PEDO_REQ"));
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		waitFor(() -> "3456".equals(badge.getText().toString()));

		care.findViewById(R.id.step_in).performClick();
		// A tap on the steps area starts the step screen.
		Intent steps = shadowOf(care).getNextStartedActivity();
		assertEquals(BabyCareStepActivity.class.getName(), steps.getComponent().getClassName());
	}
}
