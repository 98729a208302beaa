/*
 * Drives the family contacts screen for a watch chosen on the test server, checking the list
 * against the server's group members and the SOS keys stored on them. A member's sosSign of 1 or 2
 * is the first or second key, read straight from server state through member. The manager can
 * delete contacts and send the phone book to the watch; another logged-in parent is refused
 * deletion and may leave the family instead.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.FamilyMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import watchserver.State;

/** The watch's family contacts: the list with its SOS keys, deleting, leaving, and the phone book sent to the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareSetContactsActivityTest extends CareSetBase {

	/**
	 * The list fills only after the server answers, so opening returns once the list has at least
	 * one row.
	 */
	private BabyCareSetContactsActivity open() throws InterruptedException {
		BabyCareSetContactsActivity activity = Robolectric.buildActivity(BabyCareSetContactsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listv_set_contacts);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return activity;
	}

	/**
	 * Null when the user is not, or is no longer, in the group; the deletion and leaving tests use
	 * this to see a member gone.
	 */
	private State.Member member(int userId) {
		for (State.Member m : server.state.groups.get(group()).members) {
			if (m.userId == userId) {
				return m;
			}
		}
		return null;
	}

	/** The row of the list, laid out as shown. */
	private View row(BabyCareSetContactsActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listv_set_contacts);
		// Measured and laid out at a fixed 480 by 800 so the list creates its child views; without
		// layout, getChildAt would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theFamilyIsListedAndTheFirstMemberGetsTheSosKey() throws Exception {
		watchChosen();
		int mom = familyContact("Mom", "13700137000", FamilyMember.MUM);
		BabyCareSetContactsActivity activity = open();
		// nobody had the first SOS key: the app gives it to the first member
		waitFor(() -> member(userId).sosSign == 1);
		waitFor(() -> string(R.string.dad_key).equals(text(row(activity, 0), R.id.tv_contacts_sos)));
		// The manager's row adds the manager label after the name.
		assertEquals("Dad ( " + string(R.string.manager) + " )", text(row(activity, 0), R.id.tv_contacts_name));
		assertEquals("13800138000", text(row(activity, 0), R.id.tv_contacts_phone));
		assertEquals("Mom", text(row(activity, 1), R.id.tv_contacts_name));
		assertEquals("13700137000", text(row(activity, 1), R.id.tv_contacts_phone));

		// a row opens the contact's page
		ListView list = (ListView) activity.findViewById(R.id.listv_set_contacts);
		list.performItemClick(row(activity, 1), 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsInfoActivity.class.getName(), next.getComponent().getClassName());
		// The member extra carries the userId as a string.
		assertEquals(String.valueOf(mom), ((FamilyMember) next.getSerializableExtra("member")).userId);
	}

	@Test
	public void theManagerHandsAnSosKeyToAnotherMember() throws Exception {
		watchChosen();
		int mom = familyContact("Mom", "13700137000", FamilyMember.MUM);
		member(userId).sosSign = 1;
		member(mom).sosSign = 2;
		BabyCareSetContactsActivity activity = open();
		waitFor(() -> row(activity, 0) != null);
		row(activity, 0).findViewById(R.id.tv_contacts_sos).performClick();
		Dialog choose = latestDialog();
		ListView others = (ListView) choose.findViewById(R.id.listv_sos_contacts);
		// The chooser lists only members other than the row's key holder, here just Mom.
		assertEquals(1, others.getAdapter().getCount());
		assertEquals("Mom", text(others.getAdapter().getView(0, null, others), R.id.tv_item));
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		assertFalse(choose.isShowing());
		// the key moves to Mom; the list comes again and the freed second key goes to the manager
		waitFor(() -> member(mom).sosSign == 1 && member(userId).sosSign == 2);
	}

	@Test
	public void whenOnlyTheMotherHoldsAKeyTheFirstKeyGoesToAnotherMember() throws Exception {
		watchChosen();
		int mom = familyContact("Mom", "13700137000", FamilyMember.MUM);
		// Only Mom holds a key, and it is the second one, so key 1 still goes to the manager while
		// Mom keeps 2.
		member(mom).sosSign = 2;
		open();
		waitFor(() -> member(userId).sosSign == 1);
		assertEquals(2, member(mom).sosSign);
	}

	@Test
	public void theManagerDeletesAContactBySwipeMenu() throws Exception {
		watchChosen();
		int grandpa = familyContact("Grandpa", "13600136000", FamilyMember.GRANDPA);
		member(userId).sosSign = 1;
		member(grandpa).sosSign = 2;
		BabyCareSetContactsActivity activity = open();
		waitFor(() -> row(activity, 1) != null);
		// the swiped row's menu: delete, cancel
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(activity, 1)).getChildAt(1);
		// The row's second child is its swipe menu, and the menu's first item carries the delete
		// label.
		assertEquals(string(R.string.watch_set_delete), ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		waitFor(() -> member(grandpa) == null);
		waitForToast(string(R.string.success));
		// Only the manager remains in the group.
		assertEquals(1, server.state.groups.get(group()).members.size());
	}

	@Test
	public void onlyTheManagerDeletesContacts() throws Exception {
		watchChosen();
		// The id returned is Mom's; the leaving test shows she is the one logged in, while the
		// manager stays the watch's original user.
		int mom = otherParentLoggedIn("Mom", "13700137000");
		member(userId).sosSign = 1;
		member(mom).sosSign = 2;
		BabyCareSetContactsActivity activity = open();
		waitFor(() -> row(activity, 0) != null);
		((ViewGroup) ((ViewGroup) row(activity, 0)).getChildAt(1)).getChildAt(0).performClick();
		waitForToast(string(R.string.no_manager));
		// Both members remain after the refused delete.
		assertEquals(2, server.state.groups.get(group()).members.size());
	}

	@Test
	public void aMemberLeavesTheFamilyAndForgetsTheWatch() throws Exception {
		watchChosen();
		int mom = otherParentLoggedIn("Mom", "13700137000");
		member(userId).sosSign = 1;
		member(mom).sosSign = 2;
		BabyCareSetContactsActivity activity = open();
		TextView leave = (TextView) activity.findViewById(R.id.bt_add_contacts);
		// For a parent who is not the manager, the add button reads as leaving the family and the
		// applications row is hidden.
		assertEquals(string(R.string.exit_family), leave.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_apply_list).getVisibility());
		leave.performClick();
		waitFor(activity::isFinishing);
		// Only Mom leaves; the manager stays in the group.
		assertTrue(member(mom) == null);
		assertTrue(member(userId) != null);
		assertEquals("", prefs().getString("last_device_id", null));
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theManagerSendsTheFamilyPhoneBookToTheWatch() throws Exception {
		watchChosen();
		int mom = familyContact("Mom", "13700137000", FamilyMember.MUM);
		member(userId).sosSign = 1;
		member(mom).sosSign = 2;
		BabyCareSetContactsActivity activity = open();
		activity.findViewById(R.id.rl_set_contacts_update).performClick();
		// The phone book goes out as name:phone pairs, one per member.
		waitForInstruction("SYNCHROCONTACT,Dad:13800138000,Mom:13700137000");
		waitForToast(string(R.string.success));
	}
}
