/*
 * Sends a PUT to the group contacts endpoint with the caller's map, and shows a loading dialog
 * until Volley answers. A JSON reply whose success flag is true goes to changeSuccess. A false
 * flag calls changeFaile first, then shows a toast or a relogin dialog chosen by the numeric code.
 * Transport failures only dismiss the dialog and show a toast. The callback field is read when the
 * reply arrives, so setCallBack still takes effect if it is called after addJsonObjectRequest.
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
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改成员信息 HTTP
 */
public class ModifyContactsVolleyHttp {

	private static final String URL = "http://server.example:8090/hm/group/contacts";
	
	private static final int METHOD = Method.PUT;

	private RequestQueue mQueue;

	private Context mContext;

	private OnChangeCallBack mCallBack;

	/**
	 * Receives the outcome of a reply that parsed as JSON; neither method runs on a network error.
	 */
	public interface OnChangeCallBack {
		public void changeSuccess(JSONObject response);
		public void changeFaile();
	}

	public ModifyContactsVolleyHttp(Context context, RequestQueue queue) {
		this.mContext = context;
		this.mQueue = queue;
	}

	public void setCallBack(OnChangeCallBack callBack) {
		this.mCallBack = callBack;
	}

	public void addJsonObjectRequest(Map<String, String> map) {
		// If mQueue is null the request is never sent, and neither listener runs to dismiss this
		// dialog.
		final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
		dialog.show();
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL, map,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if(dialog != null){
								dialog.dismiss();
							}
							// getBoolean throws if success is missing or not a boolean; the catch
							// then only prints the trace, so no callback or toast follows.
							boolean success = response.getBoolean("success");
							if(success){
								if(mCallBack != null){
									mCallBack.changeSuccess(response);
								}
							}else{
								if(mCallBack != null){
									mCallBack.changeFaile();
								}
								// optInt yields 0 for a missing code, which matches no branch, so
								// only changeFaile runs.
								int code = response.optInt("code");
								if(23211 == code){
									ToastUtil.showToast(mContext, R.string.faile, 3000);
								}else if(23212 == code){
									ToastUtil.showToast(mContext, R.string.no_manager, 3000);
								}else if(2205 == code){
									// Inside this branch the name dialog means the new
									// ReloginDialog, which shadows the loading dialog already
									// dismissed above.
									ReloginDialog dialog = new ReloginDialog(mContext);
									ReloginDialog.Builder reloginBuilder = dialog.new Builder(mContext);
									dialog = reloginBuilder.setTitle(R.string.relogin_token_fail).create();
									dialog.show();
								}else if(2204 == code){
									ReloginDialog dialog = new ReloginDialog(mContext);
									ReloginDialog.Builder reloginBuilder = dialog.new Builder(mContext);
									dialog = reloginBuilder.setTitle(R.string.relogin_other_login).create();
									dialog.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(dialog != null){
							dialog.dismiss();
						}
						// Every Volley error, including timeouts and HTTP error statuses, ends
						// here without reaching the callback, so changeFaile is not called.
						ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		if(mQueue != null){
			mQueue.add(request);
		}
	}
}
