/*
 * Posts logout parameters to a caller-supplied URL, then notifies the listener and disconnects the
 * NotificationService whatever the outcome. The success listener and the error listener run the
 * same two steps in the same order. The app is therefore treated as logged out even when the
 * request fails.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import java.util.Map;

import org.androidpn.client.NotificationService;
import org.json.JSONObject;

public class LogoutVolleyHttp {
    private static final int METHOD = Method.POST;
    private Context mContext;
    private RequestQueue mQueue;

    public LogoutVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }

    public void addJsonObjectRequest(String url,Map<String, String> params) {
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil
                .createJsonObjectRequest(METHOD, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The listener is called before the service is disconnected.
                                if (listen != null) {
                                    listen.onSucc();
                                }
                                // The null check covers the case where no service instance is
                                // available; then only the listener step happens.
                                NotificationService service = NotificationService.getNotificationService();
                                if(service != null){
                                    service.disconnect();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // onSucc also runs on network failure, so a listener cannot tell a
                                // failed logout request from a successful one.
                                if (listen != null) {
                                    listen.onSucc();
                                }
                                NotificationService service = NotificationService.getNotificationService();
                                if(service != null){
                                    service.disconnect();
                                }
                            }
                        });
        if (mQueue != null) {
            mQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Package-private and optional; it must be set through setListen before the reply or error is
     * delivered.
     */
    LogoutVolleyHttpListener listen;

    public void setListen(LogoutVolleyHttpListener listen) {
        this.listen = listen;
    }

    public interface LogoutVolleyHttpListener {
        public void onSucc();
    }
}
