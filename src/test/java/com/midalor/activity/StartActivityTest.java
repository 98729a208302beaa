/*
 * Checks StartActivity's three launch paths, chosen by the notFirst and logining flags in the
 * preferences_key shared preferences. On first launch it shows the guide pager. With a remembered
 * login it shows the splash and then the tabs. Otherwise it opens a login screen picked by locale.
 * start writes both flags before building the activity, because the choice is made during setup.
 * guideImage turns to a page and reports which drawable the visible page was built from.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.midalor.R;
import com.midalor.activity.abroad.SingInActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The launch: guide pages on first use, the splash with a remembered login, else the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * commit writes synchronously, so both flags are in place when setup runs onCreate.
	 */
	private StartActivity start(boolean notFirst, boolean logining) {
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences_key", Context.MODE_PRIVATE).edit()
				.putBoolean("notFirst", notFirst).putBoolean("logining", logining).commit();
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		return controller.get();
	}

	/**
	 * Returns the resource id of the visible page's background, or 0 if no child sits at the
	 * pager's scroll position.
	 */
	private int guideImage(ViewPager pager, int page) {
		// Passing false jumps to the page without a smooth scroll, so after the idle the scroll
		// offset already equals the target page's left edge.
		pager.setCurrentItem(page, false);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The adapter uses each page view as its own page object. The pager keeps neighbouring
			// pages laid out beside the visible one, so the child whose left edge matches the
			// scroll offset is the page on screen.
			if (pager.getAdapter().isViewFromObject(child, child) && child.getLeft() == pager.getScrollX()) {
				return shadowOf(child.getBackground()).getCreatedFromResId();
			}
		}
		return 0;
	}

	@Test
	@Config(qualifiers = "zh")
	public void firstLaunchShowsThreeGuidePagesAndTheLastOneOpensLogin() {
		StartActivity activity = start(false, false);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guide);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.drawable.guide_one, guideImage(pager, 0));
		assertEquals(R.drawable.guide_two, guideImage(pager, 1));

		// the red dot has moved one dot step along with the swipe to page 1
		LinearLayout points = (LinearLayout) activity.findViewById(R.id.ll_point_group);
		// The step is the distance between two adjacent dots; it must be positive for the red-dot
		// check to mean anything.
		int step = points.getChildAt(1).getLeft() - points.getChildAt(0).getLeft();
		assertTrue(step > 0);
		View redPoint = activity.findViewById(R.id.view_red_point);
		// Page 1 was the last page shown, and the red dot's left margin equals exactly one step.
		assertEquals(step, ((RelativeLayout.LayoutParams) redPoint.getLayoutParams()).leftMargin);

		View button = activity.findViewById(R.id.btn_startactivity);
		// The start button stays hidden until the last guide page is reached.
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertEquals(R.drawable.guide_three, guideImage(pager, 2));
		assertEquals(View.VISIBLE, button.getVisibility());
		// On the last page under zh, the button opens the phone login.
		button.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "en")
	public void firstLaunchInEnglishShowsTheEnglishGuide() {
		StartActivity activity = start(false, false);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guide);
		assertEquals(R.drawable.english_guide_one, guideImage(pager, 0));
		// Under en the English guide drawables are used, with english_guide_three on page 2.
		assertEquals(R.drawable.english_guide_three, guideImage(pager, 2));
		activity.findViewById(R.id.btn_startactivity).performClick();
		// Under en the same button opens the overseas sign-in instead of the phone login.
		assertEquals(SingInActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedLoginShowsTheSplashThenTheTabsAfterTwoSeconds() {
		StartActivity activity = start(true, true);
		// With notFirst set, the guide dots are hidden and the splash image shows instead.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_point_group).getVisibility());
		assertTrue(activity.findViewById(R.id.imagev_start_load).isShown());
		// At 1900 ms nothing has started yet. After 200 ms more, 2100 ms in total, the tabs start,
		// so the delay falls between those two times.
		ShadowLooper.idleMainLooper(1900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(Duration.ofMillis(200).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The start screen finishes itself when it hands over to the tabs.
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh")
	public void withoutALoginTheChineseLocaleOpensThePhoneLogin() {
		StartActivity activity = start(true, false);
		// Without a remembered login the next screen starts during setup, with no delay to idle
		// through.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.editt_account).isShown());
	}

	@Test
	@Config(qualifiers = "en")
	public void withoutALoginOtherLocalesOpenTheOverseasSignIn() {
		StartActivity activity = start(true, false);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SingInActivity.class.getName(), next.getComponent().getClassName());
		SingInActivity signIn = Robolectric.buildActivity(SingInActivity.class, next).setup().get();
		assertTrue(signIn.findViewById(R.id.bt_sign_in).isShown());
	}
}
