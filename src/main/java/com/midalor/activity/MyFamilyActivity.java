/*
 * Shows the family groups for the user id stored in preferences and fetches them again on every
 * onResume. Each entry of the reply's data array becomes a MyFamilygroupData, and the list goes to
 * a new AdapterMyFamily. A failed reply opens a relogin dialog or shows a toast, depending on its
 * code. The Volley queue is created in init and stopped in onDestroy.
 */
package com.midalor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.adapter.AdapterMyFamily;
import com.midalor.http.GetMyFamilyListVolleyHttp;
import com.midalor.modle.MyFamilygroupData;
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFamilyActivity extends BaseActivity {

	private ViewTitleBar viewtitle_myfamily;
	private ListView myfamily_member_listview;
	private RequestQueue mQueue;
	private List<MyFamilygroupData> myFamilylist;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfamily_layout);
		init();
	}

	private void init() {
		// This is the same preferences_key file that MainTabActivity writes to and that holds
		// userid.
		sp = getSharedPreferences("preferences_key",
				MODE_PRIVATE);
		mQueue = Volley.newRequestQueue(this);
		myfamily_member_listview = (ListView) findViewById(R.id.myfamily_member_listview);
		myfamily_member_listview
				.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		viewtitle_myfamily = (ViewTitleBar) findViewById(R.id.viewtitle_myfamily);
		viewtitle_myfamily.setCancleListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyFamilyActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the screen becomes
		// visible again, and each successful reply replaces the adapter.
		getMyFamilylist();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void getMyFamilylist() {
		Map<String, String> params = new HashMap<String, String>();
		// The user id is appended as the last path segment; with none stored, the path ends at
		// /hm/group/list/.
		String url = "http://d.vendor.example:8090"
				+ "/hm/group/list/"
				+ sp.getString("userid", "");
		GetMyFamilyListVolleyHttp getmyfamilylistvolleyhttp = new GetMyFamilyListVolleyHttp(
				this, mQueue);
		getmyfamilylistvolleyhttp
				.setCallback(new GetMyFamilyListVolleyHttp.MyFamilyListCallBack() {

					@Override
					public void getMyfamilyCallback(JSONObject response) {
						try {
							// optInt and optBoolean return 0 and false for missing keys, so a
							// reply without success falls into the error branch and, lacking a
							// code, ends in the generic toast.
							int code = response.optInt("code");
							boolean success = response.optBoolean("success");
							if (success) {
								// getJSONArray throws if data is missing or is not an array; the
								// catch below then returns silently and the list keeps its
								// previous adapter.
								JSONArray array = response.getJSONArray(
										"data");
								myFamilylist = new ArrayList<MyFamilygroupData>();
								for (int i = 0; i < array.length(); i++) {
									MyFamilygroupData myfamilygroupdata = new MyFamilygroupData();
									JSONObject jsonobject = array
											.getJSONObject(i);
									// Missing fields default to empty strings or 0 through the opt
									// getters instead of aborting the whole list.
									myfamilygroupdata
											.setCreateDate(jsonobject
													.optString("createDate"));
									myfamilygroupdata.setGroupId(jsonobject
											.optInt("groupId"));
									myfamilygroupdata
											.setFamilyName(jsonobject
													.optString("groupName"));
									myfamilygroupdata
											.setFamilyMemberNum(jsonobject
													.optInt("number"));
									myfamilygroupdata
											.setManagerUserId(jsonobject
													.optInt("managerUserId"));
									myFamilylist.add(myfamilygroupdata);
								}
								myfamily_member_listview
										.setAdapter(new AdapterMyFamily(
												MyFamilyActivity.this,
												myFamilylist));
							} else {
								// 2205: token expired, 2204: logged in elsewhere
								if (2205 == code) {
									// For example, {"success":false,"code":2205} reaches this
									// dialog with the token-failure title.
									ReloginDialog dialog = new ReloginDialog(
											MyFamilyActivity.this).new Builder(
											MyFamilyActivity.this)
											.setTitle(
													R.string.relogin_token_fail)
											.create();
									dialog.show();
								} else if (2204 == code) {
									ReloginDialog dialog = new ReloginDialog(
											MyFamilyActivity.this).new Builder(
											MyFamilyActivity.this)
											.setTitle(
													R.string.relogin_other_login)
											.create();
									dialog.show();
								} else {
									// Any other failure code, including 0 from a missing code
									// field, gets this generic message.
									ToastUtil
											.showToast(
													MyFamilyActivity.this,
													R.string.get_my_family_fales,
													3000);
								}
							}
						} catch (Exception e) {
							return;
						}
					}

				});
		getmyfamilylistvolleyhttp.addJsonObjectRequest(url, params);
	}
}
