/*
 * Runs a three-step sign-up, then logs the new account in. Each fragment callback stores its value
 * in a field and swaps in the next fragment on the back stack: phone number, then SMS code, then
 * password. The password step sends a registration request carrying all three, and its success
 * callback sends a login request. The login success callback saves the returned account data to
 * preferences, starts the push service, and opens the main tab screen. Both requests share one
 * Volley queue, which is stopped in onDestroy.
 */
package com.midalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.fragment.RegiestNumberFragment;
import com.midalor.fragment.RegiestPasswordFragment;
import com.midalor.fragment.RegiestSmsCodeFragment;
import com.midalor.http.LoginVolleyHttp;
import com.midalor.http.RegiestVolleyHttp;
import com.midalor.util.AESOperator;

import java.util.HashMap;
import java.util.Map;

import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

public class RegiestActivity extends BaseFragmentActivity implements
	RegiestNumberFragment.NumCompleteCallback, RegiestSmsCodeFragment.SmsCompleteCallback,
	RegiestPasswordFragment.PasswordCompleteCallback{
	
	private RegiestNumberFragment mRegiestNumberFragment;
	private RegiestSmsCodeFragment mCodeFragment;
	private RegiestPasswordFragment mPasswordFragment;
	private Activity mActivity;
	private RequestQueue mRequestQueue;
	
	private SharedPreferences sp;
	/**
	 * Set by the number step and read later by both the registration and the login request, so the
	 * number step must come first.
	 */
	private String mNumber;
	private String mCode;
	private String mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regiest_layout);
		mActivity = this;
		mRequestQueue = Volley.newRequestQueue(this);
		sp = this.getSharedPreferences("preferences_key", Activity.MODE_PRIVATE);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		mRegiestNumberFragment = new RegiestNumberFragment();
		mRegiestNumberFragment.setCallback(this);
		// Added without addToBackStack, so pressing back on this first step leaves the activity
		// instead of showing an empty container.
		fragmentTransaction.add(R.id.rl_fragment_container, mRegiestNumberFragment, 
				"LoginNumberFragment");
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * 手机号码输入完成回调
	 */
	@Override
	public void sureNumCallback(String number) {
		this.mNumber = number;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		mCodeFragment = new RegiestSmsCodeFragment(number);
		mCodeFragment.setSureDisable(true);//设置确定键未活动
		mCodeFragment.setCallback(this);
		fragmentTransaction.replace(R.id.rl_fragment_container, mCodeFragment, 
				"RegiestSmsCodeFragment");
		// Lets back return to the number step; the value already stored in mNumber is overwritten
		// when the user confirms again.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * 验证码输入完成回调
	 */
	@Override
	public void sureSmsCallback(String code) {
		// Held until the password step, which is the only place the code is sent.
		this.mCode = code;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		mPasswordFragment = new RegiestPasswordFragment();
		mPasswordFragment.setCallback(this);
		fragmentTransaction.replace(R.id.rl_fragment_container, mPasswordFragment, 
				"RegiestPasswordFragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	@Override
	public void surePasswordCallback(String password) {
		this.mPassword=password;
		//注册
		try {
			// The password is sent AES-encrypted; if encryption or map building throws, the
			// exception is only printed and no request goes out.
			String aes_password = AESOperator.getInstance().encrypt(mPassword);
			Map<String,String> params = new HashMap<String,String>();
			params.put("mobilePhone", mNumber);
			params.put("randomCode", mCode);
			params.put("passWord", aes_password);
			// The registration map uses the key "passWord" and adds type "1"; the login map below
			// uses "password" and sends only the number and password.
			params.put("type", "1");
			
			regiest(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册
	 * @param params
	 */
	private void regiest(Map<String,String> params){
		RegiestVolleyHttp regiestVolleyHttp = new RegiestVolleyHttp(mActivity, mRequestQueue);
		regiestVolleyHttp.setCallBack(new RegiestVolleyHttp.RegiestCallBack() {
			
			@Override
			public void regiestSuccess(JSONObject response) {
				
				try {
					// The password is encrypted again from the stored plain value, rather than
					// reusing the registration map, to build the login request.
					String aes_password = AESOperator.getInstance().encrypt(mPassword);
					Map<String,String> params = new HashMap<String,String>();
					params.put("mobilePhone", mNumber);
					params.put("password", aes_password);
					//登陆
					login(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		regiestVolleyHttp.addJsonObjectRequest(params);
	}
	
	
	/**
	 * 登录
	 * @param params
	 */
	private void login(Map<String,String> params){
		LoginVolleyHttp loginHttp = new LoginVolleyHttp(mActivity, mRequestQueue);
		loginHttp.setCallBack(new LoginVolleyHttp.LoginCallBack() {
			
			@Override
			public void loginSuccess(JSONObject response) {
				try {
					// If saving throws, for example because "data", "userId" or "token" is
					// missing, the catch below skips the push service and the navigation, leaving
					// the user on this screen.
					loginSaveData(sp, response);
					//启动推送
					startPushService();
					Intent intent = new Intent();
					intent.setClass(RegiestActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loginHttp.addJsonObjectRequest(params);
	}
	
	/**
	 * 登陆成功之后保存用户数据
	 * @param sp
	 * @param response
	 */
	private void loginSaveData(SharedPreferences sp, JSONObject response) throws Exception {
		JSONObject data = response.getJSONObject("data");
		// userId is read as an int and turned into a string, so 42 is stored as "42"; a
		// non-numeric value throws.
		String userId = data.getInt("userId")+"";
		String token = data.getString("token");
		// optString yields an empty string when the field is missing, so only the phone number may
		// be absent without failing the save.
		String mobilePhone = data.optString("mobilePhone");
		
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("account_name", mobilePhone);
		edit.putString("userinfo_phone", mobilePhone);
		edit.putString("userid", userId);
		edit.putString("token", token);
		edit.putBoolean("logining", true);
		edit.putString("LAST_ACCOUT", mobilePhone);
		// commit writes synchronously, so the values are stored before the push service starts and
		// the activity switch happens.
		edit.commit();
	}
	
	/**
	 * 启动服务
	 */
	private void startPushService() {
		// A new ServiceManager is created on each call; the icon is set before startService so it
		// is in place when the service starts.
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.applogo);
		serviceManager.startService();
	}

}
