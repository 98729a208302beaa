package com.midalor;

import android.content.Context;
import android.content.SharedPreferences;

import com.midalor.http.VolleyJsonUtil;
import com.midalor.sqlite.dao.NotificationDao;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.SpUtil;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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
	public void stopServer() {
		server.stop();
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
}
