package com.midalor.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.midalor.ServerTest;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.util.HeremiCommonConstants;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Before;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.State;

/**
 * Shared by the tests of the watch settings screens (BabyCareSetActivity and what it opens): a
 * logged-in parent whose watch is the one chosen on the home screen, and a wait for the stand-in's
 * answers, which Volley hands to the main looper from its worker threads.
 */
public abstract class CareSetBase extends ServerTest {

	/**
	 * VolleyJsonUtil drops a request to the URL it sent to in the last 3 s; its memory is static,
	 * so each test starts with it empty, as a fresh start of the app does.
	 */
	@Before
	public void freshRequestFilter() throws Exception {
		Field url = VolleyJsonUtil.class.getDeclaredField("preUrl");
		Field time = VolleyJsonUtil.class.getDeclaredField("preConn");
		url.setAccessible(true);
		time.setAccessible(true);
		url.set(null, "");
		time.set(null, 0L);
	}

	/** loggedIn(), then the watch chosen the way HomeActivity.saveDeviceInfo stores it. */
	protected void watchChosen() {
		loggedIn();
		State.Watch w = server.state.watches.get(deviceId);
		w.name = "Lily";
		prefs().edit().putString("last_device_id", String.valueOf(deviceId)).putString("last_device_user_name", w.name)
				.putString("device_sim", w.number).putString("device_userId", String.valueOf(w.holderId))
				.putString("userInfo_mangere_user_id", String.valueOf(server.state.groups.get(w.groupId).managerId))
				.putString("UserInfo.device_info_id", String.valueOf(w.infoId)).putString("device_model", w.model)
				.putBoolean(BabyCareSetActivity.CARESETNOFirst, true).commit();
		HeremiCommonConstants.init(RuntimeEnvironment.getApplication());
	}

	/** A contact of the watch's family who has no account (added from the phone book). */
	protected int familyContact(String name, String phone, String userType) {
		State.Member m = new State.Member();
		m.userId = 5000 + server.state.groups.get(group()).members.size();
		m.name = name;
		m.remarkName = name;
		m.phone = phone;
		m.userType = userType;
		server.state.groups.get(group()).members.add(m);
		return m.userId;
	}

	/** Another parent of the family, with an account, who is now the one logged in. */
	protected int otherParentLoggedIn(String name, String phone) {
		int id = server.addAccount(phone, "", "pw", name);
		State.Member m = new State.Member();
		m.userId = id;
		m.name = name;
		m.remarkName = name;
		m.phone = phone;
		m.userType = "2";
		server.state.groups.get(group()).members.add(m);
		prefs().edit().putString("userid", String.valueOf(id)).putString("token", server.login(id)).commit();
		return id;
	}

	protected int group() {
		return server.state.watches.get(deviceId).groupId;
	}

	protected void waitFor(BooleanSupplier cond) throws InterruptedException {
		waitFor(cond, () -> "");
	}

	private void waitFor(BooleanSupplier cond, Supplier<String> seen) throws InterruptedException {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(seen.get(), cond.getAsBoolean());
	}

	/** Waits until the app has sent the instruction to the watch. */
	protected void waitForInstruction(String text) throws InterruptedException {
		waitFor(() -> server.instructions(deviceId).contains(text), () -> "sent: " + server.instructions(deviceId));
	}

	protected void waitForToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text), () -> "toast: " + ShadowToast.getTextOfLatestToast());
	}

	protected String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
