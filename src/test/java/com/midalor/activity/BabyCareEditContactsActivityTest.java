/*
 * These tests add a member to the chosen watch's family under the Chinese locale. PhoneBook is a
 * content provider registered under the contacts authority; it answers the pick's contact lookup
 * and its phone-number lookup. addFromContacts opens the contacts screen, taps its add button and
 * returns the intent that the editor is built from. In the editor a relation is chosen and
 * confirmed, and a number is then typed or picked before saving. The checks cover the member
 * stored on the server, the refusal of a number the family already has, and the add menu, which
 * opens the contact editor only for the manager.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.midalor.R;
import com.midalor.activity.lang.AddWatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import watchserver.State;

/** Adding a contact to the watch's family: relation, then the number typed or picked from the phone book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BabyCareEditContactsActivityTest extends CareSetBase {

	/** The phone's contacts, as Android's contacts provider answers the two queries of the pick. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Returning true reports that the provider started; it keeps no data of its own.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Contact URIs such as .../contacts/7 get a single row whose _ID is the URI's last
			// segment, "7", together with a display name.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				c.addRow(new Object[] { String.valueOf(ContentUris.parseId(uri)), "Aunt May" });
				return c;
			}
			// Every other URI is treated as the phone-number query. Only the exact selection
			// "contact_id = 7" gets a number; any other selection gets an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
				c.addRow(new Object[] { "+86 137-0013-7000" });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The pick only reads, so the type and write methods answer null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The title bar's "sure" of a screen or fragment view. */
	private void sure(View title) {
		// The text "sure" is clicked when it is visible, and otherwise the image "sure" is
		// clicked.
		View text = title.findViewById(R.id.tv_title_sure);
		(text.getVisibility() == View.VISIBLE ? text : title.findViewById(R.id.imagev_title_sure)).performClick();
	}

	/** The contacts screen's "add" button, as the manager taps it. */
	private Intent addFromContacts() throws InterruptedException {
		BabyCareSetContactsActivity contacts = Robolectric.buildActivity(BabyCareSetContactsActivity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.listv_set_contacts);
		// The add button is pressed only after the family list has at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		contacts.findViewById(R.id.bt_add_contacts).performClick();
		// The editor is started for a result, so its intent is taken from the recorded request and
		// returned to the caller to build from.
		Intent add = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(BabyCareEditContactsActivity.class.getName(), add.getComponent().getClassName());
		return add;
	}

	@Test
	public void theManagerAddsAContactPickedFromThePhoneBook() throws Exception {
		watchChosen();
		// The provider must be registered before the pick's result arrives, so that the editor's
		// queries reach it.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		BabyCareEditContactsActivity activity = Robolectric.buildActivity(BabyCareEditContactsActivity.class, addFromContacts())
				.setup().get();
		activity.findViewById(R.id.imagev_parent_head_icon_mom).performClick();
		sure(activity.findViewById(R.id.viewtitle_select_parents));
		// Running the pending transactions shows the number step at once, so its views can be
		// found in the following lines.
		activity.getSupportFragmentManager().executePendingTransactions();

		activity.findViewById(R.id.imagev_number_contacts).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The pick must be ACTION_PICK over the contacts list for the phone book to answer it.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Contact 7 is chosen because it is the only id that PhoneBook gives a number for.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		EditText number = (EditText) activity.findViewById(R.id.editt_parent_number);
		// The picked "+86 137-0013-7000" arrives in the box with its plus, spaces and dashes
		// dropped.
		assertEquals("8613700137000", number.getText().toString());

		// The box is set to an 11-digit number before saving; that number is the one checked on
		// the server.
		number.setText("13700137000");
		activity.findViewById(R.id.bt_set_parent_number_sure).performClick();
		waitFor(activity::isFinishing);
		assertEquals(string(R.string.success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The new member is at index 1, after the one member the family already had.
		State.Member added = server.state.groups.get(group()).members.get(1);
		assertEquals("13700137000", added.phone);
		// remarkName is the name of the relation chosen earlier.
		assertEquals(string(R.string.mama), added.remarkName);
		assertEquals("2", added.userType);
	}

	@Test
	public void aNumberAlreadyInTheFamilyIsRefused() throws Exception {
		watchChosen();
		BabyCareEditContactsActivity activity = Robolectric.buildActivity(BabyCareEditContactsActivity.class, addFromContacts())
				.setup().get();
		activity.findViewById(R.id.imagev_parent_head_icon_grf).performClick();
		sure(activity.findViewById(R.id.viewtitle_select_parents));
		activity.getSupportFragmentManager().executePendingTransactions();
		((EditText) activity.findViewById(R.id.editt_parent_number)).setText("13800138000");
		activity.findViewById(R.id.bt_set_parent_number_sure).performClick();
		waitForToast(string(R.string.constacts_exist));
		// The family still has its single member, which shows that nothing was added.
		assertEquals(1, server.state.groups.get(group()).members.size());
	}

	@Test
	public void theAddMenuOpensAddingAWatchOrAContactForTheManagerOnly() throws Exception {
		watchChosen();
		BabyCareAddPerActivity menu = Robolectric.buildActivity(BabyCareAddPerActivity.class).setup().get();
		menu.findViewById(R.id.item_add_device_baby).performClick();
		// The watch item starts AddWatchActivity immediately.
		assertEquals(AddWatchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.item_add_parent_contacts).performClick();
		// The contact item starts its activity later, so peek is used to check for it without
		// taking it from the queue.
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent add = shadowOf(menu).getNextStartedActivity();
		assertEquals(BabyCareEditContactsActivity.class.getName(), add.getComponent().getClassName());
		// the editor adds to the chosen watch's family
		assertEquals(String.valueOf(group()), add.getStringExtra(BabyCareEditContactsActivity.INTENT_GROUIPID));

		// commit stores a manager id for another user before the next click, so this user is no
		// longer the manager.
		prefs().edit().putString("userInfo_mangere_user_id", "999").commit();
		menu.findViewById(R.id.item_add_parent_contacts).performClick();
		// getNextStartedActivity returns null, so nothing was started for someone who is not the
		// manager.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		waitForToast(string(R.string.no_manager));
	}
}
