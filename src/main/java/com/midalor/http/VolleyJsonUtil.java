/*
 * Creates Volley requests that carry the app's auth token, version, language and client-type
 * headers, and builds a loading dialog. createJsonObjectRequest wraps the caller's listeners, so
 * replies with code 2204 or 2205 go to ReloadActivity instead of the caller. Static fields shared
 * by all callers of that method suppress repeats of the same URL and body. createJsonArrayRequest
 * skips both steps and hands the listeners straight to MyjsonPostRequest. MyJSONObjectListen is a
 * separate listener that reacts to failure codes with dialogs or toasts.
 */
package com.midalor.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.activity.lang.ReloadActivity;
import com.midalor.application.MyApplication;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds Volley JSON requests with the app's common headers and a 5000 ms timeout. Object requests
 * also go through a duplicate filter (same URL and body).
 */
public class VolleyJsonUtil {
    private static final String TAG = "VolleyJsonUtil";
    /**
     * Shared by every caller, and only the latest real URL with its body and its send time are
     * kept. Requests alternating between two of them are therefore never filtered.
     */
    private static String preUrl = "";
    /**
     * Send time in milliseconds of the request keyed by preUrl; 0 means nothing is recorded, which
     * lets the next request through whatever its key.
     */
    private static long preConn = 0;

    public static JsonRequest createJsonObjectRequest(int method, final String url, Map<String, String> params,
            final Response.Listener<JSONObject> listen, Response.ErrorListener errorListener) {
        JSONObject jsonObject = new JSONObject(params);
        JsonRequest<JSONObject> jsonObjectRequest;
        // Worked case: a request sent at 10000 ms records preConn = 10000. The same URL and body
        // at 11500 ms (1500 ms later) is filtered, while at 13000 ms the difference reaches 3000,
        // so it goes out and becomes the new record.
        long currentTimeMillis = System.currentTimeMillis();
        // The same URL with the same body requested again within 3 seconds gets a dummy request
        // without listeners (another body, such as the next page or another instruction, goes out)
        if (!(preConn == 0 || currentTimeMillis - preConn >= 3000 || !(url + jsonObject).equals(preUrl))) {
            // The replacement carries no listeners, so neither the caller's success listener nor
            // its error listener ever runs for a filtered call.
            jsonObjectRequest = new JsonObjectRequest("http://www.baidu.com", jsonObject, null, null);
        } else {
            preConn = currentTimeMillis;
            preUrl = url + jsonObject;
            // A final copy of the key lets the error listener check later whether this request is
            // still the one recorded, since preUrl may have moved on by then.
            final String sentKey = preUrl;
            jsonObjectRequest = new JsonObjectRequest(method, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.i("VolleyJsonUtil", "url:" + url + "  response" + response.toString());
                    // optInt gives 0 for a missing or non-numeric code, which takes the normal
                    // path. Code 23113 only adds a toast: errorMsg stays empty, so the caller's
                    // listener still gets the reply.
                    int code = response.optInt("code");
                    String errorMsg = "";
                    if (2205 == code) {
                        errorMsg = HeremiCommonConstants.context.getResources().getString(R.string.relogin_token_fail);
                    } else if (2204 == code) {
                        errorMsg = HeremiCommonConstants.context.getResources().getString(R.string.relogin_other_login);
                    } else if (code == 23113) {
                        ToastUtil.showToast(HeremiCommonConstants.context, R.string.old_password_error, 3000);
                    }
                    // Only an empty errorMsg reaches the caller; with a null listener the reply is
                    // simply dropped.
                    if (TextUtils.isEmpty(errorMsg)) {
                        if (listen != null) {
                            listen.onResponse(response);
                            return;
                        }
                        return;
                    }
                    // For codes 2205 and 2204 the caller's listener is skipped and ReloadActivity
                    // is started with the message as the "msg" extra; CLEAR_TOP removes activities
                    // above an existing ReloadActivity in its task.
                    Intent intent = new Intent();
                    // NEW_TASK is needed to start an activity from a context that need not be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(HeremiCommonConstants.context, ReloadActivity.class);
                    intent.putExtra("msg", errorMsg);
                    HeremiCommonConstants.context.startActivity(intent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed send does not hold back an immediate retry of the same request
                    if (sentKey.equals(preUrl)) {
                        preConn = 0;
                    }
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    // The token is read at send time, when Volley asks for headers, so a token
                    // saved after the request was built is still sent; an empty stored value
                    // leaves out the authorization header.
                    String token = MyApplication.getContext().getSharedPreferences("preferences_key", Context.MODE_PRIVATE).getString("token", "");
                    LogUtil.d(TAG, "token present: " + !TextUtils.isEmpty(token));
                    if (!TextUtils.isEmpty(token)) {
                        headers.put("authorization", token);
                    }
                    String vername = AndroidUtil.getVersion(MyApplication.getContext());
                    headers.put("version", vername);
                    String country = AndroidUtil.getCountry(MyApplication.getContext());
                    String language = AndroidUtil.getLanguage(MyApplication.getContext());
                    // Worked mapping: en gives zh_EN, zh with country HK or TW gives zh_TC, any
                    // other zh gives zh_CN, and every other language sends no language header at
                    // all.
                    if (language.equals("en")) {
                        headers.put("language", "zh_EN");
                    } else if (language.equals("zh")) {
                        if (country.equals("HK") || country.equals("TW")) {
                            headers.put("language", "zh_TC");
                        } else {
                            headers.put("language", "zh_CN");
                        }
                    }
                    headers.put("clientType", "android");
                    return headers;
                }

            };
            // 5000 ms initial timeout with Volley's default retry count; the backoff multiplier of
            // 1.0 keeps each retry at 5000 ms instead of growing it.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        }
        return jsonObjectRequest;
    }

    /**
     * Unlike the object variant, this request is not deduplicated and its listeners are passed
     * unwrapped, so codes 2204 and 2205 reach the caller. The language header is always set, from
     * AndroidUtil.isZh alone.
     */
    public static JsonRequest createJsonArrayRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONArray> listen, Response.ErrorListener errorListener) {
        LogUtil.d(TAG, "url = " + url);
        JSONObject jsonObject = new JSONObject(params);
        JsonRequest<JSONArray> jsonObjectRequest = new MyjsonPostRequest(method, url, jsonObject, listen, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                String token = MyApplication.getContext().getSharedPreferences("preferences_key", Context.MODE_PRIVATE).getString("token", "");
                LogUtil.d("token", "token present: " + !TextUtils.isEmpty(token));
                if (!TextUtils.isEmpty(token)) {
                    headers.put("authorization", token);
                }
                String vername = AndroidUtil.getVersion(MyApplication.getContext());
                headers.put("version", vername);
                if (AndroidUtil.isZh(MyApplication.getContext())) {
                    headers.put("language", "zh_CN");
                } else {
                    headers.put("language", "zh_EN");
                }
                headers.put("clientType", "android");
                return headers;
            }

        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        return jsonObjectRequest;
    }

    /**
     * Builds but does not show the dialog: the caller calls show() and must dismiss it, since
     * setCancelable(false) stops the back key from closing it. The animation is started on the
     * image before the dialog is displayed.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);
        Dialog progressDialog = new Dialog(context, R.style.loading_dialog);
        progressDialog.setCancelable(false);
        // Only the view with id dialog_view becomes the content, filled to the dialog's full size.
        progressDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return progressDialog;
    }

    /**
     * Non-static inner class, so creating one requires a VolleyJsonUtil instance. It acts only
     * when "success" is false or absent, since optBoolean returns false for a missing key;
     * successful replies are ignored entirely.
     */
    public class MyJSONObjectListen implements Response.Listener<JSONObject> {
        private Context mContext;

        public MyJSONObjectListen(Context context) {
            mContext = context;
        }

        @Override
        public void onResponse(JSONObject response) {
            boolean successs = response.optBoolean("success");
            if (!successs) {
                int code = response.optInt("code");
                // 2205 and 2204 open a ReloginDialog with different titles, 23113 shows a 3000 ms
                // toast, and any other failure code does nothing.
                if (2205 == code) {
                    if (mContext != null) {
                        ReloginDialog reloginDialog = new ReloginDialog(mContext);
                        ReloginDialog.Builder builder = reloginDialog.new Builder(mContext);
                        ReloginDialog dialog = builder.setTitle(R.string.relogin_token_fail).create();
                        dialog.show();
                    }
                } else if (2204 == code) {
                    ReloginDialog reloginDialog = new ReloginDialog(mContext);
                    ReloginDialog.Builder builder = reloginDialog.new Builder(mContext);
                    ReloginDialog dialog = builder.setTitle(R.string.relogin_other_login).create();
                    dialog.show();
                } else if (code == 23113) {
                    ToastUtil.showToast(mContext, R.string.old_password_error, 3000);
                }
            }
        }

    }
}
