/*
 * Shows one week of step totals for the last saved device as an arc. On resume it works out seven
 * consecutive dates, asks the server for that range, reads each day's stored steps from the local
 * database, and draws a new arc with the week total and the largest single day. When the server
 * reply arrives it overwrites that arc's score and history. The page number picks the week as an
 * offset from page 99.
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
import com.midalor.modle.Step;
import com.midalor.sqlite.dao.BabayStepsDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.view.WeekArc;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyCareStepWeek_Frament2_item extends Fragment {
	private RequestQueue mRequestQueue;
	private RelativeLayout chart_relativelayout_week_item;
	private FragmentActivity mActivity;
	private WeekArc weekArc;
	private int pageNum;
	private BabayStepsDBDao babaystepsdbdao;
	private SharedPreferences sp;

	/**
	 * pageNum survives fragment recreation through onSaveInstanceState and onCreate.
	 */
	public BabyCareStepWeek_Frament2_item(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Fragment recreation uses this constructor, which leaves pageNum at 0 until onCreate
	 * restores it from the saved state.
	 */
	public BabyCareStepWeek_Frament2_item() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			pageNum = savedInstanceState.getInt("pageNum", pageNum);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageNum", pageNum);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflat = inflater.inflate(R.layout.fragment_baby_step_week_item,
				container, false);
		chart_relativelayout_week_item = (RelativeLayout) inflat
				.findViewById(R.id.chart_relativelayout_week_item);

		return inflat;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Assumes the host is BabyCareStepActivity and shares its request queue; any other host
		// throws ClassCastException here.
		mRequestQueue = ((BabyCareStepActivity) getActivity()).getQueen();
		sp = mActivity.getSharedPreferences("preferences_key",
				Context.MODE_PRIVATE);
		babaystepsdbdao = BabayStepsDBDao.getInstants(mActivity);

	}

	@Override
	public void onResume() {
		super.onResume();

		String today = AndroidUtil.getCurrentDate();// 今天的日期
		Date Today = AndroidUtil.toDate(today);// 转换为Date类型
		// The week is anchored on the last day of the week that contains today.
		Date Lastday = AndroidUtil.getLastDayOfWeek(Today);
		/*
		 * 求出这一周的日期
		 */
		String date6 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, 0
				+ (pageNum - 99) * 7));
		String date5 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
				(pageNum - 99) * 7 - 1));
		String date4 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
				(pageNum - 99) * 7 - 2));
		String date3 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
				(pageNum - 99) * 7 - 3));
		String date2 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
				(pageNum - 99) * 7 - 4));
		String date1 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
				(pageNum - 99) * 7 - 5));
		String date0 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
				(pageNum - 99) * 7 - 6));
		String lastdeviceid = sp.getString("last_device_id", "");

		// With no device id saved yet, the default "" leaves nothing to fetch.
		if (lastdeviceid.isEmpty()) {
			return;
		}
		int deviceId = Integer.parseInt(lastdeviceid);

		// The request goes out before the local arc exists; its callback writes to whatever arc
		// the weekArc field holds when it runs.
		getWeekSteps(deviceId + "", date0, date6);
		// Each day is looked up by its date plus a midnight time string; a day with no record
		// yields null.
		Step stepofday0 = babaystepsdbdao.getDaySteps(date0 + " 00:00:00",
				deviceId);
		Step stepofday1 = babaystepsdbdao.getDaySteps(date1 + " 00:00:00",
				deviceId);
		Step stepofday2 = babaystepsdbdao.getDaySteps(date2 + " 00:00:00",
				deviceId);
		Step stepofday3 = babaystepsdbdao.getDaySteps(date3 + " 00:00:00",
				deviceId);
		Step stepofday4 = babaystepsdbdao.getDaySteps(date4 + " 00:00:00",
				deviceId);
		Step stepofday5 = babaystepsdbdao.getDaySteps(date5 + " 00:00:00",
				deviceId);
		Step stepofday6 = babaystepsdbdao.getDaySteps(date6 + " 00:00:00",
				deviceId);

		int[] temp = new int[7];
		// A day with no stored record counts as 0 steps.
		temp[0] = stepofday0 == null ? 0 : stepofday0.steps;
		temp[1] = stepofday1 == null ? 0 : stepofday1.steps;
		temp[2] = stepofday2 == null ? 0 : stepofday2.steps;
		temp[3] = stepofday3 == null ? 0 : stepofday3.steps;
		temp[4] = stepofday4 == null ? 0 : stepofday4.steps;
		temp[5] = stepofday5 == null ? 0 : stepofday5.steps;
		temp[6] = stepofday6 == null ? 0 : stepofday6.steps;

		int history = 0;
		int sum = 0;

		// history ends as the largest daily count and sum as the week total; for example, 2000, 0
		// and 4000 on three days with 0 on the rest give a sum of 6000 and a history of 4000.
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] > history) {
				history = temp[i];
			}
			sum += temp[i];
		}

		// A resumed page replaces its arc instead of stacking a second one over it.
		if (this.weekArc != null) {
			this.chart_relativelayout_week_item.removeView(this.weekArc);
		}
		if (history != 0) {
			this.weekArc = new WeekArc(mActivity, sum, history);
			this.chart_relativelayout_week_item.addView(weekArc);
		} else {
			this.weekArc = new WeekArc(mActivity, sum, history);
			this.chart_relativelayout_week_item.addView(weekArc);
		}
	}

	/**
	 * Sends the device and the first and last dates of the week; the reply's data entries are
	 * summed and their maximum taken the same way as the local values.
	 */
	private void getWeekSteps(String deviceId, String startDay, String endDay) {
		Map<String, String> params = new HashMap<>();
		params.put("deviceId", deviceId);
		params.put("startDay", startDay);
		params.put("endDay", endDay);
		String url = "http://steps.example:8090/hm/device/steps/week";
		GetBabyStepsDayVolleyHttp getbabystepsdayvolleyhttp = new GetBabyStepsDayVolleyHttp(
				getActivity(), mRequestQueue);
		getbabystepsdayvolleyhttp
				.setCallback(new GetBabyStepsDayVolleyHttp.SongListCallBack() {
					public void getSongCallback(JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("data");
							int sum = 0;
							int history = 0;
							for (int i = 0; i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								// optInt gives 0 when an entry has no usable steps value, so such
								// entries add nothing to either figure.
								if (history < data.optInt("steps")) {
									history = data.optInt("steps");
								}
								sum += data.optInt("steps");
							}
							weekArc.setScore(sum);
							weekArc.setHistory(history);
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

				});

		getbabystepsdayvolleyhttp.addJsonObjectRequest(url, params);

	}

}
