package com.midalor.activity;

import com.midalor.ServerTest;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowToast;

import watchserver.State;

/**
 * Shared by the tests of the watch settings screens (BabyCareSetActivity and what it opens): a
 * logged-in parent whose watch is the one chosen on the home screen, and a wait for the stand-in's
 * answers, which Volley hands to the main looper from its worker threads.
 */
public abstract class CareSetBase extends ServerTest {

	/** The watch chosen, with the name Lily, past the settings' first-visit guide. */
	@Override
	protected void watchChosen() {
		super.watchChosen();
		server.state.watches.get(deviceId).name = "Lily";
		prefs().edit().putString("last_device_user_name", "Lily").putBoolean(BabyCareSetActivity.CARESETNOFirst, true).commit();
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

	private void waitFor(BooleanSupplier cond, Supplier<String> seen) {
		try {
			waitFor(cond);
		} catch (AssertionError e) {
			throw new AssertionError(seen.get(), e);
		}
	}

	/** Waits until the app has sent the instruction to the watch. */
	protected void waitForInstruction(String text) throws InterruptedException {
		waitFor(() -> server.instructions(deviceId).contains(text), () -> "sent: " + server.instructions(deviceId));
	}

	protected void waitForToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text), () -> "toast: " + ShadowToast.getTextOfLatestToast());
	}

}
