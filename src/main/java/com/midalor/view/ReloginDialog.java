/*
 * Builds a dialog that a touch outside will not close; when the user confirms, it logs the user
 * out. The logout sends a request on the app's shared Volley queue, clears the stored login
 * preferences, exits the app through MyApplication and starts StartActivity. Builder is an inner
 * class, so it needs an existing ReloginDialog instance. Its click handler uses that enclosing
 * instance's preferences and queue, while create() returns a separate new dialog.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.midalor.R;
import com.midalor.activity.StartActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.LogoutVolleyHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * 重新登录dialog
 *
 */
public class ReloginDialog extends Dialog {
	private SharedPreferences sp;
	private RequestQueue mRequestQueue;

	public ReloginDialog(Context activity) {
		super(activity);
		init(activity);
	}

	public ReloginDialog(Context activity, int theme) {
		super(activity, theme);
		init(activity);
	}

	private void init(Context activity) {
		sp = activity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		// All instances share the app's Volley queue, and the logout request is sent on it.
		mRequestQueue = MyApplication.getRequestQueue();
	}

	/**
	 * The setters return the builder itself, so calls can be chained before create().
	 */
	public class Builder {
		private Context mActivity;
		private String title;
		private View.OnClickListener mOnClickListener;

		public Builder(Context activity) {
			mActivity = activity;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int resId) {
			this.title = mActivity.getResources().getString(resId);
			return this;
		}

		public Builder setSureListen(View.OnClickListener listener) {
			mOnClickListener = listener;
			return this;
		}

		public ReloginDialog create() {
			final ReloginDialog dialog = new ReloginDialog(mActivity, R.style.custom_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_relogin_layout);
			Window window = dialog.getWindow();
			window.getAttributes();
			// The title view is filled when title is non-empty and hidden with GONE otherwise.
			TextView tv_title = null;
			// dialog title
			if (!TextUtils.isEmpty(title)) {
				tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_relogin_title);
				tv_title.setText(title);
			} else {
				dialog.findViewById(R.id.tv_dialog_relogin_title).setVisibility(View.GONE);
			}

			dialog.findViewById(R.id.tv_relogin_sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					
					// 退出登陆
					String userid = sp.getString("userid", "");
					// userid is read before the preferences are cleared below. In the other order,
					// the logout request would go out without the user id.
					String LOGOUT_URL = "http://server.example:8090/hm/user/outLogin/" + userid;
					Map<String, String> dataMap = new HashMap<String, String>();
					LogoutVolleyHttp mLogoutVolleyHttp = new LogoutVolleyHttp(mActivity, mRequestQueue);
					mLogoutVolleyHttp.addJsonObjectRequest(LOGOUT_URL, dataMap); // 给服务端发送退出登陆

					// 清除首选项
					sp.edit().putBoolean("logining", false).commit();
					sp.edit().putString("account_name", null).commit();
					sp.edit().putString("userid", null).commit();
					sp.edit().putString("last_device_id", null).commit();
					sp.edit().putString("device_sim", null).commit();
					sp.edit().putString("UserInfo.device_info_id", null).commit();
					sp.edit().putString("userinfo_phone", null).commit();
					sp.edit().putString("token", null).commit();

					// 退出界面
					MyApplication.getApp().exit();
					// StartActivity is launched with the builder's context after MyApplication's
					// exit() has run.
					Intent mIntent = new Intent();
					mIntent.setClass(mActivity, StartActivity.class);
					mActivity.startActivity(mIntent);
				}
			});

			return dialog;
		}

	}
}
