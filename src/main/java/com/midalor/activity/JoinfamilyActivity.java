/*
 * Hosts a fragment wizard that either joins the current user to a device's existing family group
 * or binds a device into a chosen or newly named group. The INTENT_TAG extra picks the first
 * fragment, and each fragment callback records state (mGroupId, mGroupName, process) and swaps the
 * next step into the same container. When the contact type is chosen, process decides whether a
 * join request or a bind request is sent. A successful bind finishes the activity; a successful
 * join shows a waiting fragment whose confirmation finishes it.
 */
package com.midalor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.fragment.CreateGroupFragment;
import com.midalor.fragment.JoinFamilyFragment1;
import com.midalor.fragment.JoinFamilyFragment2;
import com.midalor.fragment.SelectContactTypeFragment;
import com.midalor.fragment.WaitNotificationFragment;
import com.midalor.http.AddWatchVolleyHttp;
import com.midalor.http.JoinGroupVolleyHttp;
import com.midalor.modle.Group;
import com.midalor.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 加入设备家庭的界面
 */
public class JoinfamilyActivity extends BaseFragmentActivity implements
		JoinFamilyFragment1.JoinDeviceFamilyCallback,
		JoinFamilyFragment2.JoinFamilyCallback,
		SelectContactTypeFragment.OnSelectParentCallback,
		CreateGroupFragment.CreateGroupCallback,
		WaitNotificationFragment.SureWaitNoticeCallback {
	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String INTENT_TAG = "JoinfamilyActivity";
	public static final String INTENT_DATA = "data";
	public static final String INTENT_JOIN = "INTENT_JOIN";
	public static final String INTENT_IMEI = "imei";
	public static final String INTENT_SN  = "sn";
	/**
	 * Each value is both an INTENT_TAG value and the tag given to that fragment.
	 */
	public static final String FRAGMENT_1 = "JoinFamilyFragment1";
	public static final String FRAGMENT_2 = "JoinFamilyFragment2";
	public static final String CREATE_GROUP = "CreateGroupFragment";
	/**
	 * The two values of process.
	 */
	public static final String BIND_PROCESS = "bind_process";
	public static final String JOIN_PROCESS = "join_process";
	private static final String TAG = "JoinfamilyActivity";
	private JoinFamilyFragment1 JoinFamilyFragment1;
	private JoinFamilyFragment2 JoinFamilyFragment2;
	private SelectContactTypeFragment selectTypeFragment;
	private CreateGroupFragment mCreateGroupFragment;
	private WaitNotificationFragment mWaitNotificationFragment;
	private ArrayList<Group> groups;
	private RequestQueue mRequestQueue;
	private SharedPreferences sp;
	/**
	 * Read from the INTENT_JOIN extra and passed unchanged to JoinFamilyFragment1.
	 */
	public String intent_join = "";
	/**
	 * Chooses which request onSelectParentCallback sends; while it is empty, that callback sends
	 * nothing.
	 */
	private String process = "";
	private String mUserId ="";
	private String mImei = "";
	private String mSn = "";
	/**
	 * Group chosen in bindFamily or joinDeviceFamily; createFamily resets it to "".
	 */
	private String mGroupId = "";
	/**
	 * Set only by createGroup, so it stays "" on the bindFamily path.
	 */
	private String mGroupName = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_family_layout);
		sp = getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		mUserId = sp.getString("userid","");
		mRequestQueue = Volley.newRequestQueue(this);
		// If the tag matches none of the three names, no fragment is added and the container stays
		// empty.
		String tag = getIntent().getStringExtra(INTENT_TAG);
		groups = getIntent().getParcelableArrayListExtra(INTENT_DATA);
		mImei = getIntent().getStringExtra(INTENT_IMEI);
		mSn  = getIntent().getStringExtra(INTENT_SN);
		intent_join = getIntent().getStringExtra(INTENT_JOIN);
		if (FRAGMENT_1.equals(tag)) {
			// 加入设备家庭界面
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			JoinFamilyFragment1 = new com.midalor.fragment.JoinFamilyFragment1(
					groups,intent_join);
			JoinFamilyFragment1.setmCallback(this);
			// The first step is added without a back-stack entry, so Back from it leaves the
			// activity, while each later step uses replace plus addToBackStack so Back returns to
			// the step before.
			transaction.add(R.id.rl_fragment_container,
					JoinFamilyFragment1, FRAGMENT_1);
			transaction.commit();
		} else if (FRAGMENT_2.equals(tag)) {// 加入家庭工程界面
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			JoinFamilyFragment2 = new com.midalor.fragment.JoinFamilyFragment2(
					groups);
			JoinFamilyFragment2.setCallback(this);
			transaction.add(R.id.rl_fragment_container,
					JoinFamilyFragment2, FRAGMENT_2);
			transaction.commit();
		} else if (CREATE_GROUP.equals(tag)){
			// Set here because createGroup does not set process itself.
			process = BIND_PROCESS;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			mCreateGroupFragment = new CreateGroupFragment();
			mCreateGroupFragment.setCallback(this);
			transaction.add(R.id.rl_fragment_container,
					mCreateGroupFragment, CREATE_GROUP);
			transaction.commit();
		}
	}

	/**
	 * Binding into an existing group: remember the group and ask for the contact type next.
	 */
	@Override
	public void bindFamily(String groupId) {//添加设备的时候
        process = BIND_PROCESS;
		mGroupId = groupId;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		selectTypeFragment = new SelectContactTypeFragment();
		selectTypeFragment.setCallback(this);
		transaction.replace(R.id.rl_fragment_container,
				selectTypeFragment, "SelectContactTypeFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * A new group: mGroupId is cleared so the bind request carries an empty groupId plus the name
	 * entered in CreateGroupFragment.
	 */
	@Override
	public void createFamily() {
        process = BIND_PROCESS;
		mGroupId = "";
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		mCreateGroupFragment = new CreateGroupFragment();
		mCreateGroupFragment.setCallback(this);
		transaction.replace(R.id.rl_fragment_container,
				mCreateGroupFragment, CREATE_GROUP);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	/**
	 * Fragment callback; the private overload below with a Map sends the actual join request.
	 */
	@Override
	public void joinDeviceFamily(String groupId) { //加入设备
		mGroupId = groupId;
		process = JOIN_PROCESS;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		selectTypeFragment = new SelectContactTypeFragment();
		selectTypeFragment.setCallback(this);
		transaction.replace(R.id.rl_fragment_container,
				selectTypeFragment, "SelectContactTypeFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Builds the request from the state gathered by earlier steps, e.g. after
	 * joinDeviceFamily("12") process is JOIN_PROCESS and the join request carries groupId "12".
	 */
	@Override
	public void onSelectParentCallback(String type,String name) {
		if(JOIN_PROCESS.equals(process)){
			Map<String,String> params = new HashMap<String, String>();
			params.put("userId",mUserId);
			params.put("groupId",mGroupId);
			params.put("deviceCode",mImei);
			params.put("remarkName",name);
			params.put("type",type);
			LogUtil.d(TAG,"userId = "+mUserId+"   groupId= "+mGroupId+"   name = "+name+"   type ="+type);
			joinDeviceFamily(params);
		}else if(BIND_PROCESS.equals(process)){
			Map<String,String> params = new HashMap<String, String>();
			params.put("userId",mUserId);
			params.put("deviceCode",mImei);
			params.put("groupId",mGroupId);
			params.put("snCode",mSn);
			params.put("remarkName",name);
			params.put("type",type);
			// Empty unless createGroup ran on this path.
			params.put("groupName",mGroupName);
			LogUtil.d(TAG,"userId = "+mUserId+"   imei = "+mImei+"   groupId= "+mGroupId+
					"   snCode = "+mSn+"   name = "+name+"   type ="+type+"  groupName = "+mGroupName);
			bindDevice(params);
		}
	}

	/**
	 * Keeps process unchanged, relying on BIND_PROCESS set by createFamily or by the CREATE_GROUP
	 * start path.
	 */
	@Override
	public void createGroup(String groupName) {
		mGroupName = groupName;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		selectTypeFragment = new SelectContactTypeFragment();
		selectTypeFragment.setCallback(this);
		transaction.replace(R.id.rl_fragment_container,
				selectTypeFragment, "SelectContactTypeFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Sends the bind request and finishes the activity on success; the response is only logged.
	 */
	private void bindDevice(Map<String,String> params){

		AddWatchVolleyHttp addWatchVolleyHttp = new AddWatchVolleyHttp(JoinfamilyActivity.this,mRequestQueue);
		addWatchVolleyHttp.setCallBack(new AddWatchVolleyHttp.AddWatchCallBack() {
			@Override
			public void addSuccess(JSONObject response) {
				LogUtil.d(TAG,"response = "+response);
				finish();
			}
		});
		addWatchVolleyHttp.addJsonObjectRequest(params);
	}

	/**
	 * On success the waiting fragment replaces the current step; its confirmation arrives in
	 * onWaitCallback.
	 */
	private void joinDeviceFamily(Map<String,String> params){
		JoinGroupVolleyHttp mJoinVolleyHttp = new JoinGroupVolleyHttp(JoinfamilyActivity.this,mRequestQueue);
		mJoinVolleyHttp.setCallBack(new JoinGroupVolleyHttp.JoinGroupCallBack() {
			@Override
			public void joinSuccess() {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				mWaitNotificationFragment = new WaitNotificationFragment();
				mWaitNotificationFragment.setCallback(JoinfamilyActivity.this);
				transaction.replace(R.id.rl_fragment_container,
						mWaitNotificationFragment, "WaitNotificationFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		mJoinVolleyHttp.addJsonObjectRequest(params);
	}

	/**
	 * Ends the join path after the user acknowledges the waiting screen.
	 */
	@Override
	public void onWaitCallback() {
		finish();
	}

	/**
	 * Stops the queue created in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
}
