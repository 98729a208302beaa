package com.midalor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import static org.junit.Assert.assertTrue;

import com.midalor.http.VolleyJsonUtil;
import com.midalor.sqlite.dao.BabayStepsDBDao;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.sqlite.dao.BabyEduDBDao;
import com.midalor.sqlite.dao.NotificationDao;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.SpUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State;
import watchserver.WatchServer;

/**
 * Base of the tests that reach the server: the stand-in runs on loopback and the JVM's HTTP proxy
 * points the app's host names at it. loggedIn() stores a login the way LoginActivity does.
 * Robolectric keeps the app's static fields from one test to the next in the same class loader,
 * where a real start has a new process: they are set back as a new process has them (the app
 * context, Volley's repeat filter, the singletons holding a context).
 */
public abstract class ServerTest {

	protected WatchServer server;
	protected int userId;
	protected int deviceId;

	@Before
	public void startServer() throws Exception {
		HeremiCommonConstants.context = RuntimeEnvironment.getApplication();
		set(VolleyJsonUtil.class, "preUrl", "");
		set(VolleyJsonUtil.class, "preConn", 0L);
		set(NotificationDao.class, "dao", null);
		set(SpUtil.class, "instance", null);
		set(BabyEduDBDao.class, "babyEduDBDao", null);
		set(BabayStepsDBDao.class, "babaystepsdbdao", null);
		set(BabayStepsdetailDBDao.class, "babaystepsdbdao", null);
		server = new WatchServer();
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// the clock starts anew in each test: a later test's first request must not look like a repeat
		set(VolleyJsonUtil.class, "preConn", 0L);
	}

	/** Points the app at a port that nothing listens on, so the server is out of reach. */
	protected static void serverOutOfReach() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** Runs the main looper until the condition holds: Volley hands the server's answers over from its threads. */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 0);
	}

	/** waitFor, with the app's clock moving on by clockStepMillis at each look. */
	protected static void waitFor(BooleanSupplier condition, long clockStepMillis) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
	}

	/** An account with a bound w7 watch, logged in. */
	protected void loggedIn() {
		userId = server.addAccount("13800138000", "", "secret", "Dad");
		deviceId = server.addWatch("860000000000001", "SN0001", "w7");
		server.bindWatch(userId, deviceId, "Home", "Dad", "1");
		prefs().edit().putString("userid", String.valueOf(userId)).putString("token", server.login(userId))
				.putBoolean("logining", true).putBoolean("notFirst", true).putString("account_name", "13800138000")
				.putString("userinfo_phone", "13800138000").commit();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** loggedIn(), then the watch chosen the way HomeActivity.saveDeviceInfo stores it, read as a start reads it. */
	protected void watchChosen() {
		loggedIn();
		State.Watch w = server.state.watches.get(deviceId);
		prefs().edit().putString("last_device_id", String.valueOf(deviceId)).putString("last_device_user_name", w.name)
				.putString("device_sim", w.number).putString("device_userId", String.valueOf(w.holderId))
				.putString("userInfo_mangere_user_id", String.valueOf(server.state.groups.get(w.groupId).managerId))
				.putString("UserInfo.device_info_id", String.valueOf(w.infoId)).putString("device_model", w.model)
				.commit();
		HeremiCommonConstants.init(RuntimeEnvironment.getApplication());
	}
}
