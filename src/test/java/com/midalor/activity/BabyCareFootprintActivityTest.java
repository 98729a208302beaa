package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.midalor.R;
import com.midalor.view.calendar.CalendarCard;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.WatchServer;

/** The footprint (Amap): a day's track from the watch's reports, played back; another day from the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareFootprintActivityTest extends WatchChosenTest {

	/** A place the watch reported: where, how and when. */
	static class Point {
		final double lat;
		final double lng;
		final String type;
		final long time;

		Point(double lat, double lng, String type, long time) {
			this.lat = lat;
			this.lng = lng;
			this.type = type;
			this.time = time;
		}

		/** What the point's window on the map reads: its type, then its time. */
		String window() {
			return type + "\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		}
	}

	/** The watch reports n places on the day, 10 minutes apart from 00:01, walking north-east. */
	static List<Point> track(WatchServer server, int deviceId, LocalDate day, int n, double lat, double lng) {
		long start = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 60000;
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < n; i++) {
			Point p = new Point(lat + i * 0.0005, lng + i * 0.0005, i % 2 == 0 ? "GPS" : "LBS", start + i * 600000L);
			server.reportPlace(deviceId, p.lat, p.lng, "", p.type, p.time);
			points.add(p);
		}
		return points;
	}

	/** Picks the day on the calendar popup, turning back a month if need be. */
	static void pickDay(PopupWindow calendar, LocalDate day) {
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) calendar.getContentView().findViewById(R.id.vp_calendar);
		if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
			pager.setCurrentItem(pager.getCurrentItem() - 1, false);
			ShadowLooper.idleMainLooper();
		}
		CalendarCard card = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				card = (CalendarCard) pager.getChildAt(i);
			}
		}
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(day.getYear(), day.getMonthValue() - 1, 1);
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.getDayOfMonth() - 1;
		tap(card, (cell % 7 + 0.5f) * card.getWidth() / 7, (cell / 7 + 0.5f) * card.getHeight() / 6);
	}

	private BabyCareFootprintActivity foot;
	private MapView mapView;

	/** The map is centred on the point and the point's window shows. */
	private void showsPoint(Point p) {
		ShadowLooper.idleMainLooper();
		LatLng target = mapView.getMap().getCameraPosition().target;
		assertEquals(p.lat, target.latitude, 1e-5);
		assertEquals(p.lng, target.longitude, 1e-5);
		assertTrue(texts(mapView), texts(mapView).contains(p.window()));
	}

	@Test
	public void aDaysTrackPlaysBackAndTheCalendarOpensAnotherDay() {
		watchChosen();
		LocalDate today = LocalDate.now();
		List<Point> todays = track(server, deviceId, today, 3, 39.9100, 116.4000);
		// a busy day: more places than one page of the history
		List<Point> yesterdays = track(server, deviceId, today.minusDays(1), 60, 39.9500, 116.3000);

		// the care screen's menu opens the footprint
		BabyCareActivity care = child(BabyCareActivity.class, new Intent(main, BabyCareActivity.class));
		clickSure(care.findViewById(R.id.viewtitle_baby_care));
		popup().getContentView().findViewById(R.id.ll_baby_menu_foorprint).performClick();
		foot = next(care, BabyCareFootprintActivity.class);
		mapView = (MapView) foot.findViewById(R.id.foot_print_map);
		SeekBar seek = (SeekBar) foot.findViewById(R.id.seekb_foot_progress);
		waitFor(() -> seek.isEnabled() && seek.getMax() == 2);

		// dragging the bar to a point shows it; play runs on to the last one
		seek.setProgress(1);
		showsPoint(todays.get(1));
		foot.findViewById(R.id.checkb_play_print).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, seek.getProgress());
		showsPoint(todays.get(2));

		foot.findViewById(R.id.ll_show_canlendar).performClick();
		pickDay(popup(), today.minusDays(1));
		assertEquals(today.minusDays(1).toString(), ((TextView) foot.findViewById(R.id.tv_calendar_date)).getText().toString());
		waitFor(() -> seek.isEnabled() && seek.getMax() == 59);
		seek.setProgress(55);
		showsPoint(yesterdays.get(55));

		// zoomed out, the map holds that day's track alone
		mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(5));
		ShadowLooper.idleMainLooper();
		List<Marker> markers = mapView.getMap().getMapScreenMarkers();
		assertTrue(markers.size() >= 60);
		for (Marker m : markers) {
			boolean ofTheDay = false;
			for (Point p : yesterdays) {
				ofTheDay |= Math.abs(p.lat - m.getPosition().latitude) < 1e-6 && Math.abs(p.lng - m.getPosition().longitude) < 1e-6;
			}
			assertTrue(m.getPosition().toString(), ofTheDay);
		}

		// the arrows open the day after, then the day before
		foot.findViewById(R.id.imagev_calendar_next).performClick();
		assertEquals(today.toString(), ((TextView) foot.findViewById(R.id.tv_calendar_date)).getText().toString());
		waitFor(() -> seek.isEnabled() && seek.getMax() == 2);
		foot.findViewById(R.id.imagev_calendar_back).performClick();
		assertEquals(today.minusDays(1).toString(), ((TextView) foot.findViewById(R.id.tv_calendar_date)).getText().toString());
		waitFor(() -> seek.isEnabled() && seek.getMax() == 59);

		// a day without places says so
		foot.findViewById(R.id.ll_show_canlendar).performClick();
		pickDay(popup(), today.minusDays(2));
		waitFor(() -> foot.getString(R.string.there_is_no_data).equals(ShadowToast.getTextOfLatestToast()));

		// a walk route the search could not find shows its error code
		foot.onWalkRouteSearched(null, 30);
		assertEquals(foot.getString(R.string.unknown_error_try_again) + 30, ShadowToast.getTextOfLatestToast());
	}
}
