package com.midalor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.midalor.R;
import com.midalor.ServerTest;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the care tab's tests: a parent logged in with a bound watch, which the home tab has
 * chosen (it stores the watch's keys as HomeActivity.saveDeviceInfo does), and the main tabs open.
 */
public abstract class WatchChosenTest extends ServerTest {

	protected MainTabActivity main;

	@Override
	protected void watchChosen() {
		super.watchChosen();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** Starts a tab's screen as a child of the main tabs, as the TabHost does. */
	protected <T extends Activity> T child(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	/** The screen the app started last, built from its intent and set up. */
	protected <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		assertTrue(intent.getComponent().getClassName(), screen.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A tap at (x, y) on the view. */
	protected static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the right-hand (sure) button of a title bar. */
	protected static void clickSure(View titleBar) {
		View image = titleBar.findViewById(R.id.imagev_title_sure);
		(image.getVisibility() == View.VISIBLE ? image : titleBar.findViewById(R.id.tv_title_sure)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The popup window shown last. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The markers on a Google map (the map draws them; its stand-in keeps them in a field). */
	@SuppressWarnings("unchecked")
	protected static List<Marker> markers(GoogleMap map) {
		try {
			Field markers = GoogleMap.class.getDeclaredField("markers");
			markers.setAccessible(true);
			return (List<Marker>) markers.get(map);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown TextViews under a view, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.isShown() && view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
