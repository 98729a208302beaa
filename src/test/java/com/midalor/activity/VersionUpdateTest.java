/*
 * Checks the update path. After login, MainTabActivity gets the app version from the server and
 * offers a newer one in a dialog. Accepting starts UpdateVersionService, which downloads the file
 * and starts an install activity. Robolectric does not run started services by itself, so the test
 * builds the service from the started intent and drives its start command. The second test checks
 * that versions are compared part by part as numbers.
 */
package com.midalor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.midalor.HomeTestBase;
import com.midalor.R;
import com.midalor.service.UpdateVersionService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainTabActivity's version check, and the download and install of the new version. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest extends HomeTestBase {

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// The file the server will serve; the installed file must hold exactly these bytes.
		byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
		server.setAppVersion("1.1", apk);
		loggedIn();
		startMain();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The expected message joins two string resources, the version and full-width punctuation,
		// so it must match the dialog text character for character.
		String text = RuntimeEnvironment.getApplication().getString(R.string.version_update_message) + "1.1，"
				+ RuntimeEnvironment.getApplication().getString(R.string.update_now) + "？";
		assertEquals(text, ((TextView) offer.findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		offer.findViewById(R.id.dialog_sureand_btn).performClick();
		// Accepting closes the offer before the download starts.
		assertFalse(offer.isShowing());

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateVersionService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://d.service.example:8090/hm/app/1.1.apk", start.getStringExtra("downloadUrl"));
		// startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start
		// would.
		Robolectric.buildService(UpdateVersionService.class, start).create().startCommand(0, 1);
		// The install activity starts only once the download is done, so the test polls by
		// peeking, which leaves the intent for nextStarted to take.
		waitFor(() -> nextStartedPeek() != null);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data points at the downloaded file, whose bytes must match what the
		// server served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aVersionWithATwoDigitPartIsNewerThanOneWithOneDigit() throws Exception {
		// Sets the installed version name to 1.9 for the comparison below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		// As strings, "1.10" sorts before "1.9", but compared part by part 10 is greater than 9,
		// so 1.10 must be offered.
		server.setAppVersion("1.10", "new version".getBytes(StandardCharsets.UTF_8));
		loggedIn();
		startMain();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sure_and_cancel_title_text)).getText().toString();
		assertTrue(text, text.contains("1.10"));
	}

	/**
	 * Looks at the next activity started from the application without removing it from the queue.
	 */
	private static Intent nextStartedPeek() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}
}
