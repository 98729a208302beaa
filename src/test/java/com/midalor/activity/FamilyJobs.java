package com.midalor.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.midalor.R;
import com.midalor.ServerTest;
import com.midalor.http.VolleyJsonUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State;

/**
 * Shared by the tests of the watch and family jobs: a second account, waiting for the server's
 * answers on the main looper, the title bar's sure text and the server's families.
 */
public abstract class FamilyJobs extends ServerTest {

	/**
	 * Each test starts as a fresh app process does: VolleyJsonUtil drops a request to the URL it
	 * sent last within 3 s, and that memory is static, so a previous test's last call (the same
	 * URL, as ids start again at 1) would swallow this test's first one.
	 */
	@Before
	public void forgetLastRequest() throws Exception {
		Field preConn = VolleyJsonUtil.class.getDeclaredField("preConn");
		preConn.setAccessible(true);
		preConn.setLong(null, 0);
	}

	/** Runs the main looper until cond holds (the server's answer comes from Volley's threads). */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 150 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Another account, logged in on this phone instead of the current one (as LoginActivity stores it). */
	protected int logInAs(String phone, String name) {
		int id = server.addAccount(phone, "", "secret", name);
		prefs().edit().putString("userid", String.valueOf(id)).putString("token", server.login(id))
				.putString("account_name", phone).putString("userinfo_phone", phone).commit();
		return id;
	}

	/** Taps the sure text of the title bar with that id, inside root. */
	protected static void tapTitleSure(View root, int titleBarId) {
		root.findViewById(titleBarId).findViewById(R.id.tv_title_sure).performClick();
	}

	protected State.Group family(int groupId) {
		return server.state.groups.get(groupId);
	}

	protected static State.Member member(State.Group g, int userId) {
		for (State.Member m : g.members) {
			if (m.userId == userId) {
				return m;
			}
		}
		return null;
	}
}
