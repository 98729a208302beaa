/*
 * Offers two ways to add something to the watch setup. One opens the add-watch screen. The other,
 * only for the device's manager, fetches the last device's contact list and takes the group id
 * from its first entry, then opens the contact editor for that group. A Volley queue created in
 * init carries the contact-list request and is stopped in onDestroy.
 */
package com.midalor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.lang.AddWatchActivity;
import com.midalor.http.ContactsListVolleyHttp;
import com.midalor.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：添加设备
 * */
public class BabyCareAddPerActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewTitleBar viewtitle_baby_care_add_device;
	private SharedPreferences sp;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_add_device_layout);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/**
	 * 初始化数据
	 * */
	private void init() {
		viewtitle_baby_care_add_device = (ViewTitleBar) findViewById(R.id.viewtitle_baby_care_add_device);
		viewtitle_baby_care_add_device.setCancleListen(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.item_add_device_baby).setOnClickListener(this);
		findViewById(R.id.item_add_parent_contacts).setOnClickListener(this);
		sp = getSharedPreferences("preferences_key",MODE_PRIVATE);
		mRequestQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.item_add_device_baby:
			//跳转到添加设备
			Intent add_watch_intent = new Intent();
			add_watch_intent.setClass(BabyCareAddPerActivity.this,AddWatchActivity.class);
			startActivity(add_watch_intent);
			break;
		case R.id.item_add_parent_contacts:
			String deviceManagerId = sp.getString("userInfo_mangere_user_id", "");
			String userId = sp.getString("userid", "");
			// Only a user whose id equals the stored manager id may add a parent contact. Anyone
			// else gets a toast.
			if(deviceManagerId.equals(userId)){
				//取手表联系人列表中的家庭圈Id，再跳转到添加联系人
				ContactsListVolleyHttp mListVolleyHttp = new ContactsListVolleyHttp(this, mRequestQueue);
				mListVolleyHttp.setCallback(new ContactsListVolleyHttp.ContactsListCallBack() {
					@Override
					public void getContactsCallback(JSONObject response) {
						JSONArray contactsData = response.optJSONArray("data");
						// optJSONObject(0) returns null for an empty array. With no contacts, or
						// no "data" array, the callback returns and nothing opens.
						JSONObject firstContact = contactsData == null ? null : contactsData.optJSONObject(0);
						if (firstContact == null) {
							return;
						}
						Intent add_parent_intent = new Intent();
						add_parent_intent.setClass(BabyCareAddPerActivity.this,BabyCareEditContactsActivity.class);
						// The editor needs a group id. It is taken from the first contact, so all
						// contacts are expected to share one group.
						add_parent_intent.putExtra(BabyCareEditContactsActivity.INTENT_GROUIPID, firstContact.optString("groupId"));
						startActivity(add_parent_intent);
					}
				});
				// The list path ends with the last selected device id; no extra parameters are
				// sent.
				mListVolleyHttp.addJsonObjectRequest("http://api.example:8090/hm/user/cwatch/contactList/"+sp.getString("last_device_id", ""), new HashMap<String, String>());
			}else{
				ToastUtil.showToast(this,R.string.no_manager, 3000);
			}
			break;
		}
	}
}
