/*
 * Drives the watch settings screen under Robolectric. Each test chooses a watch on the shared test
 * server, seeds or reads that watch's settings, opens the screen and acts on its rows and dialogs.
 * Results are checked on both sides: the row texts, dialogs and toasts on the phone, and the
 * instruction strings the server records for the device. Settings held by the server reach the
 * rows only after the screen's load finishes, so those checks wait for a condition instead of
 * asserting at once. The controller field keeps the last opened screen so a test can fetch the
 * instance that later replaces it.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midalor.LeftImageRightButtonItem;
import com.midalor.R;
import com.midalor.task.Task;
import com.midalor.task.TaskService;
import com.midalor.util.HeremiCommonConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State;

/** The watch settings screen: each row's instruction reaches the watch through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareSetActivityTest extends CareSetBase {

	/**
	 * Set by each open; the class-time test reads it after sending to reach the screen instance
	 * that replaced the one it tapped.
	 */
	private ActivityController<BabyCareSetActivity> controller;

	/**
	 * Runs create, start and resume, then drains the main looper so that work the screen posted
	 * while starting has run before the test looks at it.
	 */
	private BabyCareSetActivity open() {
		controller = Robolectric.buildActivity(BabyCareSetActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private String rowText(Activity activity, int row, int textId) {
		return ((TextView) activity.findViewById(row).findViewById(textId)).getText().toString();
	}

	/**
	 * The row's right-hand switch: clicking it is how a test flips a setting, and its checked
	 * state is how a test reads one.
	 */
	private CheckBox toggle(Activity activity, int row) {
		return ((LeftImageRightButtonItem) activity.findViewById(row)).toggleb_right_button;
	}

	@Test
	public void theWatchsSettingsFillTheRowsAndTheAlarmsGoToTheAlarmList() throws Exception {
		watchChosen();
		State.Watch w = server.state.watches.get(deviceId);
		// Each setting is a pair whose second value is the payload; as the assertion below shows,
		// 0700-1000,1400-1700,1000001 reads as the spans 07:00-10:00 and 14:00-17:00 plus a
		// Monday-first day mask whose 1s pick Monday and Sunday.
		w.settings.put("FORBIDDON", new String[] { "1", "0700-1000,1400-1700,1000001" });
		w.settings.put("ANTILOST", new String[] { "1", "1" });
		w.settings.put("LBS_MODE", new String[] { "1", "2" });
		w.settings.put("REMIND", new String[] { "1", "07:30-1-3-0111110" });
		BabyCareSetActivity activity = open();
		// The rows fill only once the settings arrive, so the class-time switch turning on marks
		// that the load has finished.
		waitFor(() -> toggle(activity, R.id.leftimage_set_disable).isChecked());
		assertEquals("07:00-10:00,14:00-17:00," + string(R.string.monday) + string(R.string.sunday),
				rowText(activity, R.id.leftimage_set_disable, R.id.tv_left_image_right_content));
		assertTrue(toggle(activity, R.id.leftimage_set_blue_tooth).isChecked());
		// Location mode payload 2 shows as the power-saving label; the next test shows realtime
		// going out as 1.
		assertEquals(string(R.string.babyset_positionmode_powersave),
				rowText(activity, R.id.babyset_positionmode, R.id.tv_left_image_right_arrow_content));

		activity.findViewById(R.id.leftimage_set_alarm_clock).performClick();
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BabyCareSetClockActivity.class.getName(), next.intent.getComponent().getClassName());
		// The alarm payload reaches the alarm list unchanged, as the alarmcontent extra of a
		// for-result start.
		assertEquals("07:30-1-3-0111110", next.intent.getStringExtra("alarmcontent"));
	}

	@Test
	public void theLocationModeDialogSendsTheModeToTheWatch() throws Exception {
		watchChosen();
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.babyset_positionmode).performClick();
		Dialog dialog = latestDialog();
		// Realtime is picked before OK, so the row text and the instruction must both follow the
		// dialog's choice, and OK must close the dialog.
		dialog.findViewById(R.id.realtime).performClick();
		dialog.findViewById(R.id.position_dialog_sure_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(string(R.string.babyset_positionmode_realtime),
				rowText(activity, R.id.babyset_positionmode, R.id.tv_left_image_right_arrow_content));
		waitForInstruction("LBS_MODE,1");
		waitForToast(string(R.string.babycare_set_instructions_success));

		// opened again, the screen shows the mode the watch now has
		BabyCareSetActivity again = open();
		// A fresh screen reads the mode back from the server, so its row shows realtime only after
		// its load is done.
		waitFor(() -> string(R.string.babyset_positionmode_realtime)
				.equals(rowText(again, R.id.babyset_positionmode, R.id.tv_left_image_right_arrow_content)));
		// and, a while later, its dialog starts on it: OK alone keeps the mode
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		again.findViewById(R.id.babyset_positionmode).performClick();
		latestDialog().findViewById(R.id.position_dialog_sure_btn).performClick();
		assertEquals(string(R.string.babyset_positionmode_realtime),
				rowText(again, R.id.babyset_positionmode, R.id.tv_left_image_right_arrow_content));
		// Two instructions in all: the first from the earlier dialog, the second from this OK with
		// no new choice, which must again carry mode 1.
		waitFor(() -> server.instructions(deviceId).size() == 2);
		assertEquals("LBS_MODE,1", server.instructions(deviceId).get(1));
	}

	@Test
	public void timeSyncSendsThePhonesTimeToTheWatch() throws Exception {
		watchChosen();
		// Android's clock, which the screen reads through android.text.format.Time
		Date now = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-06 07:08");
		// The screen writes this clock as two digits each of year, month, day, hour and minute, so
		// 2024-05-06 07:08 becomes 2405060708 in the instruction below.
		SystemClock.setCurrentTimeMillis(now.getTime());
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.leftimage_update_time).performClick();
		waitForInstruction("DT,2405060708");
		waitForToast(string(R.string.success));
	}

	@Test
	public void shutdownAsksFirstThenReachesTheWatch() throws Exception {
		watchChosen();
		BabyCareSetActivity activity = open();
		// Shutdown goes through a confirmation dialog, whose title is checked before its OK button
		// is pressed.
		activity.findViewById(R.id.tv_remothly_close).performClick();
		Dialog confirm = latestDialog();
		assertEquals(string(R.string.babycare_set_Shutdown_to_remind),
				((TextView) confirm.findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		confirm.findViewById(R.id.dialog_sureand_btn).performClick();
		waitForInstruction("POWEROFF");
		waitForToast(string(R.string.success));
	}

	@Test
	public void factoryResetAsksFirstThenReachesTheWatch() throws Exception {
		watchChosen();
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.tv_restore_factory).performClick();
		// The first confirmation is cancelled; the count check at the end shows that only the
		// confirmed second attempt reached the watch.
		latestDialog().findViewById(R.id.dialog_canceland_btn).performClick();
		activity.findViewById(R.id.tv_restore_factory).performClick();
		Dialog confirm = latestDialog();
		assertEquals(string(R.string.restory_factory_hint),
				((TextView) confirm.findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		confirm.findViewById(R.id.dialog_sureand_btn).performClick();
		waitForInstruction("FACTORY");
		assertEquals(1, server.instructions(deviceId).size());
	}

	@Test
	public void anOfflineWatchGetsNothingAndTheParentIsTold() throws Exception {
		watchChosen();
		// With the watch marked offline, the confirmed reset must leave nothing recorded on the
		// server and show the offline toast instead.
		server.setOnline(deviceId, false);
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.tv_restore_factory).performClick();
		latestDialog().findViewById(R.id.dialog_sureand_btn).performClick();
		waitForToast(string(R.string.device_outline));
		assertTrue(server.instructions(deviceId).isEmpty());
	}

	@Test
	public void unbindingTakesTheWatchOutOfTheFamilyAndForgetsIt() throws Exception {
		watchChosen();
		// Read before unbinding, because afterwards the group is gone and the watch's groupId is
		// 0.
		int family = group();
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.tv_nomety).performClick();
		Dialog confirm = latestDialog();
		assertEquals(string(R.string.unbind_device_hint),
				((TextView) confirm.findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		confirm.findViewById(R.id.dialog_sureand_btn).performClick();
		// The screen finishes itself once the unbind is done, so finishing marks the end of the
		// work.
		waitFor(activity::isFinishing);
		assertEquals(0, server.state.watches.get(deviceId).groupId);
		assertFalse(server.state.groups.containsKey(family));
		// The stored device and manager ids are set to empty strings rather than removed, and so
		// is the shared DEVICE_ID constant.
		assertEquals("", prefs().getString("last_device_id", null));
		assertEquals("", prefs().getString("userInfo_mangere_user_id", null));
		assertEquals("", HeremiCommonConstants.DEVICE_ID);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyTheManagerUnbinds() throws Exception {
		watchChosen();
		// With another parent logged in, the watch's manager is someone else, so the unbind is
		// refused.
		otherParentLoggedIn("Mom", "13700137000");
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.tv_nomety).performClick();
		latestDialog().findViewById(R.id.dialog_sureand_btn).performClick();
		waitForToast(string(R.string.myset_devicedetail_isnotmanger));
		assertFalse(activity.isFinishing());
		assertEquals(group(), server.state.watches.get(deviceId).groupId);
		// The chosen watch stays remembered, as its id in the preferences shows.
		assertEquals(String.valueOf(deviceId), prefs().getString("last_device_id", null));
	}

	@Test
	public void theFaqRowOpensTheFaqPage() throws Exception {
		watchChosen();
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.leftimage_set_normal_question).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(string(R.string.nomal_question), next.getStringExtra("web_view_title"));
		// The address carries the watch model as a query value, and the same address must end up
		// loaded in the web view.
		assertEquals("http://server.example:8090/hm/page/faq.html?model=w7", next.getStringExtra("web_view_url"));
		// Building the page from the started intent checks that it reads the extras as the faq row
		// wrote them.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		assertEquals(string(R.string.nomal_question),
				((TextView) page.findViewById(R.id.tv_title_cenent_title)).getText().toString());
		assertEquals("http://server.example:8090/hm/page/faq.html?model=w7",
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void theStaticFaqScreenOpensWhenStartedDirectly() {
		// Started with no extras and no watch chosen, the screen still shows its title.
		BabyCareSetNormalQuetActivity activity = Robolectric.buildActivity(BabyCareSetNormalQuetActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.tv_title_cenent_title);
		assertTrue(title.isShown());
		assertEquals(string(R.string.nomal_question), title.getText().toString());
	}

	@Test
	public void theFirstVisitShowsAGuideThatLeadsToTheContacts() throws Exception {
		watchChosen();
		// With the flag removed, the screen treats this as a first visit and shows its guide
		// dialog.
		prefs().edit().remove(BabyCareSetActivity.CARESETNOFirst).commit();
		BabyCareSetActivity activity = open();
		latestDialog().findViewById(R.id.imagev_care_set_load).performClick();
		assertEquals(BabyCareSetContactsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Dialog guide = latestDialog();
		assertFalse(guide.isShowing());
		// The second open shows no new dialog: the latest one is still the hidden guide, so the
		// flag was stored on the first visit.
		open();
		assertTrue(latestDialog() == guide);
	}

	@Test
	public void withoutAWatchTheContactsRowOffersToBindOne() throws Exception {
		// Logged in with no watch chosen; the flag is set so the first-visit guide does not cover
		// the rows.
		loggedIn();
		prefs().edit().putBoolean(BabyCareSetActivity.CARESETNOFirst, true).commit();
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.leftimage_set_contacts).performClick();
		latestDialog().findViewById(R.id.dialog_sureand_btn).performClick();
		assertEquals(com.midalor.activity.lang.AddWatchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAntiLostSwitchArmsTheWatchAndOpensThePairing() throws Exception {
		watchChosen();
		// Bluetooth off at the start makes arming the switch ask the system to enable it before
		// pairing.
		BluetoothAdapter.getDefaultAdapter().disable();
		BabyCareSetActivity activity = open();
		toggle(activity, R.id.leftimage_set_blue_tooth).performClick();
		waitForInstruction("ANTILOST,1");
		ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		// Feeding RESULT_OK back as the enable request's result is what leads on to the device
		// picker.
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
		assertEquals(SelectDevice.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the row itself opens the pairing too
		activity.findViewById(R.id.leftimage_set_blue_tooth).performClick();
		assertEquals(SelectDevice.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turningAntiLostOffAsksThenDisarmsTheWatchAndStopsTheLink() throws Exception {
		watchChosen();
		server.state.watches.get(deviceId).settings.put("ANTILOST", new String[] { "1", "1" });
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		// the link SelectDevice started to the paired watch
		ServiceController<TaskService> link = Robolectric.buildService(TaskService.class).create();
		TaskService.newTask(new Task(null, 2, new Object[] { adapter.getRemoteDevice("00:11:22:33:44:55") }));
		// The link thread appearing means the link is up before the screen opens.
		waitFor(() -> runs("ConnectedThread"));
		BabyCareSetActivity activity = open();
		CheckBox antiLost = toggle(activity, R.id.leftimage_set_blue_tooth);
		waitFor(antiLost::isChecked);
		antiLost.performClick();
		// Cancel must leave the switch checked and send nothing.
		latestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
		assertTrue(antiLost.isChecked());
		antiLost.performClick();
		latestDialog().findViewById(R.id.dialog_sure_btn).performClick();
		waitForInstruction("ANTILOST,0");
		// Confirming sends ANTILOST,0, turns Bluetooth off and asks for TaskService to stop.
		assertFalse(adapter.isEnabled());
		Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
		assertEquals(TaskService.class.getName(), stopped.getComponent().getClassName());
		// One instruction only, because the cancelled first attempt sent none.
		assertEquals(1, server.instructions(deviceId).size());
		// stopped, the service ends its loop of link checks and alerts
		link.destroy();
		// Destroying the service ends its checking thread; the wait returns once no TaskThread is
		// alive.
		waitFor(() -> !runs("TaskThread"));
	}

	/** Whether TaskService's thread of that name runs: TaskThread checks the link, ConnectedThread is the link. */
	private static boolean runs(String thread) {
		// Thread.getAllStackTraces lists the live threads; a match needs the thread's class to be
		// that nested class of TaskService, not just a thread name.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().equals(TaskService.class.getName() + "$" + thread));
	}

	/** A tap on a seekbar of the class-time dialog, in its thumbs' band. */
	private void tap(View seekbar, float x) {
		// A down and an up at the same point with no move between them; x picks where along the
		// bar the tap lands.
		long t = SystemClock.uptimeMillis();
		seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 71, 0));
		seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 71, 0));
	}

	@Test
	public void theClassTimeDialogSendsTheSpansAndDaysChosenOnIt() throws Exception {
		watchChosen();
		BabyCareSetActivity activity = open();
		activity.findViewById(R.id.leftimage_set_disable).performClick();
		Dialog dialog = latestDialog();
		ShadowLooper.idleMainLooper();
		// This tap is the only day change; the mask sent below, Monday first, is 1111101.
		dialog.findViewById(R.id.sunBtn).performClick();
		// both spans stretched to their bars' ends: 6:00-12:00 and 12:00-20:00
		View morning = dialog.findViewById(R.id.seekBar_tg1);
		View afternoon = dialog.findViewById(R.id.seekBar_tg2);
		// Taps at x 0 and at the full width pull each bar's thumbs to its ends, which gives
		// 0600-1200 and 1200-2000 in the instruction.
		tap(morning, 0);
		tap(morning, morning.getWidth());
		tap(afternoon, 0);
		tap(afternoon, afternoon.getWidth());
		// Drawn after the taps so that the spans the bars report are the tapped ones when OK is
		// pressed.
		draw(dialog);
		dialog.findViewById(R.id.dialog_sure_disable_btn).performClick();
		waitForInstruction("FORBIDDON,1,0600-1200,1200-2000,1111101");

		// the screen comes again with the class time the watch now has
		BabyCareSetActivity again = controller.get();
		// After the send, the controller holds a different screen instance, and that instance must
		// read the new class time back once its load is done.
		assertTrue(again != activity);
		waitFor(() -> ("06:00-12:00,12:00-20:00," + string(R.string.monday) + string(R.string.tuesday)
				+ string(R.string.wednesday) + string(R.string.thursday) + string(R.string.friday)
				+ string(R.string.sunday)).equals(rowText(again, R.id.leftimage_set_disable, R.id.tv_left_image_right_content)));
	}

	/** The seekbars report their spans when they are drawn. */
	private void draw(Dialog dialog) {
		View window = dialog.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void theClassTimeDialogSendsTheSavedSpansBackUnchanged() throws Exception {
		watchChosen();
		// The saved spans are seeded so the dialog starts on them; with no taps, OK must send
		// exactly the same payload.
		server.state.watches.get(deviceId).settings.put("FORBIDDON", new String[] { "1", "0730-1100,1400-1700,1000001" });
		BabyCareSetActivity activity = open();
		waitFor(() -> toggle(activity, R.id.leftimage_set_disable).isChecked());
		activity.findViewById(R.id.leftimage_set_disable).performClick();
		Dialog dialog = latestDialog();
		ShadowLooper.idleMainLooper();
		// Drawing without taps lets the bars report the spans they were set to.
		draw(dialog);
		dialog.findViewById(R.id.dialog_sure_disable_btn).performClick();
		waitForInstruction("FORBIDDON,1,0730-1100,1400-1700,1000001");
	}

	@Test
	public void theClassTimeSwitchTurnsTheWatchsClassTimeOff() throws Exception {
		watchChosen();
		server.state.watches.get(deviceId).settings.put("FORBIDDON", new String[] { "1", "0900-1130,1400-1630,1000000" });
		BabyCareSetActivity activity = open();
		CheckBox classTime = toggle(activity, R.id.leftimage_set_disable);
		waitFor(classTime::isChecked);
		// Unchecking the switch keeps the spans and days and flips only the first value from 1 to
		// 0.
		classTime.performClick();
		waitForInstruction("FORBIDDON,0,0900-1130,1400-1630,1000000");
	}
}
