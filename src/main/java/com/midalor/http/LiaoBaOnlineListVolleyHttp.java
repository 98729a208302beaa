/*
 * Issues a GET to a caller-supplied URL, optionally behind a loading dialog, and reports the JSON
 * reply to a callback as success or error based on its success flag. A custom retry policy
 * lengthens the timeout. Network errors close the dialog, notify onError and then show a
 * network-failure toast.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;

import java.util.Map;

import org.json.JSONObject;

public class LiaoBaOnlineListVolleyHttp {
 private static final String TAG = "LiaoBaListHttp";
 private static final int METHOD = Method.GET;
 /**
  * Decides only whether the dialog is shown; a dialog is created and dismissed on every request
  * either way.
  */
 private boolean showDialog ;

 private Context mContext;
 private RequestQueue mQueue;

 public LiaoBaOnlineListVolleyHttp(Context context, RequestQueue queue,boolean showDialog) {
  this.mContext = context;
  this.mQueue = queue;
  this.showDialog = showDialog;
 }

 public void addJsonObjectRequest(String url,Map<String, String> params) {
  final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
  if (showDialog) {
   dialog.show();
  }
  JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil
    .createJsonObjectRequest(METHOD, url, params,
      new Response.Listener<JSONObject>() {
       @Override
       public void onResponse(JSONObject response) {
        if (dialog != null) {
         dialog.dismiss();
        }
        try {
         // A missing or non-boolean success field counts as false and is routed to onError.
         boolean success = response.optBoolean("success");
         if (success) {
          if (mCallBack != null) {
           mCallBack.onSuccess(response);
          }
         } else if (mCallBack != null) {
          mCallBack.onError();
         }
        } catch (Exception e) {
         // Exceptions from the callbacks are only printed here; no toast or onError follows.
         e.printStackTrace();
        }

       }
      }, new Response.ErrorListener() {

       @Override
       public void onErrorResponse(VolleyError error) {
        if (dialog != null) {
         dialog.dismiss();
        }
        if (mCallBack != null) {
         mCallBack.onError();
        }
        ToastUtil.showToast(mContext, R.string.network_faile, 3000);
       }
      });
  if (mQueue != null) {
   // 20000 ms first timeout, one retry, backoff multiplier 1.0; Volley grows the timeout by
   // timeout times multiplier per retry, so the retry waits 20000 + 20000 = 40000 ms.
   RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
   jsonObjectRequest.setRetryPolicy(retryPolicy);
   mQueue.add(jsonObjectRequest);
  }
 }

 private LiaoBaOnlineListCallBack mCallBack;

 public void setCallBack(LiaoBaOnlineListCallBack callBack) {
  this.mCallBack = callBack;
 }

 public interface LiaoBaOnlineListCallBack {
  public void onSuccess(JSONObject result);

  public void onError();
 }
}
