package com.midalor.activity;

import com.midalor.ServerTest;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.sqlite.dao.BabayStepsDBDao;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.HeremiCommonConstants;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State;

/**
 * Base of the steps, chat and LiaoBa tests: logged in with the w7 watch chosen on the home page,
 * stored the way HomeActivity stores the chosen device.
 */
public abstract class ChosenWatch extends ServerTest {

	/** The child wearing the watch (the device's user id). */
	protected int holderId;

	/**
	 * Each test is a new start of the app, but Robolectric keeps the app's static fields from test to
	 * test: the common context, the step caches and the repeated-request filter are set back to
	 * what a new process has.
	 */
	@Before
	public void newProcess() throws Exception {
		HeremiCommonConstants.context = RuntimeEnvironment.getApplication();
		set(BabayStepsDBDao.class, "babaystepsdbdao", null);
		set(BabayStepsdetailDBDao.class, "babaystepsdbdao", null);
		set(VolleyJsonUtil.class, "preUrl", "");
		set(VolleyJsonUtil.class, "preConn", 0L);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void watchChosen() {
		loggedIn();
		State.Watch w = server.state.watches.get(deviceId);
		holderId = w.holderId;
		prefs().edit().putString("last_device_id", String.valueOf(deviceId))
				.putString("device_userId", String.valueOf(w.holderId))
				.putString("userInfo_mangere_user_id", String.valueOf(userId))
				.putString("UserInfo.device_info_id", String.valueOf(w.infoId)).putString("device_model", w.model)
				.commit();
		// what MyApplication.onCreate reads at a start with this login stored
		HeremiCommonConstants.init(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until cond holds, giving the loopback server's answers time to come. */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
