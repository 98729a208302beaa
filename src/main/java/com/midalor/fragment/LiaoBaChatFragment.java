/*
 * Shows a device's chat records in a pull-to-refresh XListView whose adapter holds the same list
 * object as the data field. A refresh requests the device's voice record endpoint through
 * LiaobaChatRecoderVolleyHttp; on success the response is parsed with Gson and the list is cleared
 * and refilled in place, so notifyDataSetChanged is enough to update the rows. The list and the
 * device id survive recreation in the saved-state Bundle, and the request queue is then taken from
 * the application.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.midalor.adapter.LiaoBaChatRecodeListAdapter;
import com.midalor.application.MyApplication;
import com.midalor.http.LiaobaChatRecoderVolleyHttp;
import com.midalor.modle.LiaoBaChatRecorder;
import com.midalor.view.refreshlistview.XListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiaoBaChatFragment extends BaseFragment {

    /**
     * Shared with the adapter; it is only assigned before onCreateView and afterwards mutated in
     * place, which keeps the adapter and this field on the same list.
     */
    private List<LiaoBaChatRecorder.ChatRecorder> data;

    private LiaoBaChatRecodeListAdapter mAdapter;

    private XListView mListView;

    private String deviceID;

    private RequestQueue mRequestQueue;

    /**
     * The caller's list is stored as given, not copied, so refreshes also change the list the
     * caller passed.
     */
    public LiaoBaChatFragment(List<LiaoBaChatRecorder.ChatRecorder> data,String deviceID,RequestQueue mRequestQueue){
        this.data = data;
        this.deviceID = deviceID;
        this.mRequestQueue = mRequestQueue;
    }

    /**
     * Fragment recreation uses this constructor; onCreate then restores the records and the
     * device from the saved state, and refreshes through the application's queue.
     */
    public LiaoBaChatFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            data = (List<LiaoBaChatRecorder.ChatRecorder>) savedInstanceState.getSerializable("data");
            deviceID = savedInstanceState.getString("deviceID");
            mRequestQueue = MyApplication.getRequestQueue();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the list implementation to be Serializable, as ArrayList is; any other
        // List type would throw ClassCastException here.
        outState.putSerializable("data", (Serializable) data);
        outState.putString("deviceID", deviceID);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mListView = new XListView(getActivity());
        // Only pull-to-refresh is used, which is why onLoadMore below is empty.
        mListView.setPullLoadEnable(false);
        mAdapter = new LiaoBaChatRecodeListAdapter(getActivity(),data);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mListView.setRefreshTime("");
                getChatRecoder();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mListView.setDivider(null);
        return mListView;
    }

    private void getChatRecoder() {
        LiaobaChatRecoderVolleyHttp chatRecoderVolleyHttp = new LiaobaChatRecoderVolleyHttp(getActivity(),mRequestQueue);
        String url = "http://device.example:8090/hm/device/voice/record/" + deviceID;
        Map<String,String> params = new HashMap<>();
        chatRecoderVolleyHttp.addJsonObjectRequest(url,params);
        chatRecoderVolleyHttp.setCallBack(new LiaobaChatRecoderVolleyHttp.LiaobaChatRecoderCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                LiaoBaChatRecorder fromJson = gson.fromJson(response.toString(), LiaoBaChatRecorder.class);
                // The list is cleared before the null check, so a response without data empties
                // the list instead of keeping the old rows.
                data.clear();
                if (fromJson.data != null) {
                    data.addAll(fromJson.data);
                }
                mAdapter.notifyDataSetChanged();
                mListView.stopRefresh();
            }

            @Override
            public void onError(VolleyError error) {
                // Ends the pull indicator on failure while the old rows stay in place.
                mListView.stopRefresh();
            }
        });
    }
}
