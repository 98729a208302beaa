/*
 * Fetches the device list with a GET and inspects the reply itself. A true success flag sends the
 * whole JSON to the callback, two failure codes open a re-login dialog, and parse or network
 * failures show toasts. A loading dialog can cover the wait, and whichever listener fires
 * dismisses it.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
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
 * 获得设备列表类
 */
public class DeviceListVolleyHttp {

	private static final int  METHOD = Request.Method.GET;

	private DeviceListCallBack mCallBack;
	private Context mContext;
	private RequestQueue mQueue;
	/**
	 * Fixed at construction. When false, the loading dialog is still created for each request but
	 * never shown, and dismissing it is harmless.
	 */
	private boolean mShowDialog;

	public DeviceListVolleyHttp(Context context, RequestQueue queue, boolean showDialog){
		mContext = context;
		mQueue = queue;
		mShowDialog = showDialog;
	}

	public void setCallback(DeviceListCallBack callBack){
		mCallBack = callBack;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params){
		// A new dialog is created on each call, so overlapping requests each own and dismiss their
		// own dialog.
		final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
		if(mShowDialog){
			dialog.show();
		}
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(
				METHOD, url, params,new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						if(dialog != null){
							dialog.dismiss();
						}
				        try {
							 // getBoolean throws when "success" is absent or not a boolean. That
							 // lands in the catch and shows the failure toast instead of reaching
							 // the callback.
							 boolean success = response.getBoolean("success");
							 if(success){
								 if(mCallBack != null ){
									 mCallBack.getDevicesCallback(response);
								 }
							 }else{
								// optInt gives 0 for a missing code, so a failure reply without
								// one matches neither branch and shows nothing. For example,
								// {"success":false,"code":2204} shows the dialog titled
								// relogin_other_login.
								int code = response.optInt("code");
								if ( 2205 == code) {
									ReloginDialog reloginDialog = new ReloginDialog(mContext);
									ReloginDialog dialogLogin = reloginDialog.new Builder(mContext)
											.setTitle(R.string.relogin_token_fail)
											.create();
									dialogLogin.show();
								}else if(2204 == code){
									ReloginDialog reloginDialog = new ReloginDialog(mContext);
									ReloginDialog dialogLogin = reloginDialog.new Builder(mContext)
											.setTitle(R.string.relogin_other_login)
											.create();
									dialogLogin.show();
								}
							 }
					    }  catch (Exception e) {
					    	e.printStackTrace();
					    	// Also reached when getDevicesCallback itself throws, so a faulty
					    	// callback looks like a bad reply to the user.
					    	ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
	            }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						 if(dialog != null){
								dialog.dismiss();
						 }
						 ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		 if (mQueue != null) {
			 mQueue.add(jsonObjectRequest);
		 }
	}

	public interface DeviceListCallBack{
		public void getDevicesCallback(JSONObject response);
	}
}
