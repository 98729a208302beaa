package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Requests to join a family: the family's "apply record" row opens them; the manager agrees to one
 * (the applicant becomes a member) and refuses another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ApplyListActivityTest extends FamilyJobs {

	/**
	 * Builds the list's row views from the adapter so getChildAt finds them. This runs on every
	 * call, so rows redrawn after an answer are read afresh.
	 */
	private static TextView row(ListView list, int position, int id) {
		shadowOf(list).populateItems();
		return (TextView) list.getChildAt(position).findViewById(id);
	}

	@Test
	public void theManagerAgreesToOneRequestAndRefusesAnother() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		int mum = server.addAccount("13900139000", "", "secret", "Mum");
		int grandma = server.addAccount("13600136000", "", "secret", "Grandma");
		// Mum asks first and Grandma second; with the latest first, Grandma sits at position 0 and
		// Mum at position 1.
		int mumAsks = server.requestJoin(mum, home, "妈妈", "2");
		int grandmaAsks = server.requestJoin(grandma, home, "奶奶", "6");
		// the join request's push: its mark and its notice in the status bar
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Stands in for the join request's push: a notification under id deviceId + 40001 and the
		// NOTICE_APPLY mark for the chosen watch. Opening the list must clear both.
		notices.notify(deviceId + 40001, new Notification());
		prefs().edit().putString("last_device_id", String.valueOf(deviceId)).putBoolean("NOTICE_APPLY", true).commit();

		Intent members = new Intent(app, FamilyMembersActivity.class).putExtra("GroupId", String.valueOf(home));
		FamilyMembersActivity family = Robolectric.buildActivity(FamilyMembersActivity.class, members).setup().get();
		family.findViewById(R.id.familymember_apply_record_rl).performClick();
		// The key must be removed, not just set to false.
		assertFalse(prefs().contains("NOTICE_APPLY"));
		Intent intent = shadowOf(family).getNextStartedActivity();
		assertEquals(ApplyListActivity.class.getName(), intent.getComponent().getClassName());

		ApplyListActivity activity = Robolectric.buildActivity(ApplyListActivity.class, intent).setup().get();
		assertNull(shadowOf(notices).getNotification(deviceId + 40001));
		ListView list = (ListView) activity.findViewById(R.id.listview_apply_list);
		// Both requests must arrive from the server before any row is read.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// the latest first
		assertEquals("Grandma", row(list, 0, R.id.tv_apply_info).getText().toString());
		assertEquals("Mum", row(list, 1, R.id.tv_apply_info).getText().toString());
		assertEquals(activity.getString(R.string.agree), row(list, 1, R.id.tv_apply_agree).getText().toString());

		// Agreeing to Mum's request turns her row's refuse view into the "agreed" text and hides
		// the agree button; the server records status "2" and adds her to the family.
		row(list, 1, R.id.tv_apply_agree).performClick();
		waitFor(() -> activity.getString(R.string.agreed).equals(row(list, 1, R.id.tv_apply_disagree).getText().toString()));
		assertEquals("2", server.state.requests.get(mumAsks).status);
		assertEquals("2", member(family(home), mum).userType);
		assertEquals(View.GONE, row(list, 1, R.id.tv_apply_agree).getVisibility());

		// Refusing Grandma leaves status "3" on the server with no membership for her, and Mum
		// stays a member.
		row(list, 0, R.id.tv_apply_disagree).performClick();
		waitFor(() -> activity.getString(R.string.refused).equals(row(list, 0, R.id.tv_apply_disagree).getText().toString()));
		assertEquals("3", server.state.requests.get(grandmaAsks).status);
		assertNull(member(family(home), grandma));
		assertNotNull(member(family(home), mum));
	}
}
