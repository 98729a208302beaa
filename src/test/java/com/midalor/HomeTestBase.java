package com.midalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.midalor.activity.MainTabActivity;
import com.midalor.activity.lang.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Base of the main-tab and home tests. */
public abstract class HomeTestBase extends ServerTest {

	protected MainTabActivity startMain() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The home tab's activity, started as the TabHost starts it: a child of MainTabActivity. */
	protected static <T extends Activity> ActivityController<T> child(MainTabActivity main, Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		shadowOf(controller.get()).setParent(main);
		return controller;
	}

	protected static HomeActivity startHome(MainTabActivity main) {
		HomeActivity home = child(main, HomeActivity.class, new Intent(main, HomeActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** The next activity the app started, from any of its screens. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
