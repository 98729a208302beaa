/*
 * Shows the members of one family group fetched from the server, and lets the current user open
 * the apply records or either add a parent or leave the group. init reads the group id from the
 * launching intent and prepares preferences, views and a request queue. onResume then fetches the
 * group, and the response callback rebuilds the list, records the role-1 member as manager and
 * relabels the add/exit row. onClick relies on groupId and managerUserId from that callback, so
 * taps before a successful response only show the failure toast.
 */
package com.midalor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.adapter.AdapterFamilyMemberList;
import com.midalor.http.DeleteContactsVolleyHttp;
import com.midalor.http.GetMyFamilyMembersListVolleyHttp;
import com.midalor.modle.UserInfos;
import com.midalor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭成员界面
 *
 */
public class FamilyMembersActivity extends BaseActivity implements
		View.OnClickListener {

	private View familymember_apply_record_rl, family_member_add_parents_rl;
	private ListView family_member_listview;
	private TextView family_members_addordelete_text;
	private ViewTitleBar viewtitle_family_member;
	/**
	 * Starts as the "GroupId" intent extra and is replaced by the groupId of each successful
	 * response.
	 */
	private String groupId = "";
	private RequestQueue mRequestQueue;
	private List<UserInfos> userInfoslist;
	private SharedPreferences sp;
	/**
	 * userId of the role-1 member in the last response; stays 0 until a response sets it, which
	 * onClick treats as data not yet loaded.
	 */
	private int managerUserId ;
	/**
	 * Raised only on the leave-group path so deleteSuccess closes the screen instead of showing a
	 * toast.
	 */
	private boolean isExitSelf = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_members_layout);
		// 初始化
		init();
	}

	/**
	 * Runs after onCreate and on every return to this screen, e.g. from the editor started with
	 * request code 12, so the list is reloaded each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getFamilyMembers();
	}

	/**
	 * Requests the group by groupId and, on success, rebuilds the list, the manager id and the row
	 * label; params is sent empty.
	 */
	private void getFamilyMembers() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://server.example:8090/hm/group/info/" + groupId;
		GetMyFamilyMembersListVolleyHttp getmyfamilymemberslistvolleyhttp = new GetMyFamilyMembersListVolleyHttp(
				FamilyMembersActivity.this, mRequestQueue);
		getmyfamilymemberslistvolleyhttp
				.setCallback(new GetMyFamilyMembersListVolleyHttp.MyFamilyMemberListCallBack() {

					@Override
					public void getMyfamilyMemberCallback(JSONObject response) {
						try {
							response.optInt("code");
							boolean success = response.optBoolean("success");
							// When success is false nothing changes and no toast is shown.
							if (success) {
								JSONObject data = response.getJSONObject("data");
								// optInt yields 0 when the field is absent, so groupId becomes "0"
								// rather than empty.
								groupId = data.optInt("groupId") +"";
								JSONArray array = data
										.optJSONArray("childWatchContacts");
								// A new list and a new adapter are made on each refresh.
								userInfoslist = new ArrayList<UserInfos>();
								for (int i = 0; i < array.length(); i++) {
									UserInfos user = new UserInfos();
									JSONObject jsonobject = array
											.getJSONObject(i);
									user.setSosSign(jsonobject
											.optInt("sosSign"));
									user.setSosStatus(jsonobject
											.optInt("sosStatus"));
									user.setGroupId(jsonobject
											.optInt("groupId"));
									user.setBirthday(jsonobject
											.optString("birthday"));
									user.setMobilePhone(jsonobject
											.optString("mobilePhone"));
									user.setStatus(jsonobject
											.optInt("status"));
									user.setRemarkName(jsonobject
											.optString("remarkName"));
									user.setUserId(jsonobject
											.optInt("userId"));
									user.setRole(jsonobject
											.optInt("role"));
									user.setUserName(jsonobject
											.optString("userName"));
									user.setUserType(jsonobject
											.optInt("userType"));
									userInfoslist.add(user);
									// If several members have role 1, the last one in the array
									// wins.
									if(jsonobject.optInt("role") == 1){
										managerUserId = jsonobject.optInt("userId");
									}
								}
								family_member_listview
										.setAdapter(new AdapterFamilyMemberList(
												FamilyMembersActivity.this,
												userInfoslist));
								
								// Compared as strings, e.g. managerUserId 57 becomes "57" and
								// matches a stored userid of "57"; a missing userid is "" and
								// never matches.
								String userid = sp.getString("userid", "");
								if(userid.equals((managerUserId)+"")){
									family_members_addordelete_text.setText(getString(R.string.family_member_add_new_parents));
								}else{
									family_members_addordelete_text.setText(getString(R.string.exit_family));
								}
							}
						} catch (Exception e) {
							// Any parse error lands here; the list and labels keep whatever the
							// previous refresh set.
							ToastUtil.showToast(FamilyMembersActivity.this, R.string.get_data_faile, 3000);
						}
					}
				});
		getmyfamilymemberslistvolleyhttp.addJsonObjectRequest(url, params);
	}

	/**
	 * Must run before the first onResume, and the launching intent must carry extras, since
	 * getExtras() is dereferenced directly.
	 */
	private void init() {
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		Intent intent = getIntent();
		groupId = intent.getExtras().getString("GroupId");
		family_member_listview = (ListView) findViewById(R.id.family_member_listview);
		// 通过代码来设置，它没有阴影效果
		family_member_listview
				.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		familymember_apply_record_rl = findViewById(R.id.familymember_apply_record_rl);
		familymember_apply_record_rl.setOnClickListener(this);
		family_member_add_parents_rl = findViewById(R.id.family_member_add_parents_rl);
		family_member_add_parents_rl.setOnClickListener(this);
		viewtitle_family_member = (ViewTitleBar) findViewById(R.id.viewtitle_family_member);
		viewtitle_family_member.setOnClickListener(this);
		family_members_addordelete_text = (TextView) findViewById(R.id.family_members_addordelete_text);
		// One queue per screen, shared by both request helpers and stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.viewtitle_family_member:
			finish();
			break;
		// 申请记录
		case R.id.familymember_apply_record_rl:
			// 跳转到申请记录界面
			if(TextUtils.isEmpty(groupId)){
				// Reached when groupId is empty, i.e. the intent extra was empty and no response
				// has replaced it.
				ToastUtil.showToast(FamilyMembersActivity.this, R.string.get_data_faile, 3000);
				return;
			}
			// 点击以后 提示红点消失
			sp.edit().remove("NOTICE_APPLY").commit();
			Intent list_intent = new Intent();
			list_intent.setClass(FamilyMembersActivity.this,
					ApplyListActivity.class);
			list_intent.putExtra("groupid", groupId);
			startActivity(list_intent);
			break;
		// 添加家长
		case R.id.family_member_add_parents_rl:
			// 0 means no successful response has set a manager yet.
			if(managerUserId == 0){
				ToastUtil.showToast(FamilyMembersActivity.this, R.string.get_data_faile, 3000);
				return;
			}
			String userid = sp.getString("userid", "");
			// 如果是群主  可以添加家长
			if(userid.equals((managerUserId) +"")){
				// Only the manager opens the contact editor for this group; onResume reloads the
				// list when the user comes back.
				Intent add_intent = new Intent();
				add_intent.setClass(FamilyMembersActivity.this,
						BabyCareEditContactsActivity.class);
				add_intent.putExtra("INTENT_GROUIPID", groupId);
				startActivityForResult(add_intent,
						12);
			}else{//如果是非群主  则退出群组
				// A non-manager leaves the group: the path is built from the current user id, the
				// group id and the user id again, then the flag is raised so the success callback
				// finishes the screen.
				String url = "http://server.example:8090/hm/user/cwatch/contactList/"
						+ userid + "/" + groupId + "/"+ userid;
				Map<String, String> params = new HashMap<String, String>();
				deleteContacts(url, params);
				isExitSelf      = true;
			}
			break;
		}
	}

	/**
	 * Sends the request with the given path; deleteSuccess uses isExitSelf to choose between
	 * closing the screen and a success toast.
	 */
	private void deleteContacts(String url, Map<String, String> params) {

		DeleteContactsVolleyHttp mDeleteContactsVolleyHttp = new DeleteContactsVolleyHttp(
				this, mRequestQueue);
		mDeleteContactsVolleyHttp
				.setCallback(new DeleteContactsVolleyHttp.DeleteContactsCallBack() {

					@Override
					public void deleteSuccess(JSONObject response) {
						if(isExitSelf){
							finish();
						}else{
							ToastUtil.showToast(FamilyMembersActivity.this, R.string.success, 3000);
						}
					}
				});
		mDeleteContactsVolleyHttp.addJsonObjectRequest(url, params);
	}

}
