/*
 * Posts a request for one day's step details and routes the reply. A success passes the full JSON
 * to a SongListCallBack, and two failure codes bring up a re-login dialog. Parse problems and
 * network errors show toasts through the stored Context. The callback must be set before the reply
 * arrives, or a successful result is dropped.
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
 * 获取宝宝某天的步数明细
 *
 */
public class GetBabyStepsDayVolleyHttp {

	private static final int  METHOD = Request.Method.POST;

	/**
	 * Only getSongCallback is called on it, and only for replies whose success flag is true.
	 */
	private SongListCallBack mCallBack;
	private Context mContext;
	private RequestQueue mQueue;

	public GetBabyStepsDayVolleyHttp(Context context, RequestQueue queue){
		mContext = context;
		mQueue = queue;
	}

	public void setCallback(SongListCallBack callBack){
		mCallBack = callBack;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params){
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(
				METHOD, url, params,new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
				        try {
							 // Throws when "success" is absent, so such replies go to the catch
							 // and its failure toast rather than to the callback.
							 boolean success = response.getBoolean("success");
							 if(success){
								 if(mCallBack != null ){
									 mCallBack.getSongCallback(response);
								 }
							 }else{
								// Codes 2205 and 2204 each open a re-login dialog with its own
								// title. Any other code, including the 0 read for a missing one,
								// is ignored.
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
					    	// The exception is discarded without logging, so a callback that
					    	// throws looks like a bad reply to the user.
					    	ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
	            }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						 ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		 if (mQueue != null) {
			 mQueue.add(jsonObjectRequest);
		 }
	}

	public interface SongListCallBack{
		public void getSongCallback(JSONObject response);
	}
}
