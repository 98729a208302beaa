package com.midalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.midalor.activity.MainTabActivity;
import com.midalor.activity.lang.HomeActivity;
import com.midalor.sqlite.dao.BabyEduDBDao;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the education and "mine" screen tests. Besides what ServerTest sets back for a fresh
 * process, the song table's DAO (a singleton bound to an earlier test's context) starts empty.
 * The request classes run on Robolectric's clock, so their 3 s same-URL filter sees the time
 * aMomentLater() and waitFor() let pass.
 */
@Config(instrumentedPackages = "com.midalor.http")
public abstract class EduMineBase extends ServerTest {

	/**
	 * Runs the main looper until the condition holds (answers come from Volley's threads); the
	 * app's clock moves on with the wait.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 20);
	}

	/**
	 * The user waits a few seconds: the requests drop a second call of the same address within 3 s,
	 * and the instructions a repeat of the same one, by the app's clock.
	 */
	protected static void aMomentLater() {
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	/** The tabs, as the launch after a login opens them. */
	protected static MainTabActivity mainTabs() {
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/**
	 * A tab's screen, started from its tab spec's intent as the TabHost starts it: a child of
	 * MainTabActivity (Robolectric's TabHost keeps the specs without running them).
	 */
	protected static <T extends Activity> T tab(MainTabActivity main, String tag, Class<T> screen) {
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	/**
	 * Logs in with a word, a song and a story on the watch and opens the tabs; the home tab syncs
	 * the three lists into the local table.
	 */
	protected MainTabActivity syncedSongs() {
		loggedIn();
		server.addSong(deviceId, 1, "Apple");
		server.addSong(deviceId, 2, "Twinkle");
		server.addSong(deviceId, 3, "Three Bears");
		MainTabActivity main = mainTabs();
		tab(main, MainTabActivity.HOME, HomeActivity.class);
		waitFor(() -> BabyEduDBDao.getInstants(RuntimeEnvironment.getApplication())
				.findAllMusic(String.valueOf(deviceId)).size() == 3);
		return main;
	}

	/** Starts the screen the given one asked for, with its intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Drops the record of the screens started so far. */
	protected static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** A PNG of the given size, as a face image stored on the server. */
	protected static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	protected static boolean toasted(int resId) {
		return ShadowToast.showedToast(text(resId));
	}

	protected static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}
}
