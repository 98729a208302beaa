/*
 * Shows one device's hourly step counts for a chosen day, using a strip of 100 date cells (99 days
 * ago through today), a ViewPager of 100 matching pages and a line chart. Page index and cell
 * index are the same number, and the day is today plus (index − 99). Selecting a page, by swiping
 * or by tapping a cell, moves the indicator image and scrolls the strip. It then saves the date
 * under "STEP_DATE" and, after 80 ms, both requests that day from the server and redraws the chart
 * from the local database. The server response rewrites the chart only if its day is still the
 * most recently requested one, and it is always stored back into the database.
 */
package com.midalor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.midalor.R;
import com.midalor.activity.BabyCareStepActivity;
import com.midalor.http.GetBabyStepsDayVolleyHttp;
import com.midalor.modle.DetailStepforDay;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.view.zhexian.DayLineView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BabyCareStepday_Frament1 extends Fragment implements View.OnClickListener {
	private View view;
	private FragmentActivity mActivity;
	/**
	 * Read from the "last_device_id" preference; it may be empty, which initBrokenline treats as
	 * device 0.
	 */
	private String deviceId;
	private HorizontalScrollView mHorizontalScrollView;
	private DayLineView lineView;
	private LinearLayout mLinearLayout;
	private BabayStepsdetailDBDao babaystepsdbdao;
	/** 时间轴的滚动条 **/
	private ImageView mImageView;
	/** 屏幕的宽度 **/
	private int mScreenWidth;
	/** 每个切换项的宽度 **/
	private int item_width;
	/** Item的开始位置 **/
	private int beginPosition;
	/** Item的结束位置 **/
	private int endPosition;
	/** 缩放比例 **/
	private float RATIO;
	/** 当前显示的Fragment的索引 **/
	private int currentFragmentIndex;
	/** viewPager是否结束移动 **/
	private boolean isEnd;

	private ViewPager babystep_viewpager_day;
	private List<Fragment> views;
	private Fragment view1;
	private SharedPreferences sp;
	private RequestQueue mRequestQueue;
	/**
	 * Day of the latest request sent; getDaySteps compares each response against it to drop
	 * answers that arrive for a day no longer shown.
	 */
	private String mRequestDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_baby_step_day, container, false);
		mActivity = getActivity();
		mRequestQueue = ((BabyCareStepActivity) this.getActivity()).getQueen();
		sp = mActivity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		deviceId = sp.getString("last_device_id", "");

		babaystepsdbdao = BabayStepsdetailDBDao.getInstants(mActivity);
		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view_day);
		lineView = (DayLineView) view.findViewById(R.id.day_line_view);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content_day);
		mImageView = (ImageView) view.findViewById(R.id.img1_day);
		// 获取每个切换项的宽度
		item_width = (int) (mScreenWidth / 5d + 0.5);
		mImageView.getLayoutParams().width = item_width;
		// Runs before the strip and pager exist; the callback only touches lineView, sp and the
		// DAO, which are already set, so the order is safe for today's request.
		getDaySteps(deviceId, AndroidUtil.getCurrentDate());
		initNav();
		initBrokenline(AndroidUtil.getCurrentDate());
		initViewPager();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@SuppressLint("NewApi")
	private void initNav() {
		String today = AndroidUtil.getCurrentDate();
		Date Today = AndroidUtil.toDate(today);
		// Cell i shows the day i − 99 days from today, so i = 0 is 99 days ago and i = 99 is
		// today, matching pager page i.
		for (int i = 0; i < 100; i++) {
			RelativeLayout layout = new RelativeLayout(mActivity);
			layout.setBackground(getResources().getDrawable(R.drawable.selector_no_round_corners_in_bg));
			TextView view = new TextView(mActivity);
			view.setTextColor(getResources().getColor(R.color.simin_text_black));
			Date date = AndroidUtil.getDateAfter(Today, i - 99);// 获得当前日期的前(99-i)天
			String weeksday = AndroidUtil.getWeekOfDate(date);
			String dates = AndroidUtil.toString(date);
			view.setGravity(Gravity.CENTER);

			// The last two cells replace the weekday with the "yesterday" and "today" strings; all
			// cells keep characters 5 through 9 of the formatted date.
			if (i < 98) {
				view.setText(dates.substring(5, 10) + "\n" + weeksday);
			} else if (i == 98) {
				view.setText(dates.substring(5, 10) + "\n"
						+ getResources().getString(R.string.yesterday));
			} else if (i == 99) {
				view.setText(dates.substring(5, 10) + "\n"
						+ getResources().getString(R.string.today));
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);
			float ratioWidth;
			float ratioHeight;
			int screenWidth = AndroidUtil.getScreenWidth(mActivity);
			int screenHeight = AndroidUtil.getScreenHeight(mActivity);
			ratioWidth = screenWidth / 720f;
			ratioHeight = screenHeight / 1280f;
			// Scales the cell height against a 720×1280 reference, using the smaller factor; a
			// 1080×1920 screen gives 1.5 in both directions, so cells are 120 px high.
			RATIO = Math.min(ratioWidth, ratioHeight);
			mLinearLayout.addView(layout,
					item_width, (int) (80 * RATIO));
			layout.setOnClickListener(this);
			// The tag is the cell index that onClick passes to the pager as the page to show.
			layout.setTag(i);
		}

		// Delayed so the strip has children laid out before scrolling; item_width * 99 puts
		// today's cell at the left edge, which HorizontalScrollView clamps to its maximum scroll.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mHorizontalScrollView.scrollTo(item_width * 99, 0);

			}
		}, 500);

	}

	private void initBrokenline(String date) {
		// An empty device id falls back to 0 for the database lookup.
		int deviceid = 0;
		if (!TextUtils.isEmpty(deviceId)) {
			deviceid = Integer.parseInt(deviceId);
		}
		// Looks up the stored record for that day, keyed by date plus midnight time; with no
		// record, the chart shows 24 zeros.
		DetailStepforDay stepofday = babaystepsdbdao.getDayDetailSteps(date
				+ " 00:00:00", deviceid);
		ArrayList<Integer> lists = new ArrayList<Integer>();
		if (stepofday != null) {

			lists.add(stepofday.time0);
			lists.add(stepofday.time1);
			lists.add(stepofday.time2);
			lists.add(stepofday.time3);
			lists.add(stepofday.time4);
			lists.add(stepofday.time5);
			lists.add(stepofday.time6);
			lists.add(stepofday.time7);
			lists.add(stepofday.time8);
			lists.add(stepofday.time9);
			lists.add(stepofday.time10);
			lists.add(stepofday.time11);
			lists.add(stepofday.time12);
			lists.add(stepofday.time13);
			lists.add(stepofday.time14);
			lists.add(stepofday.time15);
			lists.add(stepofday.time16);
			lists.add(stepofday.time17);
			lists.add(stepofday.time18);
			lists.add(stepofday.time19);
			lists.add(stepofday.time20);
			lists.add(stepofday.time21);
			lists.add(stepofday.time22);
			lists.add(stepofday.time23);

		} else {
			for (int i = 0; i < 24; i++) {
				lists.add(0);
			}

		}
		int steps = 0;
		for (int i = 0; i < lists.size(); i++) {
			steps += lists.get(i);
		}
		// The sum of the 24 hourly values becomes the "STEPS" preference, so with no local record
		// it is stored as 0.
		sp.edit().putString("STEPS", steps + "").commit();

		ArrayList<String> strList = new ArrayList<String>();
		// Labels the hours 1 to 24 under the 24 data points.
		for (int i = 0; i < 24; i++) {
			strList.add((i + 1) + "");
		}
		lineView.setBottomTextList(strList);
		lineView.setDataList(lists);

	}

	private void initViewPager() {
		babystep_viewpager_day = (ViewPager) view.findViewById(R.id.babystep_viewpager_day);
		views = new ArrayList<Fragment>();
		// One item fragment per date cell; its constructor gets the same index used for the strip
		// and the date offset.
		for (int i = 0; i < 100; i++) {
			view1 = new BabyCareStepday_Frament1_item(i);
			views.add(view1);
		}
		babystep_viewpager_day.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
		babystep_viewpager_day.setOnPageChangeListener(new PageChangeLisener());
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener removes itself on its first call, so the pager jumps to today's page (99)
		// and the strip scrolls only once per resume, after layout is done; returning true lets
		// that frame draw.
		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						babystep_viewpager_day.setCurrentItem(99);
						mHorizontalScrollView.smoothScrollTo(
								99 * item_width, 0);
						view.getViewTreeObserver().removeOnPreDrawListener(
								this);
						return true;
					}
				});
	}

	/**
	 * Fetches one day from the server. The result goes to the database in every successful case,
	 * but reaches the chart and the "STEPS" preference only while day still equals mRequestDay.
	 */
	private void getDaySteps(String deviceId, final String day) {
		// Set before sending, so a later call for another day makes this request's response skip
		// the chart update.
		mRequestDay = day;
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("day", day);

		String url = "http://steps.example:8090/hm/device/steps/day";
		GetBabyStepsDayVolleyHttp getbabystepsdayvolleyhttp = new GetBabyStepsDayVolleyHttp(
				getActivity(), mRequestQueue);
		getbabystepsdayvolleyhttp
				.setCallback(new GetBabyStepsDayVolleyHttp.SongListCallBack() {
					@Override
					public void getSongCallback(JSONObject response) {

						try {
							boolean success = response.optBoolean("success");
							if (success) {
								DetailStepforDay stepofday = new DetailStepforDay();
								JSONObject item;
								// Only the first element of the "data" array is used.
								item = response.getJSONArray("data")
										.getJSONObject(0);

								stepofday.stepsDate = item
										.optString("stepsDate");
								stepofday.steps = item.optInt("steps");
								stepofday.deviceId = item.optInt("deviceId");
								JSONObject data = item
										.getJSONObject("detailsJson");
								if (data != null) {
									// Each hour is keyed by its time of day; optInt gives 0 for a
									// missing hour.
									stepofday.time0 = data.optInt("0:00:00");
									stepofday.time1 = data.optInt("1:00:00");
									stepofday.time2 = data.optInt("2:00:00");
									stepofday.time3 = data.optInt("3:00:00");
									stepofday.time4 = data.optInt("4:00:00");
									stepofday.time5 = data.optInt("5:00:00");
									stepofday.time6 = data.optInt("6:00:00");
									stepofday.time7 = data.optInt("7:00:00");
									stepofday.time8 = data.optInt("8:00:00");
									stepofday.time9 = data.optInt("9:00:00");
									stepofday.time10 = data.optInt("10:00:00");
									stepofday.time11 = data.optInt("11:00:00");
									stepofday.time12 = data.optInt("12:00:00");
									stepofday.time13 = data.optInt("13:00:00");
									stepofday.time14 = data.optInt("14:00:00");
									stepofday.time15 = data.optInt("15:00:00");
									stepofday.time16 = data.optInt("16:00:00");
									stepofday.time17 = data.optInt("17:00:00");
									stepofday.time18 = data.optInt("18:00:00");
									stepofday.time19 = data.optInt("19:00:00");
									stepofday.time20 = data.optInt("20:00:00");
									stepofday.time21 = data.optInt("21:00:00");
									stepofday.time22 = data.optInt("22:00:00");
									stepofday.time23 = data.optInt("23:00:00");
									ArrayList<Integer> lists = new ArrayList<Integer>();
									if (stepofday != null) {

										lists.add(stepofday.time0);
										lists.add(stepofday.time1);
										lists.add(stepofday.time2);
										lists.add(stepofday.time3);
										lists.add(stepofday.time4);
										lists.add(stepofday.time5);
										lists.add(stepofday.time6);
										lists.add(stepofday.time7);
										lists.add(stepofday.time8);
										lists.add(stepofday.time9);
										lists.add(stepofday.time10);
										lists.add(stepofday.time11);
										lists.add(stepofday.time12);
										lists.add(stepofday.time13);
										lists.add(stepofday.time14);
										lists.add(stepofday.time15);
										lists.add(stepofday.time16);
										lists.add(stepofday.time17);
										lists.add(stepofday.time18);
										lists.add(stepofday.time19);
										lists.add(stepofday.time20);
										lists.add(stepofday.time21);
										lists.add(stepofday.time22);
										lists.add(stepofday.time23);

									} else {
										for (int i = 0; i < 24; i++) {
											lists.add(0);
										}

									}

									if (day.equals(mRequestDay)) {
										lineView.setDataList(lists);
										// Here "STEPS" comes from the server's total field, not
										// from summing the hourly values as initBrokenline does.
										sp.edit().putString("STEPS", stepofday.steps + "").commit();
									}
								}
								babaystepsdbdao.updateDaySteps(stepofday);
							}
						} catch (Exception e) {

						}

					};
				});
		getbabystepsdayvolleyhttp.addJsonObjectRequest(url, params);

	}

	@Override
	public void onClick(View v) {
		// Showing the page fires onPageSelected, which moves the indicator and loads that day.
		babystep_viewpager_day.setCurrentItem((Integer) v.getTag());
	}

	/**
	 * Moves the indicator image under the strip in step with the pager. beginPosition and
	 * endPosition hold its x offsets in pixels, and currentFragmentIndex holds the last selected
	 * page.
	 */
	class PageChangeLisener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// ViewPager reports 1 while the user drags and 2 while the page settles after release.
			if (arg0 == 1) {// 正在滑动
				isEnd = false;
			} else if (arg0 == 2) {// 滑动结束
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// The page did not change, as when a drag snaps back, so the indicator jumps back
				// to the current cell.
				if (babystep_viewpager_day.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Follows the finger only while dragging, not while settling.
			if (isEnd == false) {
				// Dragging toward the next page: with item_width 216, page 5 and offset 0.25, the
				// indicator sits at 1080 + 54 = 1134.
				if (currentFragmentIndex == arg0) {
					endPosition = item_width * currentFragmentIndex + (int) (item_width * arg1);
				}
				// Dragging toward the previous page: arg0 is 4 with offset 0.75, giving 1080 − 54
				// = 1026.
				if (currentFragmentIndex == arg0 + 1) {
					endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - arg1));
				}
				// A zero-length animation with fill-after just places the image at endPosition;
				// beginPosition follows so the next frame starts from there.
				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
			}

		}

		@Override
		public void onPageSelected(final int arg0) {

			Animation animation = new TranslateAnimation(endPosition, item_width * arg0, 0, 0);

			beginPosition = item_width * arg0;

			currentFragmentIndex = arg0;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// Keeps one cell to the left of the selected one in view; for page 0 the negative
				// target is clamped to 0.
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
			}
			
			// Page 97, for example, gives the date two days before today.
			final String date = AndroidUtil.toString(AndroidUtil.getDateAfter(
					AndroidUtil.toDate(AndroidUtil.getCurrentDate()),
					babystep_viewpager_day.getCurrentItem()-99));
			sp.edit().putString("STEP_DATE", date).commit();
			// The load is delayed by 80 ms after selection. getDaySteps runs first so mRequestDay
			// already names this date before any response can arrive.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getDaySteps(deviceId, date);
					initBrokenline(date);
				}
			}, 80);
		}

	}

	class ViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Shares the outer fragment's page list, so the pager always has 100 pages.
		 */
		private List<Fragment> views = BabyCareStepday_Frament1.this.views;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return views.get(arg0);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

}
