/*
 * Collects a main phone number and a short number for a contact, either typed in or picked from
 * the system contacts app. Each contact icon launches a pick intent with its own request code.
 * onActivityResult looks up the picked contact's id, reads its phone rows and writes the result
 * into the matching field, keeping only digits for the main number. A text watcher enables the
 * confirm button once the main number has at least three characters. Confirming passes the trimmed
 * main number to OnSetParentsNumberCallBack.
 */
package com.midalor.fragment;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.regex.Pattern;

public class SetContactsSetNumberFragment extends BaseFragment implements
		OnClickListener {
	private static final String TAG = "SetContactsSetNumberFragment";
	/**
	 * Request codes that tell onActivityResult which field the picked contact should fill.
	 */
	private static final int NUMBER_REQUEST = 0;
	private static final int SHORT_NUMBER_REQUEST = 1;
	private ViewTitleBar viewtitle_set_parent_number;
	private ImageView imagev_number_contacts,imagev_short_number_contacts;
	private EditText editt_parent_number, editt_parent_short_number;
	private Button bt_set_parent_number_sure;
	private OnSetParentsNumberCallBack mCallBack;

	public interface OnSetParentsNumberCallBack {
		void onSetPatentNumComplete(String number);
	}

	public void setOnSetParentsNumberCallBack(OnSetParentsNumberCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_parent_number_layout, container, false);
		viewtitle_set_parent_number = (ViewTitleBar) view.findViewById(R.id.viewtitle_set_parent_number);
		viewtitle_set_parent_number.setCancleListen(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});
		imagev_number_contacts = (ImageView) view.findViewById(R.id.imagev_number_contacts);
		imagev_number_contacts.setOnClickListener(this);
		imagev_short_number_contacts = (ImageView) view.findViewById(R.id.imagev_short_number_contacts);
		imagev_short_number_contacts.setOnClickListener(this);
		editt_parent_number = (EditText) view.findViewById(R.id.editt_parent_number);
		editt_parent_number.addTextChangedListener(phoneTextWatcher);
		editt_parent_short_number = (EditText) view.findViewById(R.id.editt_parent_short_number);
		bt_set_parent_number_sure = (Button) view.findViewById(R.id.bt_set_parent_number_sure);
		bt_set_parent_number_sure.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imagev_number_contacts:
			try {
				// ACTION_PICK on the contacts URI returns the chosen contact's URI in the result
				// intent's data.
				Intent i = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			    startActivityForResult(i,NUMBER_REQUEST);
			} catch (Exception e) {
			    e.printStackTrace();
			    // Only a missing contacts activity produces a toast; other exceptions are just
			    // printed.
			    if(e instanceof ActivityNotFoundException){
			    	ToastUtil.showToast(getActivity(), R.string.open_contacts_permiss, 5000);
			    }
			}
			break;
		case R.id.imagev_short_number_contacts:
			try {
				Intent i = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			    startActivityForResult(i,SHORT_NUMBER_REQUEST);
			} catch (Exception e) {
			    e.printStackTrace();
			    if(e instanceof ActivityNotFoundException){
			    	ToastUtil.showToast(getActivity(), R.string.open_contacts_permiss, 5000);
			    }
			}
			break;
		case R.id.bt_set_parent_number_sure:
			String number = editt_parent_number.getText().toString().trim();
			// Needs both a registered callback and a non-blank number; otherwise the tap does
			// nothing.
			if(mCallBack != null && !TextUtils.isEmpty(number)){
				mCallBack.onSetPatentNumComplete(number);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled picks and results without data are skipped.
		if (data != null && resultCode == -1) {
			try {
				String usernumber ="";
				ContentResolver reContentResolverol = getActivity().getContentResolver();
				Uri contactData = data.getData();
			    // managedQuery ties this cursor to the activity's lifecycle, so it is not closed
			    // here, unlike the phone cursor below.
			    Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
			    cursor.moveToFirst();
			    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			    
				// Selects only the phone rows whose contact id matches the picked contact.
				Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,    
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null); 
				// If the contact has several numbers, only the last one read is kept. If it has
				// none, usernumber stays empty and the field is cleared.
				while (phone.moveToNext()) {    
					usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));    
				}
				phone.close();
				if(NUMBER_REQUEST == requestCode){
					// Removes every non-digit character, e.g. "+1 555-0100" becomes "15550100".
					String regEx="[^0-9]";
					Pattern p = Pattern.compile(regEx);
					String content = p.matcher(usernumber).replaceAll("").trim();
					editt_parent_number.setText(content);
				}else if(SHORT_NUMBER_REQUEST == requestCode){
					// The short number is written exactly as stored, with spaces and symbols left
					// in.
					editt_parent_short_number.setText(usernumber);
				}
			} catch (Exception e) {
			    e.printStackTrace();
			    // If the contact cursor is empty, moveToFirst finds no row and the first getString
			    // throws this exception. It gets the same toast as a missing contacts app.
			    if(e instanceof CursorIndexOutOfBoundsException){
			    	ToastUtil.showToast(getActivity(), R.string.open_contacts_permiss, 5000);
			    }
			}
			
		}
	}

	/**
	 * Attached only to the main number field.
	 */
	TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {
			LogUtil.d(TAG, "Editable.number = " + e.toString());
			// Three characters is the threshold, e.g. "12" keeps the button disabled and "123"
			// enables it. Text set from a contact pick also triggers this check.
			if (e.toString().length() >= 3) {
				bt_set_parent_number_sure.setEnabled(true);
			} else if (e.toString().length() < 3) {
				bt_set_parent_number_sure.setEnabled(false);
			}
		}
	};
}
