/*
 * Covers my data, reached from the "mine" tab. It edits the nickname, sex and birthday and checks
 * each in the server's account record, and it picks a gallery picture, crops it and uploads it as
 * the avatar. It also holds the static helpers shared with the device tests for reading rows,
 * confirming dialogs, tapping wheels and walking the crop flow; they take any Activity because
 * both screens use the same ids. cropAndLeaveWhileItUploads holds an upload open until the user
 * has left, so a late result can be checked to show nothing.
 */
package com.midalor.activity.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.midalor.EduMineBase;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State.Account;

/** My data: nickname, sex, birthday and avatar, each sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MySetPersonDataActivityTest extends EduMineBase {

	/** Opens my data from the "mine" tab, once my page has loaded the account. */
	private MySetPersonDataActivity myData() {
		loggedIn();
		MySetActivity mine = tab(mainTabs(), MainTabActivity.MY_SET, MySetActivity.class);
		// Waiting for the name means loading is done, so forgetStarted drops only the intents
		// started during loading and next finds the click's intent.
		waitFor(() -> "Dad".equals(((TextView) mine.findViewById(R.id.tv_username)).getText().toString()));
		forgetStarted();
		mine.findViewById(R.id.siv_person_data).performClick();
		return next(mine, MySetPersonDataActivity.class);
	}

	static String info(Activity screen, int row) {
		// Runs posted work first, so text set after an asynchronous load or change is in place
		// before it is read.
		ShadowLooper.idleMainLooper();
		// Each row keeps its value in a tv_info child, so one id reads every row.
		return ((TextView) screen.findViewById(row).findViewById(R.id.tv_info)).getText().toString();
	}

	static void open(Activity screen, int row) {
		screen.findViewById(row).performClick();
		// Idling lets the dialog or panel the row opens be shown before the caller uses its views.
		ShadowLooper.idleMainLooper();
	}

	static void sure(Activity screen) {
		// Both screens name their title bar viewtitle_my_set, and its sure button confirms the
		// open dialog.
		screen.findViewById(R.id.viewtitle_my_set).findViewById(R.id.tv_title_sure).performClick();
	}

	/** A tap on a wheel one row below its middle, as the user picks the next item. */
	static void nextOnWheel(View wheel) {
		// The tap lands 40 dp below the wheel's centre, one row down. With a height of 200 and
		// density 1.0, y is 100 + 40 = 140. x stays at 10, near the left edge.
		float y = wheel.getHeight() / 2f + 40 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		// Down and up at one point 50 ms apart read as a tap rather than a drag, so the wheel
		// selects the next item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void nicknameSexAndBirthdayAreChangedOnTheServer() {
		MySetPersonDataActivity data = myData();
		Account me = server.state.accounts.get(userId);
		assertEquals("Dad", info(data, R.id.siv_name));
		// The account starts as female, which the sex change below turns into male.
		assertEquals(text(R.string.female), info(data, R.id.siv_sex));
		assertEquals("13800138000", info(data, R.id.rl_phone_number));

		open(data, R.id.siv_name);
		((EditText) data.findViewById(R.id.et_change_nick_name)).setText("Papa");
		sure(data);
		waitFor(() -> "Papa".equals(me.name) && toasted(R.string.change_success));
		assertEquals("Papa", info(data, R.id.siv_name));

		aMomentLater();
		open(data, R.id.siv_sex);
		data.findViewById(R.id.rl_boy).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The account keeps sex as an int, and 1 is male; the watch's record uses a string
		// instead.
		waitFor(() -> me.sex == 1);
		assertEquals(text(R.string.male), info(data, R.id.siv_sex));

		aMomentLater();
		open(data, R.id.siv_birthday);
		// The picker opens on the saved birthday and tv_birthday follows the wheels live. One step
		// on the year wheel and one on the day wheel turn 1990-01-01 into 1991-01-02 before
		// anything is confirmed.
		assertEquals("1990-01-01", ((TextView) data.findViewById(R.id.tv_birthday)).getText().toString());
		nextOnWheel(data.findViewById(R.id.year));
		nextOnWheel(data.findViewById(R.id.day));
		assertEquals("1991-01-02", ((TextView) data.findViewById(R.id.tv_birthday)).getText().toString());
		sure(data);
		waitFor(() -> "1991-01-02".equals(me.birthday));
		assertEquals("1991-01-02", info(data, R.id.siv_birthday));
	}

	/** Picks the gallery's picture for the screen's avatar and returns the crop started on it. */
	static IntentForResult cropAPicture(Activity screen, Uri picked) {
		screen.findViewById(R.id.rl_set_icon).performClick();
		// The dialog the avatar row opens offers the gallery as myset_picture.
		ShadowDialog.getLatestDialog().findViewById(R.id.myset_picture).performClick();
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked URI comes back as the result's data, and the screen must pass it on as the
		// crop's data.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		return crop;
	}

	/**
	 * Crops a picture for the avatar on a slow network, which takes the upload in but drops the
	 * line only after the user has left, and then lets the upload's end come back.
	 */
	static void cropAndLeaveWhileItUploads(Activity screen, Uri picked, Runnable leave) throws Exception {
		IntentForResult crop = cropAPicture(screen, picked);
		Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), png(200, 200));
		// Port 0 binds any free port. With the HTTP proxy port pointed at this socket, connections
		// wait in its backlog and nothing ever answers, so the upload hangs until the socket is
		// closed at the end of the block.
		try (ServerSocket slow = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
			// The screen is left while the request still hangs.
			leave.run();
			// Runs what leaving posted while the socket is still open, so the upload cannot end
			// before the screen is gone.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		}
		// After the socket closes, the upload's thread has a second to end and post its result;
		// idling then runs that result on the main looper, where the caller checks it shows
		// nothing.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aPictureFromTheGalleryIsCroppedAndUploadedAsMyAvatar() throws Exception {
		MySetPersonDataActivity data = myData();
		IntentForResult crop = cropAPicture(data, Uri.parse("content://media/external/images/media/7"));
		byte[] picture = png(200, 200);
		Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), picture);
		shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		waitFor(() -> Arrays.equals(picture, server.state.avatars.get(userId)));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.picture_upload_success), shadowOf(shown).getMessage().toString());
	}

	@Test
	public void anAvatarUploadThatEndsAfterIClosedMyDataShowsNothing() throws Exception {
		MySetPersonDataActivity data = myData();
		cropAndLeaveWhileItUploads(data, Uri.parse("content://media/external/images/media/7"), () -> {
			data.onBackPressed();
			// onBackPressed only asks to finish. The instrumentation drives pause, stop and
			// destroy, so the activity is really destroyed when the upload ends.
			Instrumentation closing = InstrumentationRegistry.getInstrumentation();
			closing.callActivityOnPause(data);
			closing.callActivityOnStop(data);
			closing.callActivityOnDestroy(data);
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
