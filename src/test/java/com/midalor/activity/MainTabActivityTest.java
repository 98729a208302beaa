/*
 * Checks that each radio button of MainTabActivity selects the matching tab and that the tab's
 * screen starts, with the care tab's screen chosen by locale. showTab handles one tab. It clicks
 * the radio, checks the selected tag, reads the activity intent from the tab spec, then starts
 * that activity as a child and checks that its content is on screen.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.midalor.R;
import com.midalor.ServerTest;
import com.midalor.activity.lang.HomeActivity;
import com.midalor.activity.lang.MySetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The four tabs. Robolectric's TabHost keeps the tab specs without running their activities, so
 * each tab's activity is started here from its spec, as a child of MainTabActivity like the
 * TabHost's LocalActivityManager makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends ServerTest {

	/**
	 * Returns the started child activity so a caller could inspect it further.
	 */
	private Activity showTab(MainTabActivity main, int radio, String tag, Class<? extends Activity> screen) {
		main.findViewById(radio).performClick();
		ShadowTabHost host = shadowOf(main.getTabHost());
		// The radio click must switch the TabHost's current tab, not only the radio group's
		// checked state.
		assertEquals(tag, host.getCurrentTabSpec().getTag());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
		// The parent is set before setup so that the child's onCreate already sees MainTabActivity
		// as its parent.
		shadowOf(controller.get()).setParent(main);
		Activity child = controller.setup().get();
		// Lets work posted while the child starts run before its content view is checked for
		// visibility.
		ShadowLooper.idleMainLooper();
		assertTrue(child.getWindow().getDecorView().findViewById(android.R.id.content).isShown());
		return child;
	}

	@Test
	@Config(qualifiers = "zh")
	public void theFourTabsShowTheirScreens() {
		loggedIn();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		TabHost host = main.getTabHost();
		// Right after setup, and before any radio is clicked, the home tab is current.
		assertEquals(MainTabActivity.HOME, host.getCurrentTabTag());
		showTab(main, R.id.radiob_baby_care, MainTabActivity.BABY_CARE, BabyCareActivity.class);
		showTab(main, R.id.radiob_baby_educate, MainTabActivity.BABY_EDUCATE, BabyEducateActivity.class);
		showTab(main, R.id.radiob_my_set, MainTabActivity.MY_SET, MySetActivity.class);
		// Home is clicked last to check that switching back from another tab works.
		showTab(main, R.id.radiob_home, MainTabActivity.HOME, HomeActivity.class);
	}

	@Test
	@Config(qualifiers = "en")
	public void outsideChinaTheCareTabUsesGoogleMaps() {
		loggedIn();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Under the en qualifier the same tab's intent names BabyCareActivityGoogle instead of
		// BabyCareActivity.
		showTab(main, R.id.radiob_baby_care, MainTabActivity.BABY_CARE, BabyCareActivityGoogle.class);
	}
}
