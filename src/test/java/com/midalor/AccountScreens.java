package com.midalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.midalor.util.AESOperator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers of the start-and-account tests: the app's statics as a new process has them, waiting
 * for the server's answers on the main looper, and what the user sees next.
 */
public abstract class AccountScreens extends ServerTest {

	protected static String aes(String password) throws Exception {
		return AESOperator.getInstance().encrypt(password);
	}

	/** The class of the next activity started, or null. */
	protected static String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	protected static void assertNextStarted(Class<?> activity) {
		assertEquals(activity.getName(), nextStarted());
	}

	protected static void clickInDialog(int id) {
		latestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

}
