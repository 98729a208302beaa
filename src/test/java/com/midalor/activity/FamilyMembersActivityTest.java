/*
 * Robolectric tests of the family members screen, opened with the family's id under "GroupId" and
 * run against the fake server. open sets the screen up, waits for the adapter that the members
 * request installs, and lays out its rows. The first test checks the manager's view and adds a
 * grandmother through BabyCareEditContactsActivity. The second taps add before onResume has loaded
 * the members. The third logs in as a non-manager, whose button reads exit and removes only her
 * from the family.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.State;

/**
 * A family's members (opened from My families with the family's id): the manager adds a parent,
 * another member leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class FamilyMembersActivityTest extends FamilyJobs {

	/**
	 * The adapter stays null until the members answer arrives, so the wait is on it; populateItems
	 * then makes getChildAt work.
	 */
	private FamilyMembersActivity open(int groupId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class)
				.putExtra("GroupId", String.valueOf(groupId));
		FamilyMembersActivity activity = Robolectric.buildActivity(FamilyMembersActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.family_member_listview);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return activity;
	}

	private static String text(FamilyMembersActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theManagerSeesTheMembersAndAddsAParent() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		FamilyMembersActivity activity = open(home);
		ListView list = (ListView) activity.findViewById(R.id.family_member_listview);
		// A family fresh from loggedIn holds only its manager, Dad.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Dad", ((TextView) list.getChildAt(0).findViewById(R.id.family_member_list_name_text)).getText().toString());
		assertEquals("13800138000",
				((TextView) list.getChildAt(0).findViewById(R.id.family_member_list_telnum_text)).getText().toString());
		// For the manager, the bottom button offers to add a parent.
		assertEquals(activity.getString(R.string.family_member_add_new_parents), text(activity, R.id.family_members_addordelete_text));

		activity.findViewById(R.id.family_member_add_parents_rl).performClick();
		// The edit screen is started for a result, with the family id passed as INTENT_GROUIPID.
		ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BabyCareEditContactsActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(String.valueOf(home), add.intent.getStringExtra("INTENT_GROUIPID"));

		// grandma, with her number
		BabyCareEditContactsActivity edit = Robolectric.buildActivity(BabyCareEditContactsActivity.class, add.intent).setup().get();
		// The grandmother icon and the title's sure confirm the relation; idleMainLooper runs the
		// posted work so the number field can be filled.
		edit.findViewById(R.id.imagev_parent_head_icon_grm).performClick();
		tapTitleSure(edit.getWindow().getDecorView(), R.id.viewtitle_select_parents);
		ShadowLooper.idleMainLooper();
		((EditText) edit.findViewById(R.id.editt_parent_number)).setText("13600136000");
		edit.findViewById(R.id.bt_set_parent_number_sure).performClick();
		// The add request answers asynchronously, and the edit screen finishes once it succeeds.
		waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.success), ShadowToast.getTextOfLatestToast());

		// The new member is found by phone because the server assigns her user id.
		State.Member grandma = null;
		for (State.Member m : family(home).members) {
			if (m.phone.equals("13600136000")) {
				grandma = m;
			}
		}
		assertNotNull(grandma);
		// The grandmother relation is stored as type "6", with the localized grandmother name as
		// remark.
		assertEquals("6", grandma.userType);
		assertEquals(edit.getString(R.string.grandmother), grandma.remarkName);
	}

	@Test
	public void theManagerTappingAddBeforeTheMembersLoadStaysInTheFamily() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class)
				.putExtra("GroupId", String.valueOf(home));
		// the members are asked for on resume: before it, the screen doesn't know its manager yet
		ActivityController<FamilyMembersActivity> controller = Robolectric.buildActivity(FamilyMembersActivity.class, intent)
				.create().start();
		FamilyMembersActivity activity = controller.get();
		activity.findViewById(R.id.family_member_add_parents_rl).performClick();
		// Without loaded members the tap only shows the get_data_faile toast.
		assertEquals(activity.getString(R.string.get_data_faile), ShadowToast.getTextOfLatestToast());
		controller.resume();
		waitFor(() -> ((ListView) activity.findViewById(R.id.family_member_listview)).getAdapter() != null);
		// Once resumed and loaded, the manager is still in the family.
		assertNotNull(member(family(home), userId));
	}

	@Test
	public void aMemberWhoIsNotTheManagerLeavesTheFamily() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		// logInAs replaces the session, so the screen runs as Mum rather than the manager.
		int mum = logInAs("13900139000", "Mum");
		State.Member member = new State.Member();
		member.userId = mum;
		member.phone = "13900139000";
		member.remarkName = "Mum";
		// Mum is put straight into the server's family, with no relation type set.
		family(home).members.add(member);

		FamilyMembersActivity activity = open(home);
		assertEquals(2, ((ListView) activity.findViewById(R.id.family_member_listview)).getAdapter().getCount());
		// For a non-manager the bottom button reads exit family, and one tap leaves with no
		// confirmation.
		assertEquals(activity.getString(R.string.exit_family), text(activity, R.id.family_members_addordelete_text));
		activity.findViewById(R.id.family_member_add_parents_rl).performClick();
		waitFor(activity::isFinishing);
		// Only Mum is removed; the manager stays.
		assertNull(member(family(home), mum));
		assertNotNull(member(family(home), userId));
	}
}
