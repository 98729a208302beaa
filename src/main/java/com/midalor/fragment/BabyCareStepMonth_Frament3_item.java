/*
 * Shows one month of step totals for the last saved device as an arc. On resume it sums each day's
 * stored steps from the local database and draws a new arc with that total and the largest single
 * day. It then requests the month from the server, and the reply overwrites the arc's score and
 * history. The page number picks the month as an offset from page 99.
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
import com.midalor.view.MonthArc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyCareStepMonth_Frament3_item extends Fragment {
	private int pageNum;
	private RequestQueue mRequestQueue;
	private FragmentActivity mActivity;
	private MonthArc monthArc;
	private BabayStepsDBDao babaystepsdbdao;
	private SharedPreferences sp;
	private RelativeLayout chart_relativelayout_month_item;

	/**
	 * pageNum survives fragment recreation through onSaveInstanceState and onCreate.
	 */
	public BabyCareStepMonth_Frament3_item(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Fragment recreation uses this constructor, which leaves pageNum at 0 until onCreate
	 * restores it from the saved state.
	 */
	public BabyCareStepMonth_Frament3_item() {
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
		View intflat = inflater.inflate(R.layout.fragment_baby_step_month_item,
				container, false);
		this.chart_relativelayout_month_item = (RelativeLayout) intflat
				.findViewById(R.id.chart_relativelayout_month_item);

		return intflat;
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
		/*
		 * 得到这个月每一天的日期
		 */
		String firstdayofmonth = AndroidUtil.getFirstDay(pageNum - 99);
		Date firstday = AndroidUtil.toDate(firstdayofmonth);
		int countdaysofmonth = AndroidUtil.howMuchDayInMonth(firstdayofmonth);
		List<String> date = new ArrayList<String>();
		// Builds one date string for each day of the month, counting from its first day.
		for (int i = 0; i < countdaysofmonth; i++) {
			date.add(AndroidUtil.toString(AndroidUtil.getDateAfter(firstday, i)));
		}
		List<Step> steplist = new ArrayList<Step>();
		String lastdeviceid = sp.getString("last_device_id", "");
		// With no device id saved yet, the default "" leaves nothing to fetch.
		if (lastdeviceid.isEmpty()) {
			return;
		}
		int deviceId = Integer.parseInt(lastdeviceid);
		for (int i = 0; i < countdaysofmonth; i++) {
			// Each day is looked up by its date plus a midnight time string; a day with no record
			// yields null.
			Step steps = babaystepsdbdao.getDaySteps(date.get(i) + " 00:00:00",
					deviceId);
			steplist.add(steps);
		}

		int history = 0;
		int sum = 0;
		// history ends as the largest daily count and sum as the month total, with null days
		// counted as 0; for example, days of 3000, none and 5000 give a sum of 8000 and a history
		// of 5000.
		for (int i = 0; i < countdaysofmonth; i++) {
			int temp = 0;
			if (steplist.get(i) != null) {
				temp = steplist.get(i).steps;
			}
			if (history < temp) {

				history = temp;
			}
			sum += temp;
		}

		int n = pageNum - 99;
		Date date1 = AndroidUtil.toDate(AndroidUtil.getCurrentDate());
		String month = AndroidUtil.getnextmonth(date1, n);
		if (this.monthArc != null) {
			// The old arc is removed so a resumed page does not stack a second arc on top of it.
			this.chart_relativelayout_month_item.removeView(this.monthArc);
		}
		if (history != 0) {
			this.monthArc = new MonthArc(mActivity, sum, history);
			this.chart_relativelayout_month_item.addView(monthArc);
		} else {
			this.monthArc = new MonthArc(mActivity, 0, 0);
			this.chart_relativelayout_month_item.addView(monthArc);
		}

		getMonthSteps(deviceId + "", month);

	}

	/**
	 * The reply is summed the same way as the local data, max into history and total into sum, and
	 * written into whichever arc the field holds when the callback runs.
	 */
	private void getMonthSteps(String deviceId, String month) {
		Map<String, String> params = new HashMap<>();
		params.put("deviceId", deviceId);
		params.put("month", month);
		String url = "http://steps.example:8090/hm/device/steps/month";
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
								// entries add nothing.
								int step = data.optInt("steps");
								if (history < data.optInt("steps")) {

									history = data.optInt("steps");
								}
								sum += step;
							}
							monthArc.setScore(sum);
							monthArc.setHistory(history);

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

				});

		getbabystepsdayvolleyhttp.addJsonObjectRequest(url, params);

	}

}
