/*
 * Checks, under Robolectric with the zh qualifier, that a locale-changed broadcast makes both the
 * main tab screen and the device list screen finish.
 */
package com.midalor.broadcast;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.midalor.AccountScreens;
import com.midalor.activity.MainTabActivity;
import com.midalor.activity.lang.MySetDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A change of the phone's language closes the app's open screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LanguageChangeBroadcastReceiverTest extends AccountScreens {

	@Test
	public void aLanguageChangeClosesTheOpenScreens() {
		loggedIn();
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity devices = Robolectric.buildActivity(MySetDeviceListActivity.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Robolectric queues the broadcast on the main looper, so the receivers only run once it
		// is idled; without this step both isFinishing checks would still see false.
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		assertTrue(devices.isFinishing());
	}
}
