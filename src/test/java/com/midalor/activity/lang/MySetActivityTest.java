/*
 * Drives the "mine" tab of the main tabs for a logged-in account, checks that it shows the
 * server's name, phone and avatar, and then taps each row in turn to see which screen it starts.
 * The avatar is put into the server state before the tabs are built, so the tab must fetch it.
 * assertOpens pairs a row with a screen by reading the next started intent after the click, which
 * is why forgetStarted runs first: it drops the intents started while the tab loaded.
 */
package com.midalor.activity.lang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.EduMineBase;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;
import com.midalor.activity.MyFamilyActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.activity.peng.SystemSetActivity;
import com.midalor.modle.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "mine" tab: the account's name, phone and avatar, and the rows that open its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MySetActivityTest extends EduMineBase {

	@Test
	public void myPageShowsTheAccountAndItsRowsOpenTheirScreens() throws Exception {
		loggedIn();
		// A 7 by 5 picture, so a loaded bitmap 7 wide can only be this one.
		server.state.avatars.put(userId, png(7, 5));
		MainTabActivity main = mainTabs();
		MySetActivity mine = tab(main, MainTabActivity.MY_SET, MySetActivity.class);
		TextView name = (TextView) mine.findViewById(R.id.tv_username);
		ImageView head = (ImageView) mine.findViewById(R.id.imagev_user_head_icon);
		// Name and avatar arrive asynchronously, so this polls until both are in; the width check
		// tells the server's picture apart from whatever drawable the view held before.
		waitFor(() -> "Dad".equals(name.getText().toString()) && head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);
		assertEquals("13800138000", ((TextView) mine.findViewById(R.id.tv_phone_number)).getText().toString());

		forgetStarted();
		// The data screen gets the loaded account as the serializable "info" extra rather than
		// fetching it again.
		Intent data = assertOpens(mine, R.id.siv_person_data, MySetPersonDataActivity.class);
		assertEquals("Dad", ((User) data.getSerializableExtra("info")).name);
		assertOpens(mine, R.id.siv_my_device, MySetDeviceListActivity.class);
		assertOpens(mine, R.id.siv_feed_back, FeedbackActivity.class);
		assertOpens(mine, R.id.siv_set, SystemSetActivity.class);
		assertOpens(mine, R.id.siv_my_family, MyFamilyActivity.class);
		Intent help = assertOpens(mine, R.id.siv_help, WebViewActivity.class);
		// The help intent is launched so its extras can be seen to set both the page URL and the
		// title.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
		assertEquals("http://help.example/help_list.html",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals(text(R.string.add_watch_help), ((TextView) web.findViewById(R.id.tv_title_cenent_title)).getText().toString());
	}

	/**
	 * Clicks the row and checks the next started intent against the screen. This holds only if
	 * each click starts exactly one activity, because an intent left over from an earlier step
	 * would be read instead. The intent is returned so callers can check its extras.
	 */
	private static Intent assertOpens(MySetActivity mine, int row, Class<?> screen) {
		mine.findViewById(row).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
