/*
 * Shows one day's step total and busiest-hour count for the saved device as a DayArc chart, one
 * pager page per day. onActivityCreated must run before onResume, because it fills the
 * preferences, request queue and DAO that onResume uses. onResume works out the day from pageNum
 * and sends a network request for it. It then draws the arc at once from the local database row.
 * When the reply arrives, the callback overwrites the score and history of whichever DayArc is
 * current at that moment.
 */
package com.midalor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.midalor.R;
import com.midalor.activity.BabyCareStepActivity;
import com.midalor.http.GetBabyStepsDayVolleyHttp;
import com.midalor.modle.DetailStepforDay;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.view.DayArc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyCareStepday_Frament1_item extends Fragment {

    private DayArc dayArc;
    /**
     * Page index in the day pager; the day used is today shifted by pageNum - 99, so page 99
     * passes 0 and page 98 passes -1.
     */
    private int pageNum;
    private SharedPreferences sp;
    private BabayStepsdetailDBDao babaystepsdetaildbdao;
    private RelativeLayout chart_linearlayout_item;
    private RequestQueue mRequestQueue;
    private FragmentActivity mActivity;

    /**
     * Called with the pager index so that each page knows which day it stands for.
     */
    public BabyCareStepday_Frament1_item(int i) {
        pageNum = i;
    }

    /**
     * Fragment recreation uses this constructor, which leaves pageNum at 0 until onCreate
     * restores it from the saved state.
     */
    public BabyCareStepday_Frament1_item() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current pageNum when the bundle has no "pageNum" key.
            pageNum = savedInstanceState.getInt("pageNum", pageNum);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageNum", pageNum);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_step_day_item, container, false);
        chart_linearlayout_item = (RelativeLayout) view.findViewById(R.id.chart_linearlayout_item);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The queue is shared with the host activity, so this fragment only works inside
        // BabyCareStepActivity; any other host fails the cast.
        mRequestQueue = ((BabyCareStepActivity)getActivity()).getQueen();
        sp = mActivity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
        babaystepsdetaildbdao = BabayStepsdetailDBDao.getInstants(mActivity);
    }

    public void onResume() {
        super.onStart();
        // For example, pageNum 97 asks getDateAfter for an offset of -2 from today's date.
        String day = AndroidUtil.toString(AndroidUtil.getDateAfter(AndroidUtil.toDate(AndroidUtil.getCurrentDate()), pageNum - 99));
        // With no device id saved yet, the default "" leaves nothing to fetch.
        String lastdeviceid = sp.getString("last_device_id", "");
        if (lastdeviceid.isEmpty()) {
            return;
        }
        // A stored id that is not numeric makes parseInt throw here.
        int deviceId = Integer.parseInt(lastdeviceid);
        // The request goes out before the local chart is built; its callback updates dayArc
        // whenever the reply lands.
        getDaySteps(deviceId + "", day);
        DetailStepforDay step = babaystepsdetaildbdao.getDayDetailSteps(
                day + " 00:00:00", deviceId);
        if (step!=null) {
            // Twenty-four hourly buckets; history becomes the largest one, so {0, 120, 40, 0...}
            // gives 120, and all zeros give 0.
            int[] detials = new int[]{step.time0, step.time1, step.time2, step.time3, step.time4, step.time5, step.time6,
                    step.time7, step.time8, step.time9, step.time10, step.time11, step.time12, step.time13, step.time14, step.time15,
                    step.time16, step.time17, step.time18, step.time19, step.time20, step.time21,
                    step.time22, step.time23};
            int history = 0;
            for (int i = 0; i < detials.length; i++) {
                if (detials[i] > history) {
                    history = detials[i];
                }
            }
            int steps = step.steps;
            // Clearing first keeps repeated onResume calls from stacking one arc on top of
            // another.
            if (chart_linearlayout_item.getChildCount() > 0) {
                chart_linearlayout_item.removeAllViews();
            }
            dayArc = new DayArc(mActivity, steps, history);
            chart_linearlayout_item.addView(dayArc);
        } else {
            if (chart_linearlayout_item.getChildCount() > 0) {
                chart_linearlayout_item.removeAllViews();
            }
            // With no local row for the day, an empty arc with score 0 and history 0 is shown.
            dayArc = new DayArc(mActivity, 0, 0);
            chart_linearlayout_item.addView(dayArc);
        }
	}

    /**
     * Posts deviceId and day, then reads only the first element of "data". A false "success" or
     * any parse error resets the arc to zeros; an empty data array, for example, makes
     * getJSONObject(0) throw into the catch.
     */
    private void getDaySteps(String deviceId, String stepsdate) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("day", stepsdate);
        String url = "http://d.babycare.example:8090/hm/device/steps/day";

        GetBabyStepsDayVolleyHttp getbabystepsdayvolleyhttp = new GetBabyStepsDayVolleyHttp(getActivity(), mRequestQueue);
        getbabystepsdayvolleyhttp.setCallback(new GetBabyStepsDayVolleyHttp.SongListCallBack() {
            @Override
            public void getSongCallback(JSONObject response) {
                try {
                    if (response.optBoolean("success")) {
                        JSONArray data = response.getJSONArray("data");
                        JSONObject object = data.getJSONObject(0);
                        int sum = object.optInt("steps");
                        // org.json's getJSONObject throws when the key is missing, so a reply
                        // without detailsJson ends in the catch rather than in the null branch
                        // below.
                        JSONObject json = object.getJSONObject("detailsJson");
                        int history = 0;
                        if (json != null) {
                            // Hour keys have no leading zero ("0:00:00" to "23:00:00"); optInt
                            // yields 0 for any hour the server leaves out.
                            int[] stepdetial = new int[]{json.optInt("0:00:00"), json.optInt("1:00:00"), json.optInt("2:00:00"),
                                    json.optInt("3:00:00"), json.optInt("4:00:00"), json.optInt("5:00:00"),
                                    json.optInt("6:00:00"), json.optInt("7:00:00"), json.optInt("8:00:00"),
                                    json.optInt("9:00:00"), json.optInt("10:00:00"), json.optInt("11:00:00"),
                                    json.optInt("12:00:00"), json.optInt("13:00:00"), json.optInt("14:00:00"),
                                    json.optInt("15:00:00"), json.optInt("16:00:00"), json.optInt("17:00:00"),
                                    json.optInt("18:00:00"), json.optInt("19:00:00"), json.optInt("20:00:00"),
                                    json.optInt("21:00:00"), json.optInt("22:00:00"), json.optInt("23:00:00")
                            };
                            for (int i = 0; i < stepdetial.length; i++) {
                                if (stepdetial[i] > history) {
                                    history = stepdetial[i];
                                }
                            }
                        }
                        dayArc.setScore(sum);
                        dayArc.setHistory(history);

                    } else {
                        dayArc.setScore(0);
                        dayArc.setHistory(0);
                    }
                } catch (Exception e) {
                    dayArc.setScore(0);
                    dayArc.setHistory(0);
                }
            }
        });
        getbabystepsdayvolleyhttp.addJsonObjectRequest(url, params);
    }

}
