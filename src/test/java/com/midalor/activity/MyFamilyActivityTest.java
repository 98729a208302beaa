/*
 * Checks MyFamilyActivity's list for a user who manages one family and is a plain member of
 * another. Each family gets one row, renaming is allowed only on the managed row, and the
 * member-count text opens the members screen. The families are arranged directly in the test
 * server before the screen loads them. text reads a field from a row after making the ListView
 * build its rows.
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import watchserver.State;

/** My families: listed with their sizes; the manager renames one; a row opens its members. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MyFamilyActivityTest extends FamilyJobs {

	/**
	 * populateItems makes the ListView create child views for its adapter's items, without which
	 * getChildAt returns null. It runs on every call, so rows rebuilt after the rename are read
	 * fresh.
	 */
	private static TextView text(ListView list, int row, int id) {
		shadowOf(list).populateItems();
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	@Test
	public void theManagerRenamesHisFamilyAndARowOpensItsMembers() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		// Dad is also a member of Grandma's family
		int grandma = server.addAccount("13600136000", "", "secret", "Grandma");
		// Grandma's watch is bound to a family of its own, which Dad then joins only as a member.
		int other = server.bindWatch(grandma, server.addWatch("860000000000002", "A1B2", "w7"), "Old house", "Nana", "6");
		State.Member dad = new State.Member();
		dad.userId = userId;
		dad.phone = "13800138000";
		family(other).members.add(dad);

		MyFamilyActivity activity = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.myfamily_member_listview);
		// The list is filled after a server reply; two rows means both families have arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Only the managed family's name carries this suffix: row 0 shows it and row 1 does not.
		String manager = "(" + activity.getString(R.string.manager) + ")";
		assertEquals("Home" + manager, text(list, 0, R.id.myfamily_data_name).getText().toString());
		assertEquals("Old house", text(list, 1, R.id.myfamily_data_name).getText().toString());
		// Row 0's count reads 1 member, since Dad is alone in the home family.
		assertEquals(activity.getString(R.string.family_had) + 1 + activity.getString(R.string.person_member_num),
				text(list, 0, R.id.myfamily_num_content).getText().toString());

		// Tapping the name of a managed family opens an InputDialog for the new name.
		text(list, 0, R.id.myfamily_data_name).performClick();
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		dialog.input.setText("我们的家");
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		// Both the server's new name and the toast follow the reply, so the test waits for both
		// before checking them.
		waitFor(() -> "我们的家".equals(family(home).name) && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
		assertEquals("我们的家" + manager, text(list, 0, R.id.myfamily_data_name).getText().toString());

		// only its manager renames a family
		text(list, 1, R.id.myfamily_data_name).performClick();
		// Row 1 is not Dad's to manage, so the tap only shows this toast and the server keeps the
		// old name.
		assertEquals(activity.getString(R.string.no_manager), ShadowToast.getTextOfLatestToast());
		assertEquals("Old house", family(other).name);

		// The count text, not the name, opens the members screen, with the group id passed as a
		// string extra.
		text(list, 0, R.id.myfamily_num_content).performClick();
		Intent members = shadowOf(activity).getNextStartedActivity();
		assertEquals(FamilyMembersActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(String.valueOf(home), members.getStringExtra("GroupId"));
	}
}
