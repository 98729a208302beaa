/*
 * Posts registration fields from the map to the register endpoint and logs each reply and error.
 * Only a true success flag reaches regiestSuccess. Every other reply ends in a toast chosen by its
 * code, so the caller's callback hears nothing on failure. No loading dialog is involved, and the
 * callback may be set any time before the reply arrives.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 注册 HTTP
 */
public class RegiestVolleyHttp {

	private static final String TAG = "RegiestVolleyHttp";
	
	private static final String URL = "http://server.example:8090/hm/user/register";
	
	private static final int METHOD = Method.POST;

	private RegiestCallBack mCallBack;

	private RequestQueue mQueue;

	private Context mContext;

	public RegiestVolleyHttp(Context context, RequestQueue queue) {
		this.mContext = context;
		this.mQueue = queue;
	}

	public void setCallBack(RegiestCallBack callBack) {
		this.mCallBack = callBack;
	}

	public void addJsonObjectRequest(Map<String, String> map) {
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL, map,
				new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "response = " + response);
				try {
					boolean success = response.getBoolean("success");
					if(success){
						if(mCallBack != null){
							mCallBack.regiestSuccess(response);
						}
					}else{
						// A missing code gives 0, which falls to the final else and the generic
						// failure toast; 2211 shows that same toast explicitly.
						int code = response.optInt("code");
						if(2211 == code){
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						}else if(2213 == code){
							ToastUtil.showToast(mContext, R.string.code_inviable, 3000);
						}else if(2212 == code){
							ToastUtil.showToast(mContext, R.string.account_regiested, 3000);
						}else{
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
				} catch (Exception e) {
					// Reached when success is absent or not a boolean, or when the callback
					// throws; unlike the other failure paths, no toast is shown.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, "error = " + error);
				// Covers timeouts and HTTP error statuses as well as lost connections; all get the
				// same network toast.
				ToastUtil.showToast(mContext, R.string.network_faile, 3000);
			}
		});
		if(mQueue != null){
			mQueue.add(request);
		}
	}
	
	/**
	 * Only success is reported; failure reaches the user by toast alone.
	 */
	public interface RegiestCallBack{
		public void regiestSuccess(JSONObject object);
	}
}
