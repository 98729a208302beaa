package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.midalor.R;
import com.midalor.modle.DetailStepforDay;
import com.midalor.sqlite.dao.BabayStepsDBDao;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.AndroidUtil;

import java.net.ServerSocket;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State;

/**
 * Steps: the day, week and month charts from the watch's steps on the server and from the local
 * cache, and sharing the report of the period shown. The charts are drawn on a recording canvas:
 * a chart writes the number of its highest point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "zh")
public class BabyCareStepActivityTest extends ChosenWatch {

	private final String today = AndroidUtil.getCurrentDate();

	/** The texts the chart draws. */
	private static List<String> chartTexts(Activity activity, int chart) {
		View view = activity.findViewById(chart);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private static void idle(int millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void theChartsShowTheWatchStepsAndKeepThemForWhenTheServerIsOut() throws Exception {
		watchChosen();
		server.reportSteps(deviceId, today, 9, 1200);
		server.reportSteps(deviceId, today, 15, 800);
		ActivityController<BabyCareStepActivity> controller = Robolectric.buildActivity(BabyCareStepActivity.class)
				.setup();
		BabyCareStepActivity activity = controller.get();
		BabayStepsdetailDBDao hours = BabayStepsdetailDBDao.getInstants(activity);
		waitFor(() -> hours.getDayDetailSteps(today + " 00:00:00", deviceId) != null);
		DetailStepforDay cached = hours.getDayDetailSteps(today + " 00:00:00", deviceId);
		assertEquals(2000, cached.steps);
		assertEquals(1200, cached.time9);
		assertEquals(800, cached.time15);
		idle(1000);
		assertTrue(chartTexts(activity, R.id.day_line_view).contains("1200"));

		// the week chart draws each day from the cache, which the week's answer fills
		activity.findViewById(R.id.radio_week).performClick();
		BabayStepsDBDao days = BabayStepsDBDao.getInstants(activity);
		waitFor(() -> days.getDaySteps(today + " 00:00:00", deviceId) != null);
		idle(1000);
		assertTrue(chartTexts(activity, R.id.week_line_view).contains("2000"));
		activity.findViewById(R.id.radio_month).performClick();
		idle(1000);
		waitFor(() -> chartTexts(activity, R.id.month_line_view).contains("2000"));
		assertTrue(chartTexts(activity, R.id.month_line_view).contains("2000"));
		controller.pause().stop().destroy();

		// with the server out of reach, the screen shows what it kept
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		BabyCareStepActivity again = Robolectric.buildActivity(BabyCareStepActivity.class).setup().get();
		idle(1000);
		assertTrue(chartTexts(again, R.id.day_line_view).contains("1200"));
		again.findViewById(R.id.radio_week).performClick();
		idle(1000);
		assertTrue(chartTexts(again, R.id.week_line_view).contains("2000"));
		again.findViewById(R.id.radio_month).performClick();
		idle(1000);
		assertTrue(chartTexts(again, R.id.month_line_view).contains("2000"));
	}

	/** Shares the period shown and returns the share the server made for it. */
	private State.Share share(BabyCareStepActivity activity) throws Exception {
		int before = server.state.shares.size();
		activity.findViewById(R.id.imagev_title_sure).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.ssdk_oks_share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(before + 1, server.state.shares.size());
		State.Share made = new ArrayList<>(server.state.shares.values()).get(before);
		assertEquals(userId, made.userId);
		assertEquals(deviceId, made.deviceId);
		return made;
	}

	@Test
	public void sharingAReportSharesTheDayWeekOrMonthShown() throws Exception {
		watchChosen();
		BabyCareStepActivity activity = Robolectric.buildActivity(BabyCareStepActivity.class).setup().get();
		idle(1000);
		State.Share day = share(activity);
		LocalDate date = LocalDate.parse(today);
		assertEquals(1, day.type);
		assertEquals(date, day.from);
		assertEquals(date, day.to);

		activity.findViewById(R.id.radio_week).performClick();
		idle(1000);
		State.Share week = share(activity);
		assertEquals(2, week.type);
		assertEquals(date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), week.from);
		assertEquals(date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)), week.to);

		activity.findViewById(R.id.radio_month).performClick();
		idle(1000);
		State.Share month = share(activity);
		assertEquals(3, month.type);
		assertEquals(date.withDayOfMonth(1), month.from);
		assertEquals(date.with(TemporalAdjusters.lastDayOfMonth()), month.to);
	}
}
