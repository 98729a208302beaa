package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.midalor.R;
import com.midalor.modle.DetailStepforDay;
import com.midalor.sqlite.dao.BabayStepsDBDao;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.view.DayArc;
import com.midalor.view.MonthArc;
import com.midalor.view.WeekArc;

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
 * a chart writes the number of its highest point, a step circle the count it has reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "zh")
public class BabyCareStepActivityTest extends ChosenWatch {

	private final String today = AndroidUtil.getCurrentDate();

	/** The texts the chart draws. */
	private static List<String> chartTexts(Activity activity, int chart) {
		List<String> texts = new ArrayList<>();
		drawnTexts(activity.findViewById(chart), texts);
		return texts;
	}

	private static void drawnTexts(View view, List<String> texts) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
	}

	/** The texts the step circles under the view draw. */
	private static List<String> circleTexts(View view, List<String> texts) {
		if (view instanceof DayArc || view instanceof WeekArc || view instanceof MonthArc) {
			drawnTexts(view, texts);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				circleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	/** Page 99 (today, or this week) of the tab's pager. */
	private static Fragment page99(BabyCareStepActivity activity, String tab, int pager) {
		return activity.getSupportFragmentManager().findFragmentByTag(tab).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + pager + ":99");
	}

	/** The texts the step circle of page 99 of the tab's pager draws. */
	private static List<String> page99Circle(BabyCareStepActivity activity, String tab, int pager) {
		return circleTexts(page99(activity, tab, pager).getView(), new ArrayList<>());
	}

	/** The colour behind the tab: its background's when that is a solid shape, else the white page's. */
	private static int background(View tab) {
		Drawable back = tab.getBackground();
		return back != null && back.getCurrent() instanceof GradientDrawable
				? ((GradientDrawable) back.getCurrent()).getColor().getDefaultColor() : Color.WHITE;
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
		RadioButton week = activity.findViewById(R.id.radio_week);
		week.performClick();
		// the chosen tab's white label reads on its background
		assertEquals(Color.WHITE, week.getCurrentTextColor());
		assertTrue(ColorUtils.calculateContrast(week.getCurrentTextColor(), background(week)) >= 4.5);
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
		serverOutOfReach();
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

	@Test
	public void todaysDayAndWeekPagesStillShowTodaysStepsWhenTheScreenIsRecreated() throws Exception {
		watchChosen();
		// few steps: the circles count up to them in a moment
		server.reportSteps(deviceId, today, 9, 300);
		ActivityController<BabyCareStepActivity> controller = Robolectric.buildActivity(BabyCareStepActivity.class)
				.setup();
		// the week's pages are made once, then kept hidden under the day's
		controller.get().findViewById(R.id.radio_week).performClick();
		idle(1000);
		waitFor(() -> page99Circle(controller.get(), "view2", R.id.babystep_viewpager_week).contains("300"));
		// a page resumed again keeps one circle, not one more each time
		controller.pause().resume();
		idle(1000);
		assertEquals(1, ((ViewGroup) page99(controller.get(), "view2", R.id.babystep_viewpager_week).getView())
				.getChildCount());
		controller.get().findViewById(R.id.radio_day).performClick();
		idle(1000);
		waitFor(() -> page99Circle(controller.get(), "view1", R.id.babystep_viewpager_day).contains("300"));

		// a rotation remakes the pages from their saved state: page 99 is still today, and this week
		controller.recreate();
		idle(1000);
		waitFor(() -> page99Circle(controller.get(), "view1", R.id.babystep_viewpager_day).contains("300"));
		controller.get().findViewById(R.id.radio_week).performClick();
		idle(1000);
		waitFor(() -> page99Circle(controller.get(), "view2", R.id.babystep_viewpager_week).contains("300"));
	}

	/**
	 * Shares the period shown to QQ and returns the share the server made for it. The chooser gets
	 * the link to the report and a title with the period and its steps.
	 */
	private State.Share share(BabyCareStepActivity activity, String period, int steps) throws Exception {
		int before = server.state.shares.size();
		Dialog shown = latestDialog();
		activity.findViewById(R.id.imagev_title_sure).performClick();
		waitFor(() -> latestDialog() != shown);
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(before + 1, server.state.shares.size());
		State.Share made = new ArrayList<>(server.state.shares.values()).get(before);
		assertEquals(userId, made.userId);
		assertEquals(deviceId, made.deviceId);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("StepShare.jsp?id=" + made.id));
		assertEquals(string(R.string.share_mychild_in) + period + string(R.string.share_use_this_app) + steps
				+ string(R.string.share_let_go_to_champion), send.getStringExtra(Intent.EXTRA_SUBJECT));
		return made;
	}

	@Test
	public void sharingAReportSharesTheDayWeekOrMonthShown() throws Exception {
		watchChosen();
		server.reportSteps(deviceId, today, 8, 300);
		server.reportSteps(deviceId, today, 9, 400);
		// holding the server holds its answers: they come after the screen has drawn from its empty
		// cache and its circles have counted up to 0
		ActivityController<BabyCareStepActivity> controller;
		synchronized (server) {
			controller = Robolectric.buildActivity(BabyCareStepActivity.class).setup();
			idle(1000);
			Thread.sleep(500);
		}
		BabyCareStepActivity activity = controller.get();
		waitFor(() -> chartTexts(activity, R.id.day_line_view).contains("400"));
		waitFor(() -> circleTexts(activity.findViewById(R.id.babystep_viewpager_day), new ArrayList<>()).contains("700"));
		State.Share day = share(activity, today, 700);
		LocalDate date = LocalDate.parse(today);
		assertEquals(1, day.type);
		assertEquals(date, day.from);
		assertEquals(date, day.to);

		// the week's answer, held too, redraws the chart and the circle
		synchronized (server) {
			activity.findViewById(R.id.radio_week).performClick();
			idle(1000);
			Thread.sleep(500);
		}
		waitFor(() -> chartTexts(activity, R.id.week_line_view).contains("700"));
		waitFor(() -> circleTexts(activity.findViewById(R.id.babystep_viewpager_week), new ArrayList<>()).contains("700"));
		LocalDate monday = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		LocalDate sunday = date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
		State.Share week = share(activity, monday + "~" + sunday, 700);
		assertEquals(2, week.type);
		assertEquals(monday, week.from);
		assertEquals(sunday, week.to);

		// a day of the month outside the week, not yet kept: the month's held answer brings it
		LocalDate other = date.getDayOfMonth() > 8 ? date.withDayOfMonth(1) : date.with(TemporalAdjusters.lastDayOfMonth());
		server.reportSteps(deviceId, other.toString(), 8, 2345);
		synchronized (server) {
			activity.findViewById(R.id.radio_month).performClick();
			idle(1000);
			Thread.sleep(500);
		}
		waitFor(() -> chartTexts(activity, R.id.month_line_view).contains("2345"));
		State.Share month = share(activity, today.substring(0, 7), 3045);
		assertEquals(3, month.type);
		assertEquals(date.withDayOfMonth(1), month.from);
		assertEquals(date.with(TemporalAdjusters.lastDayOfMonth()), month.to);

		// steps reported later reach the month's circle when the screen comes back, after it has
		// counted up to the steps kept
		server.reportSteps(deviceId, today, 10, 300);
		synchronized (server) {
			controller.pause().resume();
			idle(1000);
			Thread.sleep(1500);
		}
		waitFor(() -> circleTexts(activity.findViewById(R.id.babystep_viewpager_month), new ArrayList<>()).contains("3345"));
	}
}
