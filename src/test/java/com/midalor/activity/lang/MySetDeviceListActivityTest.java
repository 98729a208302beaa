/*
 * Covers the device list reached from the "mine" tab. It checks the bound watch's row in the list,
 * then edits the watch's data screen row by row and confirms each change in the server's state. It
 * also covers the avatar, which is picked, cropped and uploaded for the watch's holder. watchData
 * names the watch in the server state before any screen loads, then opens the list and taps the
 * watch. It leaves the watch field pointing at the server's record, so later waits read what the
 * server now holds. The row, wheel and crop helpers come from MySetPersonDataActivityTest and take
 * any Activity, because both screens use the same row and dialog ids.
 */
package com.midalor.activity.lang;

import static com.midalor.activity.lang.MySetPersonDataActivityTest.cropAndLeaveWhileItUploads;
import static com.midalor.activity.lang.MySetPersonDataActivityTest.cropAPicture;
import static com.midalor.activity.lang.MySetPersonDataActivityTest.info;
import static com.midalor.activity.lang.MySetPersonDataActivityTest.nextOnWheel;
import static com.midalor.activity.lang.MySetPersonDataActivityTest.open;
import static com.midalor.activity.lang.MySetPersonDataActivityTest.sure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.EduMineBase;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State.Watch;

/** My devices: the bound watches, and a watch's nickname, sex, birthday, number and avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MySetDeviceListActivityTest extends EduMineBase {

	/**
	 * The server's record of the bound watch. watchData sets it, and the tests poll it to see
	 * changes arrive.
	 */
	private Watch watch;

	/** Opens my devices from the "mine" tab and taps the watch. */
	private MySetDeviceListActivity watchData() {
		loggedIn();
		watch = server.state.watches.get(deviceId);
		// Set before the tabs are built, so the list and data screen must show these values as
		// loaded from the server.
		watch.name = "Lily";
		watch.number = "13900000001";
		MySetActivity mine = tab(mainTabs(), MainTabActivity.MY_SET, MySetActivity.class);
		// Waiting for the name means the page has finished loading, so forgetStarted next drops
		// only the intents that loading started.
		waitFor(() -> "Dad".equals(((TextView) mine.findViewById(R.id.tv_username)).getText().toString()));
		forgetStarted();
		mine.findViewById(R.id.siv_my_device).performClick();
		MySetDeviceListActivity devices = next(mine, MySetDeviceListActivity.class);
		tapTheWatch(devices, "Lily", "13900000001");
		return devices;
	}

	/** The list shows the watch's name and number; a tap opens its data. */
	private static void tapTheWatch(MySetDeviceListActivity devices, String name, String number) {
		// The list is the first child the activity placed in fl_content.
		ListView list = (ListView) ((ViewGroup) devices.findViewById(R.id.fl_content)).getChildAt(0);
		// The wait needs exactly one row, the single bound watch, and that row's name must be
		// filled in before it continues.
		waitFor(() -> list.getChildCount() == 1
				&& name.equals(((TextView) list.getChildAt(0).findViewById(R.id.my_watch_name)).getText().toString()));
		assertEquals(number, ((TextView) list.getChildAt(0).findViewById(R.id.my_watch_number)).getText().toString());
		// The watch's data opens inside the same activity, so the wait below reads its name row
		// from devices.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Opening the watch's data is asynchronous; this returns only once its name row shows the
		// expected name.
		waitFor(() -> name.equals(info(devices, R.id.siv_name)));
	}

	@Test
	public void aWatchsDataIsShownAndChangedOnTheServer() {
		MySetDeviceListActivity devices = watchData();
		assertEquals(text(R.string.male), info(devices, R.id.siv_sex));
		assertEquals("13900000001", info(devices, R.id.rl_phone_number));
		// The number and IMEI come from the server's watch record, not from the list row.
		assertEquals("860000000000001", info(devices, R.id.rl_device_imei));

		open(devices, R.id.siv_name);
		((EditText) devices.findViewById(R.id.et_change_nick_name)).setText("Lulu");
		sure(devices);
		// The change counts as done only when the server holds the new name and the success toast
		// was shown.
		waitFor(() -> "Lulu".equals(watch.name) && toasted(R.string.change_success));

		aMomentLater();
		open(devices, R.id.siv_sex);
		devices.findViewById(R.id.rl_girl).performClick();
		// Runs the main looper on by half a second so the step the screen delays after the tap can
		// run.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The watch keeps sex as a string, and the girl choice is stored as "0".
		waitFor(() -> "0".equals(watch.sex));

		aMomentLater();
		open(devices, R.id.siv_birthday);
		// A single step on the month wheel changes only the month, so the saved date differs from
		// the start only in its month.
		nextOnWheel(devices.findViewById(R.id.month));
		sure(devices);
		waitFor(() -> "1990-02-01".equals(watch.birthday));

		aMomentLater();
		open(devices, R.id.rl_phone_number);
		((EditText) devices.findViewById(R.id.et_change_nick_name)).setText("13912345678");
		sure(devices);
		// The new number must reach both the server and the local preference under device_sim.
		waitFor(() -> "13912345678".equals(watch.number) && "13912345678".equals(prefs().getString("device_sim", "")));

		// back on the list, the watch opened again shows what the server now holds
		aMomentLater();
		// Going back returns to the list inside the same activity, and reopening the watch reloads
		// its data from the server.
		devices.onBackPressed();
		tapTheWatch(devices, "Lulu", "13912345678");
		assertEquals(text(R.string.female), info(devices, R.id.siv_sex));
		assertEquals("1990-02-01", info(devices, R.id.siv_birthday));
		assertEquals("13912345678", info(devices, R.id.rl_phone_number));
	}

	/**
	 * The gallery item the pick result returns; the crop intent must carry this same URI as its
	 * data.
	 */
	private static final Uri PICKED = Uri.parse("content://media/external/images/media/8");

	@Test
	public void aPictureFromTheGalleryBecomesTheWatchsAvatar() throws Exception {
		MySetDeviceListActivity devices = watchData();
		IntentForResult crop = cropAPicture(devices, PICKED);
		byte[] picture = png(200, 200);
		// The crop intent's "output" extra names the file the cropper writes to. The picture is
		// written there as the cropper would write it before success is reported.
		Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), picture);
		shadowOf(devices).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// The upload is stored under the watch's holderId, not under the device id.
		waitFor(() -> Arrays.equals(picture, server.state.avatars.get(watch.holderId)));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(text(R.string.picture_upload_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anAvatarUploadThatEndsAfterTheUserLeftTheWatchShowsNothing() throws Exception {
		MySetDeviceListActivity devices = watchData();
		// Leaving by going back to the list is enough to end the watch's data screen here.
		cropAndLeaveWhileItUploads(devices, PICKED, devices::onBackPressed);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aCancelledCropUploadsNothing() throws Exception {
		MySetDeviceListActivity devices = watchData();
		// The exact array is kept, so assertSame shows the entry was not replaced at all, not even
		// with equal bytes.
		byte[] avatar = server.state.avatars.get(watch.holderId);
		IntentForResult crop = cropAPicture(devices, PICKED);
		// the cropper may have written its output before the user backed out of it
		Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), png(200, 200));
		shadowOf(devices).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		// an upload would be answered within a moment
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertSame(avatar, server.state.avatars.get(watch.holderId));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
