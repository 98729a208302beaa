/*
 * These tests check the care tab's notice list, which is read from the local notification table.
 * stored writes one row through NotificationDao for a user, device, type, date and time. The first
 * test shows that with no rows the list is hidden and the no-data text appears. The second test
 * stores four rows, one of them for another device, and expects only the chosen watch's three
 * rows, newest first, each with its notice text and date and time.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.Notifications;
import com.midalor.sqlite.dao.NotificationDao;
import com.midalor.util.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The care tab's notices: what the pushes stored in the local table for this parent and watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareNoticeActivityTest extends CareSetBase {

	private void stored(String user, String device, String type, String date, String time) {
		Notifications n = new Notifications();
		n.setUserId(user);
		n.setDeviceId(device);
		n.setNotificationId(type);
		// The type is used both as the notification id and as its type.
		n.setType(type);
		n.setDate(date);
		n.setTime(time);
		NotificationDao.getInstants(RuntimeEnvironment.getApplication()).addnotic(n);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void withoutNoticesTheScreenSaysThereAreNone() {
		watchChosen();
		BabyCareNoticeActivity activity = Robolectric.buildActivity(BabyCareNoticeActivity.class).setup().get();
		// With no rows the list is made INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.listv_notification).getVisibility());
		assertEquals(string(R.string.there_is_no_data), text(activity.getWindow().getDecorView(), R.id.notic_nodata_text));
	}

	@Test
	public void theWatchsNoticesAreListedNewestFirst() {
		watchChosen();
		String user = String.valueOf(userId);
		String watch = String.valueOf(deviceId);
		stored(user, watch, UserInfo.LOW_POWEN, "2024-05-06", "07:10:00");
		// This row belongs to another device, so it must not be listed, which leaves three rows
		// out of the four stored.
		stored(user, "999", UserInfo.SOS, "2024-05-06", "07:20:00");
		stored(user, watch, UserInfo.IN_FENCE, "2024-05-06", "08:00:00");
		stored(user, watch, UserInfo.SOS, "2024-05-06", "09:30:00");

		BabyCareNoticeActivity activity = Robolectric.buildActivity(BabyCareNoticeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listv_notification);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Newest first means the 09:30 SOS, then the 08:00 fence entry, then the 07:10 low-battery
		// notice, in matching order in both arrays.
		int[] texts = { R.string.notify_sos, R.string.notify_enter_weilan, R.string.notify_low_ele };
		String[] times = { "2024-05-06 09:30:00", "2024-05-06 08:00:00", "2024-05-06 07:10:00" };
		for (int i = 0; i < 3; i++) {
			// Passing a null convertView makes the adapter build a new row for each position.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(string(texts[i]), text(row, R.id.tv_notification_content));
			assertEquals(times[i], text(row, R.id.tv_notification_time));
		}
	}
}
