/*
 * Starts screens that no other screen opens and checks that each does its job. These are the about
 * and listen pages' titles, the feedback post, the older registration flow, and the family member
 * list with its swipe menu. Tests that use the server arrange its state first, then wait for the
 * screen's requests to land there. atTheOldRegistrationsCodeStep is shared by both registration
 * tests and leaves the screen on its code step with the first code already on the server.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ServerTest;
import com.midalor.util.AESOperator;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.State;

/** The screens no code opens, started directly: each does its own job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class UnreachedScreensTest extends ServerTest {

	/**
	 * Reads the text of the TextView with this id found under the given view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aboutMyWatchShowsTheAboutPageAndGoesBack() {
		AboutMyWatch about = Robolectric.buildActivity(AboutMyWatch.class).setup().get();
		// The title is looked up under the decor view, so it is found whatever part of the window
		// holds it.
		assertEquals(string(R.string.app_about), text(about.getWindow().getDecorView(), R.id.tv_title_cenent_title));
		// The cancel image in the title bar finishes the screen.
		about.findViewById(R.id.imagev_title_cancle).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void theListenScreenShowsItsLayout() {
		BabyListenActivity listen = Robolectric.buildActivity(BabyListenActivity.class).setup().get();
		assertEquals(string(R.string.listen), text(listen.getWindow().getDecorView(), R.id.tv_title_cenent_title));
	}

	@Test
	public void theOldFeedbackScreenPostsTheMessageAndCloses() {
		loggedIn();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.edittext_feed_back, "The strap is too short");
		feedback.findViewById(R.id.tv_title_sure).performClick();
		// The server is read only after the screen is finishing, by which point the posted
		// feedback must be stored.
		waitFor(feedback::isFinishing);
		// The first stored feedback is taken as the one just sent.
		State.Feedback sent = server.state.feedbacks.values().iterator().next();
		assertEquals(userId, sent.userId);
		assertEquals("The strap is too short", sent.content);
		assertEquals(string(R.string.feed_back_success), ShadowToast.getTextOfLatestToast());
	}

	/** The old registration, with 13700137000 typed and its code sent. */
	private RegiestActivity atTheOldRegistrationsCodeStep() {
		RegiestActivity regist = Robolectric.buildActivity(RegiestActivity.class).setup().get();
		type(regist, R.id.editt_regiest_number, "13700137000");
		regist.findViewById(R.id.tv_get_sms_code).performClick();
		// The test polls until the code field exists, which marks the switch to the code step.
		waitFor(() -> regist.findViewById(R.id.editt_regiest_code) != null);
		return regist;
	}

	@Test
	public void theOldRegistrationRegistersByPhoneAndLogsIn() throws Exception {
		RegiestActivity regist = atTheOldRegistrationsCodeStep();
		// The code the server stored for the number is typed back, as a user would from the SMS.
		type(regist, R.id.editt_regiest_code, server.smsCode("13700137000", 1));
		regist.findViewById(R.id.tv_set_sms_code_sure).performClick();
		// Idling lets the password step appear before its field is typed into.
		ShadowLooper.idleMainLooper();
		type(regist, R.id.editt_regiest_password, "secret12");
		regist.findViewById(R.id.tv_set_password_sure).performClick();
		waitFor(regist::isFinishing);
		State.Account account = server.state.accounts.values().iterator().next();
		assertEquals("13700137000", account.phone);
		// The server stores the password encrypted with AESOperator, so the expected value is
		// encrypted the same way.
		assertEquals(AESOperator.getInstance().encrypt("secret12"), account.password);
		assertEquals(String.valueOf(account.id), prefs().getString("userid", null));
		assertEquals(account.token, prefs().getString("token", null));
		assertTrue(prefs().getBoolean("logining", false));
		// Registration ends logged in: the preferences hold the new account's id and token, and
		// the tabs start.
		assertEquals(MainTabActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOldRegistrationsResendAfterTheCountdownSendsANewCode() throws Exception {
		RegiestActivity regist = atTheOldRegistrationsCodeStep();
		// The first code is removed so the wait below ends only when the resend stores a new one.
		server.state.smsCodes.remove("13700137000/1");
		// 121 seconds on the looper clock run the countdown out and bring back the resend label.
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		// the resend repeats the first request, which VolleyJsonUtil drops within 3 s of wall-clock time
		Thread.sleep(3000);
		regist.findViewById(R.id.tv_count_time).performClick();
		waitFor(() -> server.smsCode("13700137000", 1) != null);
	}

	@Test
	public void myFamilyMembersListsTheFamilyAndTheSwipeMenuDeletesOne() {
		watchChosen();
		server.state.watches.get(deviceId).name = "Lily";
		State.Member mom = new State.Member();
		mom.userId = server.addAccount("13900139000", "", "pw", "Mom");
		mom.phone = "13900139000";
		State.Group family = server.state.groups.get(server.state.watches.get(deviceId).groupId);
		// Mom joins the watch's family beside Dad, so the list should show two rows.
		family.members.add(mom);

		MyFamilyMemberActivity activity = Robolectric.buildActivity(MyFamilyMemberActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listv_set_contacts);
		// Two rows means the members request has returned with both members.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Lily", text(activity.getWindow().getDecorView(), R.id.tv_horlistview_baby_name));
		// A ListView creates its child rows only during layout, so the list is measured and laid
		// out at 480 by 800 before getChildAt is used.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals("Dad", text(list.getChildAt(0), R.id.tv_contacts_name));
		assertEquals("Mom", text(list.getChildAt(1), R.id.tv_contacts_name));
		// "add" opens the contact editor for this family
		activity.findViewById(R.id.bt_add_contacts).performClick();
		// The family id reaches the contact editor as a string extra.
		assertEquals(String.valueOf(family.id),
				shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(BabyCareEditContactsActivity.INTENT_GROUIPID));

		// the swiped row's menu: delete, cancel
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		assertEquals(string(R.string.watch_set_delete), ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		// Deleting goes through the server, so the test waits for Mom to leave the family; Dad
		// stays, leaving a size of 1.
		waitFor(() -> !family.members.contains(mom));
		assertEquals(1, family.members.size());
	}
}
