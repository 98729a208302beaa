/*
 * Covers adding a watch through the scan page and the pages that follow it. open() starts the add
 * screen and presses start, which launches the scan page for a result. returnFrom hands that
 * page's result code and intent back to the add screen. The add screen then either shows its IMEI
 * and SN pages or jumps straight to the family screen. The two tests follow the typed-IMEI path
 * and a real QR frame sent through the camera preview callback.
 */
package com.midalor.activity.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midalor.R;
import com.midalor.activity.FamilyJobs;
import com.midalor.activity.JoinfamilyActivity;
import com.midalor.barcode.CaptureActivity;
import com.midalor.barcode.camera.CameraManager;
import com.midalor.modle.Group;
import com.midalor.util.HeremiCommonConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Adding a watch: the first page opens the scan; the scan's result (a typed IMEI asked for, or
 * the scanned watch's state) leads through the IMEI and SN pages to binding or to joining its
 * family.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AddWatchActivityTest extends FamilyJobs {

	/** The add-watch screen, as HomeActivity opens it, with the login loaded as MainTabActivity does. */
	private AddWatchActivity open() {
		// Robolectric's MediaPlayer plays only media it is told about: the scan page's beep
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The constants are loaded here as they would be by MainTabActivity, which this test never
		// starts.
		HeremiCommonConstants.init(RuntimeEnvironment.getApplication());
		AddWatchActivity activity = Robolectric.buildActivity(AddWatchActivity.class).setup().get();
		// Pressing start is what launches the scan page for a result.
		activity.findViewById(R.id.btn_start).performClick();
		return activity;
	}

	/** The scan page AddWatchActivity started for a result. */
	private static ShadowActivity.IntentForResult scanOf(AddWatchActivity activity) {
		// The scan's start is taken from the for-result list, because receiveResult later needs
		// that same intent.
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// Robolectric also records a for-result start among the plain starts, so it is drained
		// here. Without this, the later getNextStartedActivity calls would return the scan page
		// rather than the family screen.
		shadowOf(activity).getNextStartedActivity();
		return scan;
	}

	/** Hands what the finished scan page set back to AddWatchActivity. */
	private static void returnFrom(CaptureActivity capture, AddWatchActivity activity, ShadowActivity.IntentForResult scan) {
		assertTrue(capture.isFinishing());
		// Replays the result the scan page set as if Android delivered it, then idles the looper
		// so the add screen's reaction runs.
		shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static View page(AddWatchActivity activity, String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null until the fragment with the tag is resumed, so waitFor on it polls until
		// that page is actually shown.
		return f == null || !f.isResumed() ? null : f.getView();
	}

	private static void type(View page, String text) {
		((EditText) page.findViewById(R.id.et_imei)).setText(text);
		// Each input page uses the same field and next-button ids, whether it asks for the IMEI or
		// the SN.
		page.findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void typedImeiAndSnOfANewWatchBindItIntoMyFamily() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		// A watch that is not bound yet, whose IMEI and SN are typed below.
		int watch = server.addWatch("860000000000002", "A1B2", "w7");
		AddWatchActivity activity = open();
		ShadowActivity.IntentForResult scan = scanOf(activity);

		// the scan page's "type the IMEI" button
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		capture.findViewById(R.id.tv_write_imei).performClick();
		returnFrom(capture, activity, scan);

		type(page(activity, "WRITERIMEI"), "860000000000002");
		// The SN page appears only after the server has answered the IMEI check.
		waitFor(() -> page(activity, "write_sn") != null);
		type(page(activity, "write_sn"), "A1B2");
		// peek leaves the intent in place, so the next line can still take it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent join = shadowOf(activity).getNextStartedActivity();
		assertEquals(JoinfamilyActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("JoinFamilyFragment2", join.getStringExtra("JoinfamilyActivity"));
		assertEquals("860000000000002", join.getStringExtra("imei"));
		assertEquals("A1B2", join.getStringExtra("sn"));
		ArrayList<Group> families = join.getParcelableArrayListExtra("data");
		// The families handed over are the user's own, and the first of them holds the already
		// bound watch.
		assertEquals(String.valueOf(home), families.get(0).groupId);
		assertTrue(activity.isFinishing());

		// the first of my families is chosen; bind the watch into it as its dad
		JoinfamilyActivity bind = Robolectric.buildActivity(JoinfamilyActivity.class, join).setup().get();
		bind.findViewById(R.id.tv_join_select_family).performClick();
		ShadowLooper.idleMainLooper();
		bind.findViewById(R.id.imagev_parent_head_icon_dad).performClick();
		// The title bar's confirm button binds the watch with the chosen role.
		tapTitleSure(bind.getWindow().getDecorView(), R.id.viewtitle_select_parents);
		waitFor(bind::isFinishing);
		// Binding moved the new watch into the family of the first watch.
		assertEquals(home, server.state.watches.get(watch).groupId);
	}

	@Test
	public void scanningTheImeiOfAWatchInAnotherFamilyLeadsToApplyingToJoinIt() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		// Switching to another user makes the bound watch belong to someone else's family.
		logInAs("13900139000", "Mum");
		AddWatchActivity activity = open();
		ShadowActivity.IntentForResult scan = scanOf(activity);

		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
		CaptureActivity capture = controller.get();
		// the preview's surface comes up, the camera opens on it
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The callbacks are iterated over a copy, so a callback can change the holder's list
		// without breaking the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The camera opened on the surface is held in CameraManager's private field, and
		// reflection is the way to reach it.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		// The fake frame must be exactly as large as the camera's preview, or the decoder would
		// read past it.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a frame showing the watch's IMEI code
		shadowOf(camera).invokePreviewCallback(frame("860000000000001", size.width, size.height));
		waitFor(capture::isFinishing);
		// A watch already in a family makes the scan page finish with this code instead of an
		// IMEI.
		assertEquals(CaptureActivity.RESULT_BINDER_GROUP, shadowOf(capture).getResultCode());
		// The scan page is taken through its remaining lifecycle steps before its result is
		// replayed.
		controller.pause().stop().destroy();
		returnFrom(capture, activity, scan);

		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent join = shadowOf(activity).getNextStartedActivity();
		assertEquals(JoinfamilyActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("JoinFamilyFragment1", join.getStringExtra("JoinfamilyActivity"));
		assertEquals("JOIN_GOTO_ASSOCIATE", join.getStringExtra("INTENT_JOIN"));
		ArrayList<Group> families = join.getParcelableArrayListExtra("data");
		assertEquals(String.valueOf(home), families.get(0).groupId);
		assertTrue(activity.isFinishing());
	}

	/** An NV21 preview frame of the given size with a QR code of text in the middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// An NV21 frame has width*height luma bytes and half as many chroma bytes again; for
		// 640×480 that is 307200 + 153600 = 460800.
		byte[] yuv = new byte[width * height * 3 / 2];
		// The whole frame starts white, and only dark modules are drawn into the luma plane below.
		Arrays.fill(yuv, (byte) 0xff);
		// Centres the code; for a 640-pixel width and the 200-module code, left is (640 - 200) / 2
		// = 220.
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module becomes one black luma byte at row top+y and column left+x.
					yuv[(top + y) * width + left + x] = 0;
				}
			}
		}
		return yuv;
	}
}
