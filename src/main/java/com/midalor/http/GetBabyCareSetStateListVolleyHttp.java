/*
 * Fetches the baby-care state settings list with a GET and sorts the reply. A true success flag
 * passes the whole JSON to the callback, and two failure codes open a re-login dialog. Malformed
 * replies and network errors show a toast. The toasts and dialogs all use the Context given at
 * construction.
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
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取宝宝看护状态设置信息列表
 *
 */
public class GetBabyCareSetStateListVolleyHttp {

	private static final int  METHOD = Request.Method.GET;

	private BabyCareSetStateCallBack mCallBack;
	private Context mContext;
	private RequestQueue mQueue;

	public GetBabyCareSetStateListVolleyHttp(Context context, RequestQueue queue){
		mContext = context;
		mQueue = queue;
	}

	public void setCallback(BabyCareSetStateCallBack callBack){
		mCallBack = callBack;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params){
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(
				METHOD, url, params,new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
				        try {
							 // getBoolean throws when "success" is missing or not a boolean. The
							 // catch then shows the generic failure toast, so the callback never
							 // sees such a reply.
							 boolean success = response.getBoolean("success");
							 if(success){
								 if(mCallBack != null ){
									 mCallBack.getBabyCareSetStateCallback(response);
								 }
							 }else{
								// A missing code reads as 0 and matches neither check, so the user
								// gets no feedback. For example, {"success":false} does nothing
								// visible.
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
					    	// Also catches exceptions thrown by the callback itself, which then
					    	// show up as the same failure toast with no log.
					    	ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
	            }, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						 // Any Volley error, whatever its cause, shows the same network failure
						 // toast, and the callback is not told.
						 ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		 if (mQueue != null) {
			 mQueue.add(jsonObjectRequest);
		 }
	}

	public interface BabyCareSetStateCallBack{
		public void getBabyCareSetStateCallback(JSONObject response);
	}
}
