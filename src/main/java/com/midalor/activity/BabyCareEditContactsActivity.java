/*
 * Adds a parent contact to a group in two steps. The type fragment returns a contact type and
 * name. A number fragment is then added over it, with the type fragment hidden and the change on
 * the back stack. When the number comes back, addContactsRequest posts the user id, name, number,
 * type and the group id from the intent. The activity closes once the request succeeds.
 */
package com.midalor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.fragment.SelectContactTypeFragment;
import com.midalor.fragment.SetContactsSetNumberFragment;
import com.midalor.http.AddContactsVolleyHttp;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**编辑家长联系人。包含两个fragment*/
public class BabyCareEditContactsActivity extends BaseFragmentActivity implements SelectContactTypeFragment.OnSelectParentCallback,SetContactsSetNumberFragment.OnSetParentsNumberCallBack {
	private static final String TAG = "BabyCareEditContactsActivity";
	/**传送过来的群组*/
	public static final String INTENT_GROUIPID = "INTENT_GROUIPID";

	//---------------------------联系人信息---------------------
	/**手机号*/
	private String phoneNum;
	/**家长*/
	private String userType;
	/**用户名*/
	private String userName;
	private String userId;
	
	private RequestQueue mRequestQueue;
	private SharedPreferences sp;
	private String mGroupId;

	private SelectContactTypeFragment selectPatentFragment;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_contacts_layout);
		mRequestQueue = Volley.newRequestQueue(this);
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		userId = sp.getString("userid", "");
		// Starts these fields as "", so the log line and request params never carry null even
		// before a type is chosen.
		userName = "";
		phoneNum = "";
		userType = "";
		// The group id passed in by the caller, for example BabyCareAddPerActivity. It is sent as
		// "groupId".
		mGroupId = getIntent().getStringExtra(INTENT_GROUIPID);
		
		FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction transaction = fragmentManager.beginTransaction();  
        selectPatentFragment = new SelectContactTypeFragment();
        selectPatentFragment.setCallback(BabyCareEditContactsActivity.this);
        transaction.add(R.id.rl_fragment_container, selectPatentFragment,"SetContactsSelectPatentFragment");
        transaction.commit();  
	}
	
	@Override
	public void onSelectParentCallback(String type, String name) {
		userType = type;
		userName = name;
		LogUtil.d(TAG, "userType = " + userType + "   userName = " + userName);
		FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction transaction = fragmentManager.beginTransaction();  
        SetContactsSetNumberFragment signUpTwoFragment = new SetContactsSetNumberFragment();
        signUpTwoFragment.setOnSetParentsNumberCallBack(BabyCareEditContactsActivity.this);
        // Hides the type fragment instead of replacing it, so its state survives. Back pops the
        // number fragment and shows the type fragment again.
        transaction.hide(selectPatentFragment);
        transaction.add(R.id.rl_fragment_container, signUpTwoFragment,"SetContactsSetNumberFragment");
        transaction.addToBackStack(null);
        transaction.commit();  
	}

	@Override
	public void onSetPatentNumComplete(String number) {
		addContactsRequest(number);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	
	/**创建联系人请求*/
	public void addContactsRequest(String number){
		// An empty number sends nothing and shows no message.
		if(!TextUtils.isEmpty(number)){
			LogUtil.d(TAG, "phoneNum = " + phoneNum + "   userType = " + userType + "   userName = " + userName+"  mGroupId = "+mGroupId);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId",userId);
			params.put("userName",userName);
			params.put("phoneNum",number);
			params.put("userType",userType);
			params.put("groupId",mGroupId);
			AddContactsVolleyHttp mAddContactsVolleyHttp = new AddContactsVolleyHttp(BabyCareEditContactsActivity.this, mRequestQueue);
			mAddContactsVolleyHttp.setCallBack(new AddContactsVolleyHttp.AddContactsCallBack() {
				@Override
				public void addSuccess(JSONObject response) {
					ToastUtil.showToast(BabyCareEditContactsActivity.this, R.string.success, 3000);
					// Finishing on success returns the user to the screen that opened this flow.
					finish();
				}
			});
			mAddContactsVolleyHttp.addJsonObjectRequest(params);
		}
	}
}
