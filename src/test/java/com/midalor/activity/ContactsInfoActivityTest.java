/*
 * Robolectric tests of the contact information screen, run against the in-process fake server.
 * openMum adds a second member to the logged-in account's family, opens the watch's contact list,
 * taps her row and starts ContactsInfoActivity with the intent that list produced. Each test then
 * changes her relation through the parent picker, or her remark through an InputDialog, and checks
 * both the screen and the server's member record. The screen's controller is kept in a field so
 * the last test can recreate the activity.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.view.dialog.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import watchserver.State;

/**
 * A contact's information, opened from the watch's contact list: the manager changes Mum's
 * relation, or her remark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ContactsInfoActivityTest extends FamilyJobs {

	/**
	 * The family (group) id of the chosen watch, set by openMum before the member is added to it.
	 */
	private int home;
	/**
	 * Mum's member record in the server's state; the tests read it after the screen's requests
	 * because the server changes this same object.
	 */
	private State.Member mum;
	/**
	 * Kept so a test can drive the same activity through recreate().
	 */
	private ActivityController<ContactsInfoActivity> screen;

	/** Mum's row tapped in the watch's contact list (Dad, then Mum, by their SOS places). */
	private ContactsInfoActivity openMum() throws Exception {
		loggedIn();
		home = server.state.watches.get(deviceId).groupId;
		// Giving the logged-in account SOS place 1, ahead of Mum's 2, keeps Mum at list position 1
		// for the click below.
		member(family(home), userId).sosSign = 1;
		mum = new State.Member();
		mum.userId = server.addAccount("13900139000", "", "secret", "Mum");
		mum.phone = "13900139000";
		// Type "2" is the relation the screen shows as the mama string, as the first test asserts.
		mum.userType = "2";
		mum.remarkName = "妈妈";
		mum.sosSign = 2;
		family(home).members.add(mum);
		// These are committed before the contact list is built, so it starts with this watch and
		// this account as manager.
		prefs().edit().putString("last_device_id", String.valueOf(deviceId))
				.putString("userInfo_mangere_user_id", String.valueOf(userId)).commit();

		BabyCareSetContactsActivity contacts = Robolectric.buildActivity(BabyCareSetContactsActivity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.listv_set_contacts);
		// The list fills from the server's answer off the main thread, so this waits until both
		// members are in the adapter.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// populateItems lays out the rows so getChildAt(1) returns Mum's row.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The info screen is built from the intent the list really started, so it gets exactly the
		// extras the app passes.
		Intent intent = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactsInfoActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(ContactsInfoActivity.class, intent).setup();
		return screen.get();
	}

	private static String value(ContactsInfoActivity activity, int row) {
		return ((TextView) activity.findViewById(row).findViewById(R.id.tv_right_value)).getText().toString();
	}

	@Test
	public void theManagerChangesAContactsRelation() throws Exception {
		ContactsInfoActivity activity = openMum();
		assertEquals("妈妈", value(activity, R.id.layout_remark));
		assertEquals(activity.getString(R.string.mama), value(activity, R.id.layout_type));
		assertEquals("13900139000", value(activity, R.id.layout_phone));

		// The relation row opens the picker as a fragment; executePendingTransactions makes its
		// sister icon findable right away.
		activity.findViewById(R.id.layout_type).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.imagev_parent_head_icon_sis).performClick();
		tapTitleSure(activity.getWindow().getDecorView(), R.id.viewtitle_select_parents);
		// Waits until the server stores type "4" (sister) and the information layout is back in
		// view.
		waitFor(() -> "4".equals(mum.userType) && activity.findViewById(R.id.layout_type) != null);
		assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// back on the information, with the new relation
		assertEquals(activity.getString(R.string.sister), value(activity, R.id.layout_type));
		// Changing the relation leaves the remark untouched.
		assertEquals("妈妈", mum.remarkName);
	}

	@Test
	public void theManagerChangesAContactsRemark() throws Exception {
		ContactsInfoActivity activity = openMum();
		activity.findViewById(R.id.layout_remark).performClick();
		// The remark row opens an InputDialog pre-filled with the current remark.
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		assertEquals("妈妈", dialog.input.getText().toString());
		dialog.input.setText("Mummy");
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		waitFor(() -> "Mummy".equals(value(activity, R.id.layout_remark)));
		assertEquals("Mummy", mum.remarkName);
		// Changing the remark leaves the relation at "2".
		assertEquals("2", mum.userType);

		// a relation changed afterwards keeps the new remark on the information
		activity.findViewById(R.id.layout_type).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.imagev_parent_head_icon_sis).performClick();
		tapTitleSure(activity.getWindow().getDecorView(), R.id.viewtitle_select_parents);
		waitFor(() -> "4".equals(mum.userType) && activity.findViewById(R.id.layout_type) != null);
		// The remark shown is the edited one, not the one the screen was opened with.
		assertEquals("Mummy", value(activity, R.id.layout_remark));
	}

	@Test
	public void aContactsInformationComesBackAfterTheScreenIsRecreated() throws Exception {
		openMum();
		// recreate() destroys and rebuilds the activity, so both values must survive that cycle.
		ContactsInfoActivity again = screen.recreate().get();
		assertEquals("妈妈", value(again, R.id.layout_remark));
		assertEquals(again.getString(R.string.mama), value(again, R.id.layout_type));
	}
}
