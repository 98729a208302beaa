/*
 * Requests the member list of a family with GET and passes a successful JSON reply to
 * MyFamilyMemberListCallBack. When the success flag is false, the reply is checked against two
 * codes that each open a ReloginDialog. Any exception while parsing, or thrown inside the
 * callback, becomes a faile toast. The context and queue are fixed at construction, but the
 * callback can be replaced at any time because it is read when the reply arrives.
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

public class GetMyFamilyMembersListVolleyHttp {
	/** 接口的请求方式。get */
	private static final int METHOD = Request.Method.GET;

	private Context mContext;
	private RequestQueue mQueue;
	private MyFamilyMemberListCallBack mCallBack;

	/**
	 * The queue may be null, in which case addJsonObjectRequest builds requests but never sends
	 * them.
	 */
	public GetMyFamilyMembersListVolleyHttp(Context context, RequestQueue mQueue) {
		this.mContext = context;
		this.mQueue = mQueue;
	}

	public void setCallback(MyFamilyMemberListCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * get方式添加请求
	 * 
	 * @param url
	 *            网络连接地址
	 * @param getParams
	 *            get参数列表
	 */
	public void addJsonObjectRequest(String url, Map<String, String> getParams) {
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, getParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						boolean success;
						try {
							success = response.getBoolean("success");
							if (success) {// 正常返回数据
								if (null != mCallBack) {
									mCallBack.getMyfamilyMemberCallback(response);
								}
							} else {
								int item = response.optInt("code");
								if (2205 == item) {
									ReloginDialog mDialog = new ReloginDialog(mContext);
									// A new dialog object is created and shown for each matching
									// reply.
									ReloginDialog.Builder builder = mDialog.new Builder(mContext).setTitle(R.string.relogin_token_fail);
									ReloginDialog dialog = builder.create();
									dialog.show();
								} else if (2204 == item) {
									ReloginDialog mDialog = new ReloginDialog(mContext);
									ReloginDialog.Builder builder = mDialog.new Builder(mContext).setTitle(R.string.relogin_other_login);
									ReloginDialog dialog = builder.create();
									dialog.show();
								}
							}
						} catch (Exception e) {
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only show a toast; the callback interface has no error
						// method, so the receiver gets nothing.
						ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		if (mQueue != null) {
			mQueue.add(jsonRequest);
		}
	}

	/**
	 * 返回家庭成员列表
	 * 
	 *
	 */
	public interface MyFamilyMemberListCallBack {
		public void getMyfamilyMemberCallback(JSONObject response);
	}
}
