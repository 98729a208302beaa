package com.midalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.midalor.http.VolleyJsonUtil;
import com.midalor.util.AESOperator;
import com.midalor.util.HeremiCommonConstants;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Helpers of the start-and-account tests: the app's statics as a new process has them, waiting
 * for the server's answers on the main looper, and what the user sees next.
 */
public abstract class AccountScreens extends ServerTest {

	/**
	 * One sandbox runs many tests, and the app keeps some things in statics that a new process
	 * would start with: the application context of HeremiCommonConstants and the time of the last
	 * request that VolleyJsonUtil's repeat filter compares with.
	 */
	@Before
	public void newProcess() {
		HeremiCommonConstants.context = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(VolleyJsonUtil.class, "preConn", 0L);
	}

	/** The clock starts anew in each test: a later test's first request must not look like a repeat of ours. */
	@After
	public void forgetLastRequest() {
		ReflectionHelpers.setStaticField(VolleyJsonUtil.class, "preConn", 0L);
	}

	/** Runs the main looper until the condition holds (Volley answers from its worker threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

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

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void clickInDialog(int id) {
		latestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
