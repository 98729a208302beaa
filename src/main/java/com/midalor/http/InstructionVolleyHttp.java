/*
 * Sends a device instruction with a caller-chosen HTTP method and skips a repeat of the same
 * instruction. The last instruction is kept in SharedPreferences under tempInstruction and cleared
 * by a delayed Handler task, so the check covers every instance that opens the same preferences
 * file. Replies call responseCallback first, then successCallback or faileCallbakc; two failure
 * codes are shown as toasts instead.
 */
package com.midalor.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class InstructionVolleyHttp {
	/** 是否显示加载框 */
	private boolean mShowDialog = false;
	
	private Context mContext;
	private RequestQueue mQueue;
	private InstructionCallback mCallback;
	private SharedPreferences sp;
	
	public InstructionVolleyHttp(Context context, RequestQueue requestQueue, boolean showDialog) {
		this.mContext = context;
		this.mQueue = requestQueue;
		this.mShowDialog = showDialog;
		sp = mContext.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
	}

	/**
	 * 设置指令请求的回调
	 */
	public void setCallback(InstructionCallback callback) {
		this.mCallback = callback;
	}
	
	/**
	 * 添加指令请求，3秒内重复的指令不再发送
	 * @param method 请求的方式 get post 
	 * @param url 网络连接地址
	 * @param getParams 参数列表
	 */
	public void addJsonObjectRequest(int method, String url, Map<String, String> getParams)  {
		String temp = sp.getString("tempInstruction","");
		// getParams must not be null. For example, sending the stored instruction again within
		// 3000 ms stops here with the Operating_frequency toast and no request; a different value
		// overwrites the stored one and proceeds.
		if(temp.equals(getParams.get("instruction"))){
			ToastUtil.showToast(mContext, R.string.Operating_frequency, 3000);
			return;
		}else{
			// commit writes synchronously, so the next call on this thread sees the new value at
			// once.
			sp.edit().putString("tempInstruction",getParams.get("instruction")).commit();
		}
		// new Handler() needs a Looper on the calling thread. The reset clears the stored value
		// only if it is still this instruction, so a newer instruction keeps its own 3 seconds.
		final String sentInstruction = getParams.get("instruction");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (sentInstruction != null && sentInstruction.equals(sp.getString("tempInstruction",""))) {
					sp.edit().putString("tempInstruction","").commit();
				}
			}
		}, 3000);
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(method, url, getParams, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// 收到响应后通知界面
				if (null != mCallback) {
					// responseCallback runs for every delivered reply before success is checked,
					// so the caller is told a reply came whatever its outcome.
					mCallback.responseCallback();
				}

				boolean success;
				try {
					success = response.optBoolean("success");
					// 判断操作是否成功
					if (success) {
						if (null != mCallback) {
							mCallback.successCallback();
						}
					} else {
						int item = response.optInt("code");
						if (31111 == item) {//设备离线
							ToastUtil.showToast(mContext, R.string.device_outline, 3000);
						} else if (31113 == item) {//设备布防无法发送命令
							ToastUtil.showToast(mContext, R.string.dieable_cannot_send_instruction, 3000);
						}else if (null != mCallback) {
							// Codes 31111 and 31113 are handled by toasts and never reach the
							// callback. Any other code, including 0 when code is missing, is
							// passed to faileCallbakc.
							mCallback.faileCallbakc(item);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(mContext, R.string.network_faile, 3000);
			}
		});
		
		if (mQueue != null) {
			mQueue.add(jsonRequest);
		}
	}
	
	public interface InstructionCallback {
		public void responseCallback();
		public void successCallback();
		public void faileCallbakc(int item);
	}
}
