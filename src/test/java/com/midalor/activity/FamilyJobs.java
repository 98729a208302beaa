package com.midalor.activity;

import android.view.View;

import com.midalor.R;
import com.midalor.ServerTest;

import watchserver.State;

/**
 * Shared by the tests of the watch and family jobs: a second account, waiting for the server's
 * answers on the main looper, the title bar's sure text and the server's families.
 */
public abstract class FamilyJobs extends ServerTest {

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
