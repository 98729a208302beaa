/*
 * Robolectric test of the join request dialog, run against the fake server. A second account asks
 * to join the logged-in account's family, and DialogActivity is started with the extras a push
 * would carry: type 40001, the message, device, group, request id and the manager tag. The dialog
 * shows the message with agree and refuse buttons. Tapping agree finishes the activity and shows
 * the agree toast. It also marks the request "2" and adds Mum to the family under the remark she
 * asked with.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.midalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The join request's dialog, opened by its push with the push's extras: the manager agrees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class DialogActivityTest extends FamilyJobs {

	@Test
	public void theManagerAgreesToAJoinRequestFromItsDialog() throws Exception {
		loggedIn();
		int home = server.state.watches.get(deviceId).groupId;
		int mum = server.addAccount("13900139000", "", "secret", "Mum");
		// The returned request id is what the intent passes as NOTIFICATION_COUTACTID; the remark
		// and type are what Mum should join with.
		int request = server.requestJoin(mum, home, "妈妈", "2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.putExtra("NOTIFICATION_PUSH_TYPE", "40001").putExtra("NOTIFICATION_MESSAGE", "Mum asks to join the family Home")
				.putExtra("NOTIFICATION_DEVICEID", String.valueOf(deviceId)).putExtra("NOTIFICATION_GROUPID", String.valueOf(home))
				.putExtra("NOTIFICATION_COUTACTID", String.valueOf(request)).putExtra("INTENT_TAG", "INTENT_MANGER");
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Mum asks to join the family Home",
				((TextView) dialog.findViewById(R.id.sure_and_cancel_title_text)).getText().toString());
		TextView agree = (TextView) dialog.findViewById(R.id.dialog_sureand_btn);
		assertEquals(activity.getString(R.string.agree), agree.getText().toString());
		assertEquals(activity.getString(R.string.refuse),
				((TextView) dialog.findViewById(R.id.dialog_canceland_btn)).getText().toString());

		agree.performClick();
		// The agree answer comes back off the main thread, so the test waits for the activity to
		// finish before checking.
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.agree), ShadowToast.getTextOfLatestToast());
		assertEquals("2", server.state.requests.get(request).status);
		// Mum joins the family under the remark from her request.
		assertEquals("妈妈", member(family(home), mum).remarkName);
	}
}
