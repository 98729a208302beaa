/*
 * Hosts the app's four screens as tabs in a TabHost and switches between them from a RadioGroup
 * instead of the TabHost's own indicators. onCreate builds the tabs and then starts a version
 * check on the Volley queue. A newer server version opens a confirm dialog, and confirming passes
 * the download URL to UpdateVersionService. Other screens move between tabs through setTab,
 * onclickEducation or onclickBabyCare; the last two check a radio button and let the same listener
 * do the switch.
 */
package com.midalor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.activity.lang.HomeActivity;
import com.midalor.activity.lang.MySetActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.GetAppVersionVolleyHttp;
import com.midalor.service.UpdateVersionService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.view.dialog.SureAndCancelDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;


public class MainTabActivity extends TabActivity {

	private static final String TAG = "MainTabActivity";

	public static final String HOME = "首页";
	public static final String BABY_CARE = "宝贝看护";
	public static final String BABY_EDUCATE = "亲子教育";
	public static final String MY_SET = "我的";

	private TabHost myTabHost;
	private RadioGroup radiog_tabs;
	private RadioButton radiob_home;
	private RadioButton radiob_baby_educate;
	private RadioButton radiob_baby_care;
	private RadioButton radiob_my_set;
	private SureAndCancelDialog mDialog;
	private RequestQueue mRequestQueue;
	private SharedPreferences sp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab__layout);
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);

		HeremiCommonConstants.init(getApplicationContext());

		// Stores notFirst = true in the preferences_key file on every creation, not only the first
		// one.
		sp.edit().putBoolean("notFirst", true).commit();
		// One queue per activity instance; onDestroy stops it so pending requests stop dispatching
		// once the screen is gone.
		mRequestQueue = Volley.newRequestQueue(this);
		myTabHost = getTabHost();
		radiog_tabs = (RadioGroup) findViewById(R.id.radiog_tabs);
		radiob_home = (RadioButton) findViewById(R.id.radiob_home);
		radiob_baby_educate = (RadioButton) findViewById(R.id.radiob_baby_educate);
		radiob_baby_care = (RadioButton) findViewById(R.id.radiob_baby_care);
		radiob_my_set = (RadioButton) findViewById(R.id.radiob_my_set);
		// init must run after the radio buttons are looked up, because the listener it installs
		// uses them.
		init();
		String url = "http://d.vendor.example:8090/hm/version";
		Map<String, String> params = new HashMap<String, String>();
		getVersion(url, params);
	}

	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each onStart, so addActivity is called again every time the activity returns to
		// the foreground.
		MyApplication.getApp().addActivity(this);
	}

	/**
	 * Adds the tabs in a fixed order (home 0, baby care 1, education 2, settings 3), each tagged
	 * with its constant so the radio listener and setTab can select by tag.
	 */
	private void init() {
		Intent tempIntent = null;
		TabSpec tempTabSpec = null;
		Intent tempIntent2 = null;
		TabSpec tempTabSpec2 = null;
		// Both branches build the same home tab; only the baby-care tab differs by language.
		if (AndroidUtil.isZh(this)) {
			tempIntent = new Intent().setClass(this, HomeActivity.class);
			tempTabSpec = myTabHost.newTabSpec(HOME).setIndicator(HOME)
					.setContent(tempIntent);
			myTabHost.addTab(tempTabSpec);
		} else {
			tempIntent2 = new Intent().setClass(this, HomeActivity.class);
			tempTabSpec2 = myTabHost.newTabSpec(HOME).setIndicator(HOME)
					.setContent(tempIntent2);
			myTabHost.addTab(tempTabSpec2);
		}

		// Chinese-locale devices get BabyCareActivity and others get BabyCareActivityGoogle, under
		// the same BABY_CARE tag, so tag-based switching is unaffected.
		if (AndroidUtil.isZh(this)) {
			tempIntent = new Intent().setClass(this, BabyCareActivity.class);
			tempTabSpec = myTabHost.newTabSpec(BABY_CARE)
					.setIndicator(BABY_CARE).setContent(tempIntent);
			myTabHost.addTab(tempTabSpec);
		} else {
			tempIntent2 = new Intent()
					.setClass(this, BabyCareActivityGoogle.class);
			tempTabSpec2 = myTabHost.newTabSpec(BABY_CARE)
					.setIndicator(BABY_CARE).setContent(tempIntent2);
			myTabHost.addTab(tempTabSpec2);
		}
		tempIntent = new Intent().setClass(this, BabyEducateActivity.class);
		// fragment_NO 0 is the initial value; onclickEducation later changes the position through
		// setPosition without restarting the tab.
		tempIntent.putExtra("fragment_NO", 0);
		tempTabSpec = myTabHost.newTabSpec(BABY_EDUCATE)
				.setIndicator(BABY_EDUCATE).setContent(tempIntent);
		myTabHost.addTab(tempTabSpec);

		tempIntent = new Intent().setClass(this, MySetActivity.class);
		tempTabSpec = myTabHost.newTabSpec(MY_SET).setIndicator(MY_SET)
				.setContent(tempIntent);
		myTabHost.addTab(tempTabSpec);

		// Index 0 is the home tab because it was added first.
		myTabHost.setCurrentTab(0);


		// Each radio id maps to a tab tag; an id with no case leaves the current tab unchanged.
		radiog_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent = null;
				switch (checkedId) {
				case R.id.radiob_home:
					Log.d(TAG, HOME);
					myTabHost.setCurrentTabByTag(HOME);
					break;
				case R.id.radiob_baby_care:
					Log.d(TAG, BABY_CARE);
					myTabHost.setCurrentTabByTag(BABY_CARE);
					break;
				case R.id.radiob_baby_educate:
					Log.d(TAG, BABY_EDUCATE);
					myTabHost.setCurrentTabByTag(BABY_EDUCATE);
					break;
				case R.id.radiob_my_set:
					Log.d(TAG, MY_SET);
					intent = new Intent();
					myTabHost.setCurrentTabByTag(MY_SET);
					break;

				default:
					break;
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setTab(String tab) {
		myTabHost.setCurrentTabByTag(tab);

	}

	/**
	 * Hiding the button only removes the user's way to select education; the BABY_EDUCATE tab
	 * stays in the TabHost.
	 */
	public void setTypeW1s(boolean set) {
		if (radiob_baby_educate != null) {
			if (!set) {
				radiob_baby_educate.setVisibility(View.GONE);
			} else {
				radiob_baby_educate.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onclickEducation(int fragmentNO) {

		if (radiob_baby_educate != null) {
			// Checking the button fires the RadioGroup listener, which switches to BABY_EDUCATE;
			// this has to happen before getCurrentActivity so the cast below sees the education
			// activity.
			radiob_baby_educate.setChecked(true);
		}
		BabyEducateActivity babyEducateActivity = (BabyEducateActivity) this
				.getCurrentActivity();
		babyEducateActivity.setPosition(fragmentNO);
	}

	public void onclickBabyCare() {
		// The radio listener performs the actual switch to the BABY_CARE tab when this button
		// becomes checked.
		if (radiob_baby_care != null) {
			radiob_baby_care.setChecked(true);
		}

	}

	private void getVersion(String url, Map<String, String> params) {
		GetAppVersionVolleyHttp getAppVersionVolleyHttp = new GetAppVersionVolleyHttp(
				this, mRequestQueue);
		getAppVersionVolleyHttp
				.setCallback(new GetAppVersionVolleyHttp.GetAppVersionCallback() {

					@Override
					public void onSuccess(JSONObject data) {
						try {
							// A response missing either key is ignored, and no dialog appears.
							if (data.has("version") && data.has("url")) {
								String version = data.getString("version");
								String url = data.getString("url");
								String loaction_version = AndroidUtil
										.getVersion(MainTabActivity.this);
								int compare = AndroidUtil.compareVersion(version,
										loaction_version);
								LogUtil.d(TAG, "version = " + version);
								LogUtil.d(TAG, "loaction_version = "
										+ loaction_version);

								LogUtil.d(TAG, "compare = " + compare);
								// offer the update when the server version is newer than the installed one
								if (compare > 0) {
									showDialog(version, url);
								}
							}

						} catch (Exception e) {
							// Any parse or compare failure is only logged, so a bad response does
							// not interrupt startup.
							LogUtil.i(TAG, "异常" + e.toString());
							e.printStackTrace();
						}

					}
				});
		getAppVersionVolleyHttp.addStringRequest(url, params);
	}

	/**
	 * The prompt text is the update message, the server version, a full-width comma, the
	 * update-now string and a full-width question mark.
	 */
	public void showDialog(String version, final String url) {
		mDialog = new SureAndCancelDialog(this,
				R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
		if (mDialog != null) {
			mDialog.setsure_and_cancel_title_text(getResources().getString(
					R.string.version_update_message)
					+ version
					+ "，"
					+ getResources().getString(R.string.update_now) + "？");
		}
		mDialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing mDialog after dismissing lets a later showDialog call start from a
				// fresh instance.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		mDialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The URL from the version response reaches UpdateVersionService as the
				// downloadUrl extra.
				Intent update_service = new Intent();
				update_service.setClass(MainTabActivity.this,
						UpdateVersionService.class);
				update_service.putExtra("downloadUrl", url);
				startService(update_service);
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		// Touches outside the dialog do not dismiss it, so the user has to answer with a button.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}
}
