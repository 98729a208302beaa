/*
 * Lists the users currently online for a device, twenty per page, in an XListView with
 * pull-to-refresh and load-more. currentPager holds the last page requested, or -1 once a page
 * came back with fewer than twenty entries, which turns load-more into a no more toast.
 * getOnlienDevice builds the page URL, strips the entry for this fragment's own deviceID, and
 * either replaces the list for page 1 or appends to it. isRefresh is true while a request is
 * pending so a refresh cannot start on top of it, and refreshes are also limited to one per five
 * seconds. The Volley queue is created on attach and stopped on destroy.
 */
package com.midalor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.midalor.R;
import com.midalor.adapter.LiaoBaCurrentOnlineListAdapter;
import com.midalor.http.LiaoBaOnlineListVolleyHttp;
import com.midalor.modle.LiaoBaOnlineInfos;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.refreshlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiaobaOnlineFragment extends Fragment {

    /**
     * The same list object the adapter displays; every update mutates it in place.
     */
    private List<LiaoBaOnlineInfos.OnLineUserInfo> userInfos;

    protected static final String TAG = "LiaobaOnlineFragment";

    private Activity activity;

    private RequestQueue mRequestQueue;

    private LiaoBaCurrentOnlineListAdapter mAdapter;

    private XListView onlineListView;

    /**
     * Page cursor: values of 1 and up are page numbers, and -1 means the last page has already
     * been loaded.
     */
    private int currentPager = 1;

    private boolean isRefresh = false;

    /**
     * Time in milliseconds of the last accepted refresh, used for the five-second limit; the
     * starting 0 lets the first refresh through.
     */
    private long refreshTime = 0;

    private String deviceID;

    /**
     * The initial list counts as page 1, so fewer than twenty entries marks the end with -1. Only
     * the first entry whose deviceId, as text, equals deviceId is removed, and it is removed from
     * the caller's own list. deviceId must not be null when userInfos is non-null, since equals is
     * called on it.
     */
    public LiaobaOnlineFragment (List<LiaoBaOnlineInfos.OnLineUserInfo> userInfos,String deviceId){
        deviceID = deviceId;
        if (userInfos != null) {
            if(userInfos.size()<20){
                currentPager = -1;
            } else {
                currentPager = 1;
            }
            for(int i = 0; i < userInfos.size(); i++) {
                LiaoBaOnlineInfos.OnLineUserInfo onLineUserInfo = userInfos.get(i);
                if (deviceID.equals(String.valueOf(onLineUserInfo.deviceId))) {
                    userInfos.remove(onLineUserInfo);
                    break;
                }
            }
            this.userInfos = userInfos;
        } else {
            // A null list becomes an empty one so the adapter and later addAll calls have a list
            // to work on; currentPager stays at 1.
            this.userInfos = new ArrayList<LiaoBaOnlineInfos.OnLineUserInfo>();
        }
    }

    /**
     * Fragment recreation uses this constructor; onCreate then restores the device, the list and
     * the next page from the saved state.
     */
    public LiaobaOnlineFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            deviceID = savedInstanceState.getString("deviceID");
            userInfos = (List<LiaoBaOnlineInfos.OnLineUserInfo>) savedInstanceState.getSerializable("userInfos");
            // getInt returns 0 when the key is absent, but onSaveInstanceState always writes it.
            currentPager = savedInstanceState.getInt("currentPager");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceID", deviceID);
        outState.putSerializable("userInfos", (Serializable) userInfos);
        outState.putInt("currentPager", currentPager);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A queue is created only when none exists; after onDestroy stops and clears it, a later
        // attach builds a new one.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onlineListView = new XListView(getActivity());
        onlineListView.setPullLoadEnable(true);
        onlineListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if(!isRefresh) {
                    long tempTime = System.currentTimeMillis();
                    // Example: a refresh 3000 ms after the previous accepted one is rejected with
                    // a toast, while one 5000 ms or more later goes through.
                    if (tempTime - refreshTime < 5000) {
                        ToastUtil.showToast(activity, R.string.rate_too_high, 5000);
                        onlineListView.stopRefresh();
                        return;
                    }
                    onlineListView.setRefreshTime("");
                    refreshTime = tempTime;
                    // A refresh resets the cursor to page 1, which clears a -1 end marker so
                    // load-more works again until a short page returns.
                    currentPager = 1;
                    getOnlienDevice(currentPager);
                } else {
                    onlineListView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if(currentPager == -1){
                    ToastUtil.showToast(activity,R.string.no_more,5000);
                    onlineListView.stopLoadMore();
                } else {
                    // The cursor moves forward before the request is made, and onError moves it
                    // back if the request fails.
                    currentPager++;
                    getOnlienDevice(currentPager);
                }
            }
        });
        mAdapter = new LiaoBaCurrentOnlineListAdapter(getActivity(),userInfos);
        onlineListView.setAdapter(mAdapter);
        onlineListView.setDivider(null);
        return onlineListView;
    }

    public void getOnlienDevice(int pageNum){
        LiaoBaOnlineListVolleyHttp liaoBaOnlineListHttp = new LiaoBaOnlineListVolleyHttp(activity,mRequestQueue,false);
        // The page number and the fixed page size of 20 are path segments of the request URL.
        String url = "http://device.example:8090/hm/device/online/" + deviceID + "/" + pageNum +"/20";
        Map<String,String> params = new HashMap<>();
        liaoBaOnlineListHttp.setCallBack(new LiaoBaOnlineListVolleyHttp.LiaoBaOnlineListCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                LiaoBaOnlineInfos fromJson = gson.fromJson(response.toString(), LiaoBaOnlineInfos.class);
                if (fromJson != null && fromJson.data != null) {
                    if (pageNum == 1) {
                        List<LiaoBaOnlineInfos.OnLineUserInfo> data = fromJson.data;
                        // This check runs before the own device is removed, so a page of 20 that
                        // contains it still counts as full.
                        if(data.size() < 20) {
                            currentPager = -1;
                        }
                        for(int i = 0; i < data.size(); i++) {
                            LiaoBaOnlineInfos.OnLineUserInfo onLineUserInfo = data.get(i);
                            if (deviceID.equals(String.valueOf(onLineUserInfo.deviceId))) {
                                data.remove(onLineUserInfo);
                                break;
                            }
                        }
                        LogUtil.i(TAG,"size:" + data.size());
                        LogUtil.i(TAG,"response:" + response.toString());

                        userInfos.clear();
                        // fromJson.data is the same list as data, so the removal above is already
                        // applied.
                        userInfos.addAll(fromJson.data);
                        onlineListView.stopRefresh();
                    } else {
                        List<LiaoBaOnlineInfos.OnLineUserInfo> data = fromJson.data;
                        // Size is taken before the own device is removed: 20 entries that include
                        // it still count as a full page and leave the cursor unchanged, while 19
                        // entries set it to -1.
                        int size = data.size();
                        // 去掉自己的设备后再加入列表
                        for(int i = 0; i < data.size(); i++) {
                            LiaoBaOnlineInfos.OnLineUserInfo onLineUserInfo = data.get(i);
                            if (deviceID.equals(String.valueOf(onLineUserInfo.deviceId))) {
                                data.remove(onLineUserInfo);
                                break;
                            }
                        }
                        if(size == 20) {
                            userInfos.addAll(data);
                        } else {
                            currentPager = -1;
                            userInfos.addAll(data);
                        }
                        onlineListView.stopLoadMore();
                    }
                } else {
                    onlineListView.stopRefresh();
                    onlineListView.stopLoadMore();
                }
                mAdapter.notifyDataSetChanged();
                isRefresh = false;
            }

            @Override
            public void onError() {
                // Rolls back a failed load-more: if page 3 fails while currentPager is still 3, it
                // goes back to 2, so the next load-more asks for page 3 again. A failed page 1
                // leaves the cursor alone.
                if (pageNum != 1 && currentPager == pageNum) {
                    currentPager--;
                }
                onlineListView.stopLoadMore();
                onlineListView.stopRefresh();
                isRefresh = false;
            }
        });
        // isRefresh is set after the request is queued, and both callbacks reset it to false.
        liaoBaOnlineListHttp.addJsonObjectRequest(url,params);
        isRefresh = true;
    }
}
