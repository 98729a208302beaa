/*
 * Posts a contact-list entry to a fixed URL while a loading dialog is shown. A successful reply is
 * handed whole to the registered callback. A failed reply is mapped by its "code" to a toast or a
 * relogin dialog, and a network error shows the network failure toast.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 添加通讯录
 */
public class AddContactsVolleyHttp {
	private Context mContext;
	private AddContactsCallBack mCallBack;
	private RequestQueue mQueue;
	private static final int METHOD = Method.POST;
	private static final String URL = "http://api.vendor.example:8090/hm/user/cwatch/contactList";
	
	public interface AddContactsCallBack {
		public void addSuccess(JSONObject response);
	}
	
	public AddContactsVolleyHttp(Context context, RequestQueue queue) {
		mContext = context;
		mQueue = queue;
	}
	
	public void setCallBack(AddContactsCallBack callBack){
		mCallBack = callBack;
	}
	
	public void addJsonObjectRequest(Map<String, String> map){
		// Shown before the request is queued and dismissed in both the response listener and the
		// error listener.
		final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
		dialog.show();
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL, map, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if(dialog != null){
					dialog.dismiss();
				}
				try {
					// optBoolean gives false when "success" is absent, so such a reply takes the
					// failure branch.
					boolean success = response.optBoolean("success");
					if(success){
						if(mCallBack != null){
							mCallBack.addSuccess(response);
						}
					} else {
						int errorCode = response.optInt("code");
						// Codes not listed here show nothing, including 0, which optInt returns
						// when "code" is absent.
						if (23221 == errorCode) {
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						} else if (23222 == errorCode) {
							ToastUtil.showToast(mContext, R.string.no_manager, 3000);
						} else if (23223 == errorCode) {
							ToastUtil.showToast(mContext, R.string.constacts_10, 3000);
						} else if (23224 == errorCode) {
							ToastUtil.showToast(mContext, R.string.constacts_exist, 3000);
						} else if(2205 == errorCode){
							// Codes 2205 and 2204 open a relogin dialog built through
							// ReloginDialog's inner Builder, titled relogin_token_fail or
							// relogin_other_login.
							ReloginDialog dialog = new ReloginDialog(mContext);
							ReloginDialog failDialog = dialog.new Builder(mContext).setTitle(R.string.relogin_token_fail).create();
							failDialog.show();
						} else if(2204 == errorCode){
							ReloginDialog dialog = new ReloginDialog(mContext);
							ReloginDialog outDialog = dialog.new Builder(mContext).setTitle(R.string.relogin_other_login).create();
							outDialog.show();
						}
					}
				} catch (Exception e) {
					// Any exception thrown by the callback or by the dialogs ends in the generic
					// failure toast.
					e.printStackTrace();
					ToastUtil.showToast(mContext, R.string.faile, 3000);
				}
			}
		}, new  Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(dialog != null){
					dialog.dismiss();
				}
				ToastUtil.showToast(mContext, R.string.network_faile, 3000);
			}
		});
		
		// Without a queue the request is never sent.
		if(mQueue != null){
			mQueue.add(jsonRequest);
		}
	}
}
