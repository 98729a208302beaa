/*
 * Robolectric tests of JoinfamilyActivity, which picks its fragment from the "JoinfamilyActivity"
 * extra and runs against the fake server. The first test passes a one-element Group list under
 * "data" with JOIN_GOTO_ASSOCIATE and applies as Mum. It then checks that the server holds a
 * pending request and no membership yet. The second test opens CreateGroupFragment for an unbound
 * watch, names the family and picks a self-named relation. It then checks the watch's new family,
 * its manager and the stored relation.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.Group;
import com.midalor.view.dialog.InputDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import watchserver.State;

/**
 * Joining a family: applying to the family of a watch someone else bound (then waiting for the
 * manager), or creating a family for a new watch and binding it with a relation. The intents are
 * the ones AddWatchActivity sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class JoinfamilyActivityTest extends FamilyJobs {

	@Test
	public void applyingToJoinTheWatchsFamilyWaitsForTheManager() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		// Mum becomes the logged-in account, while Dad remains the family's manager.
		int mum = logInAs("13900139000", "Mum");
		Group family = new Group();
		// The app's Group model carries the id as a string, built here as the join intent passes
		// it.
		family.groupId = String.valueOf(home);
		family.groupName = "Home";
		ArrayList<Group> groups = new ArrayList<Group>();
		groups.add(family);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinfamilyActivity.class)
				.putExtra("JoinfamilyActivity", "JoinFamilyFragment1").putParcelableArrayListExtra("data", groups)
				.putExtra("INTENT_JOIN", "JOIN_GOTO_ASSOCIATE").putExtra("imei", "860000000000001");
		JoinfamilyActivity activity = Robolectric.buildActivity(JoinfamilyActivity.class, intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		assertEquals("Home" + activity.getString(R.string.of_family),
				((TextView) activity.findViewById(R.id.tv_join_1_family)).getText().toString());

		// The request button opens the parent picker; idleMainLooper runs the pending work so the
		// mom icon is there.
		activity.findViewById(R.id.tv_request_join_family).performClick();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.imagev_parent_head_icon_mom).performClick();
		tapTitleSure(screen, R.id.viewtitle_select_parents);
		// tv_know appears on the waiting page once the server has taken the request.
		waitFor(() -> activity.findViewById(R.id.tv_know) != null && activity.findViewById(R.id.tv_know).isShown());

		// The request made above is the only one the server holds.
		State.Request request = server.state.requests.values().iterator().next();
		assertEquals(mum, request.userId);
		assertEquals(home, request.groupId);
		assertEquals("2", request.userType);
		assertEquals(activity.getString(R.string.mama), request.remarkName);
		// A request waiting for the manager has status "1", and Mum is not yet a member.
		assertEquals("1", request.status);
		assertNull(member(family(home), mum));

		activity.findViewById(R.id.tv_know).performClick();
		// tv_know finishes the activity at once, with no looper run needed.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void creatingAFamilyBindsTheNewWatchWithACustomRelation() throws Exception {
		// No loggedIn here: the new account has no watch or family before this.
		int uncle = logInAs("13700137000", "Lin");
		int watch = server.addWatch("860000000000003", "C3D4", "w7");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinfamilyActivity.class)
				.putExtra("JoinfamilyActivity", "CreateGroupFragment").putExtra("imei", "860000000000003")
				.putExtra("sn", "C3D4");
		JoinfamilyActivity activity = Robolectric.buildActivity(JoinfamilyActivity.class, intent).setup().get();
		View screen = activity.getWindow().getDecorView();

		((EditText) activity.findViewById(R.id.et_group_name)).setText(" Lin family ");
		// The create page's title sure moves on to the relation picker, and idleMainLooper runs
		// that step.
		tapTitleSure(screen, R.id.viewtitle_create_group);
		ShadowLooper.idleMainLooper();
		// a relation of one's own naming
		activity.findViewById(R.id.imagev_parent_head_icon_slef).performClick();
		InputDialog name = (InputDialog) ShadowDialog.getLatestDialog();
		name.input.setText("Uncle");
		name.findViewById(R.id.dialog_sure_btn).performClick();
		waitFor(activity::isFinishing);

		// After binding, the watch's groupId points at the newly created family.
		State.Group family = family(server.state.watches.get(watch).groupId);
		assertEquals("Lin family", family.name);
		assertEquals(uncle, family.managerId);
		State.Member me = member(family, uncle);
		// A self-named relation is stored as type "7", with the typed name as remark.
		assertEquals("7", me.userType);
		assertEquals("Uncle", me.remarkName);
	}
}
