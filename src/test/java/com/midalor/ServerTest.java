package com.midalor;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import watchserver.WatchServer;

/**
 * Base of the tests that reach the server: the stand-in runs on loopback and the JVM's HTTP proxy
 * points the app's host names at it. loggedIn() stores a login the way LoginActivity does.
 */
public abstract class ServerTest {

	protected WatchServer server;
	protected int userId;
	protected int deviceId;

	@Before
	public void startServer() throws Exception {
		server = new WatchServer();
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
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
