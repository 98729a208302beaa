/*
 * Sends a feedback message from the mine tab and checks how it is listed. openFeedback taps the
 * tab's feedback row and builds the screen it started. messages() reads the text of each row the
 * list view has laid out. The sent message must reach the server and be listed. After the server
 * replies, a reopened screen must show both entries, each with its own background, and hide the
 * empty-list text.
 */
package com.midalor.activity.lang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.EduMineBase;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import watchserver.State.Feedback;

/** Feedback: a message sent to the platform, listed with the platform's reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class FeedbackActivityTest extends EduMineBase {

	private FeedbackActivity openFeedback(MySetActivity mine) {
		// Earlier starts are cleared so that next() finds the feedback screen and not something
		// started before.
		forgetStarted();
		mine.findViewById(R.id.siv_feed_back).performClick();
		return next(mine, FeedbackActivity.class);
	}

	private static List<String> messages(FeedbackActivity feedback) {
		ListView list = (ListView) feedback.findViewById(R.id.lv_feedback_info);
		List<String> texts = new ArrayList<>();
		// Only rows the list view has laid out are children, so this reads what is visible and not
		// the whole adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_msg)).getText().toString());
		}
		return texts;
	}

	@Test
	public void aMessageIsSentAndListedWithThePlatformsReply() {
		loggedIn();
		MySetActivity mine = tab(mainTabs(), MainTabActivity.MY_SET, MySetActivity.class);
		// The username appears once the profile has loaded, and only then is the tab ready for
		// taps.
		waitFor(() -> "Dad".equals(((TextView) mine.findViewById(R.id.tv_username)).getText().toString()));
		FeedbackActivity feedback = openFeedback(mine);
		View title = feedback.findViewById(R.id.viewtitle_my_set);
		// The image button of the title bar opens the input field; the text button then sends what
		// was typed.
		title.findViewById(R.id.imagev_title_sure).performClick();
		waitFor(() -> feedback.findViewById(R.id.et_feedback_info) != null);
		((EditText) feedback.findViewById(R.id.et_feedback_info)).setText("The strap is too short");
		title.findViewById(R.id.tv_title_sure).performClick();
		// The send is asynchronous, so the test waits until the server has stored exactly one
		// feedback.
		waitFor(() -> server.state.feedbacks.size() == 1);
		Feedback sent = server.state.feedbacks.values().iterator().next();
		assertEquals(userId, sent.userId);
		assertEquals("The strap is too short", sent.content);
		waitFor(() -> messages(feedback).equals(Arrays.asList("The strap is too short")));

		server.replyFeedback(sent.id, "A longer one is on its way");
		// Lets time pass, so the reply gets a later time than the message.
		aMomentLater();
		// A fresh screen loads the list again, which is how the reply gets fetched.
		FeedbackActivity again = openFeedback(mine);
		waitFor(() -> messages(again).size() == 2);
		assertEquals(Arrays.asList("The strap is too short", "A longer one is on its way"), messages(again));
		ListView list = (ListView) again.findViewById(R.id.lv_feedback_info);
		// Rows are told apart by their background: the user's own message uses feedback, the
		// platform's reply uses feedback_reply.
		assertEquals(R.drawable.feedback, shadowOf(list.getChildAt(0).findViewById(R.id.tv_msg).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.feedback_reply, shadowOf(list.getChildAt(1).findViewById(R.id.tv_msg).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, again.findViewById(R.id.tv_def_info).getVisibility());
	}
}
