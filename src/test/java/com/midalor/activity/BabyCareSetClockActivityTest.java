/*
 * Drives the alarm list screen as the settings screen opens it, then edits, adds and deletes
 * alarms, checking both the list rows and the REMIND instruction the server records. Each alarm
 * reads time-switch-field-days, with a Sunday-first day mask: 0111110 lists Monday to Friday, and
 * switch 1 shows checked. The editor runs as its own activity, built from the list's for-result
 * intent, and backFromEditor hands its result back to the stopped list. On back, the list returns
 * its alarms to the settings screen, which passes them on at the next open.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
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

/** The watch's alarms: the list from the watch's setting, switching, editing, adding and deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareSetClockActivityTest extends CareSetBase {

	/**
	 * Two alarms: 07:30 switched on for Monday to Friday, and 21:00 switched off for every day.
	 */
	private static final String TWO_ALARMS = "07:30-1-3-0111110,21:00-0-2-1111111";

	/**
	 * Kept so the deletion test can deliver the list's result to the screen that started it.
	 */
	private BabyCareSetActivity settings;
	private Intent listIntent;
	private ActivityController<BabyCareSetClockActivity> listController;

	/** The alarm list as the settings screen opens it, with the watch's alarms. */
	private BabyCareSetClockActivity openList(String alarms) throws InterruptedException {
		server.state.watches.get(deviceId).settings.put("REMIND", new String[] { "1", alarms });
		settings = Robolectric.buildActivity(BabyCareSetActivity.class).setup().get();
		// The settings load from the server after start, so the row is clicked again until the
		// started intent carries the seeded alarms; each pass consumes one started intent.
		waitFor(() -> {
			settings.findViewById(R.id.leftimage_set_alarm_clock).performClick();
			ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
			listIntent = next.intent;
			return alarms.equals(next.intent.getStringExtra("alarmcontent"));
		});
		// Built from that intent so the list gets the alarmcontent extra exactly as the settings
		// screen sent it.
		listController = Robolectric.buildActivity(BabyCareSetClockActivity.class, listIntent).setup();
		return listController.get();
	}

	/** The list comes back from the editor with its result, as Android brings a stopped activity back. */
	private void backFromEditor(Intent edit, Activity editor) {
		// Restart, then the result, then resume: the list receives the result before it resumes,
		// as a stopped activity does on a device.
		listController.restart();
		shadowOf(listController.get()).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		listController.resume();
	}

	private View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listv_clock_alarm_set);
		// Idled first so pending adapter and layout work has created the row views.
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String days(int... names) {
		StringBuilder s = new StringBuilder();
		for (int name : names) {
			s.append(string(name));
		}
		return s.toString();
	}

	/** A tap on the row, as a finger gives it to the list. */
	private void tap(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// Just inside the row's left edge at mid height, so both events land on that row.
		float x = row.getLeft() + 10;
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the looper by the pressed-state duration lets delayed work from the tap run
		// before the started editor is read.
		ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
	}

	/** A tap on a picker, rows below its centre. */
	private void tapPicker(View picker, int rows) {
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// Rows are taken as 40 dp apart, so a value of 1 taps one step below the centre; on the
		// hour picker this turns 07 into 08, as the 08:30 result shows.
		float y = picker.getHeight() / 2f + rows * 40 * picker.getResources().getDisplayMetrics().density;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void theWatchsAlarmsAreListedAndSwitchingOneResendsThemAll() throws Exception {
		watchChosen();
		BabyCareSetClockActivity list = openList(TWO_ALARMS);
		assertEquals("07:30", text(row(list, 0), R.id.alarm_time));
		assertEquals(days(R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday),
				text(row(list, 0), R.id.alarm_memo));
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.alarm_right_button)).isChecked());
		assertEquals("21:00", text(row(list, 1), R.id.alarm_time));
		assertEquals(days(R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
				R.string.friday, R.string.saturday), text(row(list, 1), R.id.alarm_memo));

		// Switching the second alarm on resends every alarm, with only its switch value changed
		// from 0 to 1.
		row(list, 1).findViewById(R.id.alarm_right_button).performClick();
		waitForInstruction("REMIND,07:30-1-3-0111110,21:00-1-2-1111111");
	}

	@Test
	public void aTappedAlarmIsEditedAndSentToTheWatch() throws Exception {
		watchChosen();
		BabyCareSetClockActivity list = openList(TWO_ALARMS);
		tap((ListView) list.findViewById(R.id.listv_clock_alarm_set), row(list, 0));
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(BabyCareSetClockEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		// Paused and stopped as when the editor covers the list, so backFromEditor can restart it.
		listController.pause().stop();

		BabyCareSetClockEditActivity editor = Robolectric.buildActivity(BabyCareSetClockEditActivity.class, edit.intent)
				.setup().get();
		// edit_checkb_week_2 is Monday, checked because the edited alarm includes Monday.
		assertTrue(((CheckBox) editor.findViewById(R.id.edit_checkb_week_2)).isChecked());
		// an hour later, Monday off, Saturday on
		tapPicker(editor.findViewById(R.id.edit_pickv_hour), 1);
		editor.findViewById(R.id.edit_checkb_week_2).performClick();
		editor.findViewById(R.id.edit_checkb_week_7).performClick();
		editor.findViewById(R.id.viewtitle_alram_clock_edit).findViewById(R.id.tv_title_sure).performClick();
		assertTrue(editor.isFinishing());
		// Result code 2 is what the list receives back from an edit.
		assertEquals(2, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals("08:30", result.getStringExtra("alarm_time"));

		backFromEditor(edit.intent, editor);
		// Only the first alarm changes: 08:30, with mask 0011111, which turns Monday off and
		// Saturday on.
		waitForInstruction("REMIND,08:30-1-3-0011111,21:00-0-2-1111111");
		assertEquals("08:30", text(row(list, 0), R.id.alarm_time));
	}

	@Test
	public void aNewAlarmIsAddedUpToThree() throws Exception {
		watchChosen();
		BabyCareSetClockActivity list = openList(TWO_ALARMS);
		View add = list.findViewById(R.id.viewtitle_alram_clock_set).findViewById(R.id.imagev_title_sure);
		add.performClick();
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		listController.pause().stop();
		BabyCareSetClockEditActivity editor = Robolectric.buildActivity(BabyCareSetClockEditActivity.class, edit.intent)
				.setup().get();
		// every day at the time the pickers show
		int[] days = { R.id.edit_checkb_week_1, R.id.edit_checkb_week_2, R.id.edit_checkb_week_3, R.id.edit_checkb_week_4,
				R.id.edit_checkb_week_5, R.id.edit_checkb_week_6, R.id.edit_checkb_week_7 };
		// Clicking all seven boxes yields mask 1111111, so each box starts unchecked for a new
		// alarm.
		for (int day : days) {
			editor.findViewById(day).performClick();
		}
		editor.findViewById(R.id.viewtitle_alram_clock_edit).findViewById(R.id.tv_title_sure).performClick();
		String time = shadowOf(editor).getResultIntent().getStringExtra("alarm_time");
		backFromEditor(edit.intent, editor);
		// The new alarm is appended after the existing two, switched on, with 2 as its third
		// field.
		waitForInstruction("REMIND," + TWO_ALARMS + "," + time + "-1-2-1111111");
		assertEquals(3, ((ListView) list.findViewById(R.id.listv_clock_alarm_set)).getAdapter().getCount());

		add.performClick();
		// A fourth alarm is refused: no editor starts and the limit toast appears.
		assertEquals(null, shadowOf(list).getNextStartedActivityForResult());
		waitForToast(string(R.string.babycare_setalarm_accountlim));
	}

	@Test
	public void aDeletedAlarmLeavesTheWatchAndBackHandsTheListToTheSettings() throws Exception {
		watchChosen();
		BabyCareSetClockActivity list = openList(TWO_ALARMS);
		// The row's second child is its swipe menu, whose first item deletes.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1);
		menu.getChildAt(0).performClick();
		waitForInstruction("REMIND,21:00-0-2-1111111");
		assertEquals(1, ((ListView) list.findViewById(R.id.listv_clock_alarm_set)).getAdapter().getCount());

		list.onBackPressed();
		assertTrue(list.isFinishing());
		assertEquals(1, shadowOf(list).getResultCode());
		// The list's result keeps a comma after each alarm, so one alarm comes back with a
		// trailing comma.
		assertEquals("21:00-0-2-1111111,", shadowOf(list).getResultIntent().getStringExtra("alarmcontent"));
		// Once settings receives result code 1, that same string must be the one it passes at the
		// next open.
		shadowOf(settings).receiveResult(listIntent, 1, shadowOf(list).getResultIntent());
		settings.findViewById(R.id.leftimage_set_alarm_clock).performClick();
		assertEquals("21:00-0-2-1111111,",
				shadowOf(settings).getNextStartedActivityForResult().intent.getStringExtra("alarmcontent"));
	}
}
