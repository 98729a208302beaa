/*
 * Shows a week-by-week step chart. A horizontal strip of 100 week cells sits above a ViewPager
 * with 100 matching pages, and an indicator image under the strip follows the pager. Clicking a
 * cell selects its page. A page change slides the indicator and scrolls the strip, then a delayed
 * task fetches that week's steps from the server, stores them in the local database and redraws
 * the line chart from that database. Cells and pages share indexes: 99 is the current week and
 * index i is i - 99 weeks from it.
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
import com.midalor.modle.Step;
import com.midalor.sqlite.dao.BabayStepsDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.view.zhexian.WeekLineView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyCareStepweek_Frament2 extends Fragment implements
        View.OnClickListener {
    private FragmentActivity mActivity;
    private WeekLineView lineView;
    private ViewPager babystep_viewpager_week;
    // 定义一个ArrayList来存放Fragment
    private List<Fragment> views;
    private Fragment view1;
    private BabayStepsDBDao babaystepsdbdao;
    private SharedPreferences sp;
    /**
     * Stored device id, read once in onCreateView and sent with every server request;
     * initBrokenline rereads the preference instead of using this field.
     */
    private String deviceId;
    private View view;
    private int currentFragmentIndex;//偏移时使用，用于记录当前第几个Fragment
    private int beginPosition; // 用来记录动画开始的位置
    private int endPosition; // 用来记录动画结束的位置
    private boolean isEnd; // 用来判断动画是否到达目的地
    private int mScreenWidth;
    /**
     * Width in pixels of one week cell and of the indicator image: a fifth of the screen width, so
     * five cells fit across the screen.
     */
    private int item_width;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private ImageView mImageView;
    private RequestQueue mRequestQueue;
    /**
     * Smaller of the width and height scale factors against a 720 x 1280 reference; it sets the
     * height of each week cell.
     */
    private float RATIO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_baby_step_week, container,
                false);
        mActivity = getActivity();
        // The host must be BabyCareStepActivity; any other host throws ClassCastException here.
        mRequestQueue = ((BabyCareStepActivity) getActivity()).getQueen();
        sp = mActivity.getSharedPreferences("preferences_key",
                Context.MODE_PRIVATE);
        deviceId = sp.getString("last_device_id", "");
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view_week);
        lineView = (WeekLineView) view.findViewById(R.id.week_line_view);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content_week);
        mImageView = (ImageView) view.findViewById(R.id.img1_week);
        // Rounded to the nearest pixel: on a 1080-pixel-wide screen, 1080 / 5.0 + 0.5 = 216.5,
        // which truncates to 216.
        item_width = (int)((mScreenWidth /5.0) + 0.5f);
        mImageView.getLayoutParams().width = item_width;
        babaystepsdbdao = BabayStepsDBDao.getInstants(mActivity);
        // initBrokenline needs sp, babaystepsdbdao and lineView, all set above. Page 99 draws the
        // current week from local data before any server reply arrives.
        initNav();
        initViewPager();
        initBrokenline(99);
        return view;
    }

    /**
     * Builds 100 clickable week cells, oldest first. Cell i covers the week that starts (i - 99) *
     * 7 days from this week's first day, so cell 99 is this week and cell 98 is last week.
     */
    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void initNav() {

        // 获取当前日期做标准
        String today = AndroidUtil.getCurrentDate();
        Date Today = AndroidUtil.toDate(today);
        Date fristday = AndroidUtil.getFirstDayOfWeek(Today);// 取第一个参考日期
        Date lastday = AndroidUtil.getLastDayOfWeek(Today);// 取第二个参考日期

        for (int i = 0; i < 100; i++) {

            RelativeLayout layout = new RelativeLayout(mActivity);
            layout.setBackground(getResources().getDrawable(R.drawable.selector_no_round_corners_in_bg));
            TextView view = new TextView(mActivity);
            view.setTextColor(getResources().getColor(R.color.simin_text_black));
            // Example: i = 97 gives an offset of -14 days, which is the week two weeks before the
            // current one.
            Date start = AndroidUtil.getDateAfter(fristday, (i - 99) * 7);
            Date end = AndroidUtil.getDateAfter(lastday, (i - 99) * 7);
            String Fristday = AndroidUtil.toString(start);
            String Lastday = AndroidUtil.toString(end);

            // The fixed substrings expect the two-digit month at indexes 5-6 and the day at 8-9.
            // The month comes from the week's start, so a week spanning two months carries the
            // first month's name.
            String month = Fristday.substring(5, 7);// 取出中间月份
            String fri = Fristday.substring(8, 10);
            String las = Lastday.substring(8, 10);
            view.setGravity(Gravity.CENTER);
            String CurrentMonth = null;
            month = witchMonth(month);
            String language = AndroidUtil.getLanguage(mActivity);

            // Only cells 98 and 99 get fixed labels. The rest show the month name above the day
            // range, and Chinese adds a day suffix to each day.
            if (i < 98) {
                if (!language.equals("zh")) {
                    CurrentMonth = month + "\n" + fri + "~" + las;
                } else {
                    CurrentMonth = month + "\n" + fri + "日" + "~" + las + "日";
                }
                view.setText(CurrentMonth);
            } else if (i == 98) {
                view.setText(getResources().getString(R.string.last_week));
            } else if (i == 99) {
                view.setText(getResources().getString(R.string.this_week));
            }
            RelativeLayout.LayoutParams mRelativeLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mRelativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, mRelativeLayout);
            int screenWidth = AndroidUtil.getScreenWidth(mActivity);
            int screenHight = AndroidUtil.getScreenHeight(mActivity);
            // Example: a 1080 x 1920 screen gives 1.5 for both factors, so each cell is 127 pixels
            // tall (1.5 * 85 = 127.5, truncated).
            float neewScale_width = screenWidth / 720.0f;
            float neewScale_height = screenHight / 1280.0f;
            RATIO = Math.min(neewScale_width, neewScale_height);
            mLinearLayout.addView(layout, item_width, (int)(RATIO * 85));
            layout.setOnClickListener(this);
            // The tag is the cell's index, and onClick reads it back as the pager page to select.
            layout.setTag(i);
        }
        // Posted so the scroll runs after layout has given the scroll view a range.
        // HorizontalScrollView clamps the target, so the strip ends at its right edge with this
        // week's cell in view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(item_width*99, 0);
            }
        },500);

    }

    /**
     * Maps a two-digit month string to the localized month name. Any other input returns null,
     * which the caller's string concatenation prints as the text null.
     */
    private String witchMonth(String month) {

        switch (month) {
            case "01":
                return getResources().getString(R.string.january);
            case "02":
                return getResources().getString(R.string.february);
            case "03":
                return getResources().getString(R.string.march);
            case "04":
                return getResources().getString(R.string.april);
            case "05":
                return getResources().getString(R.string.may);
            case "06":
                return getResources().getString(R.string.june);
            case "07":
                return getResources().getString(R.string.july);
            case "08":
                return getResources().getString(R.string.august);
            case "09":
                return getResources().getString(R.string.september);
            case "10":
                return getResources().getString(R.string.october);
            case "11":
                return getResources().getString(R.string.november);
            case "12":
                return getResources().getString(R.string.december);
        }
        return null;
    }

    /**
     * Draws the seven daily step counts for page pageNum from the local database and stores their
     * total under STEPS.
     */
    private void initBrokenline(int pageNum) {
        ArrayList<String> strList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // The bottom axis labels are the day numbers 1 to 7 within the week, not dates.
            strList.add(i + 1 + "");
        }
        lineView.setBottomTextList(strList);
        // 获取当前日期做标准
        String today = AndroidUtil.getCurrentDate();
        Date Today = AndroidUtil.toDate(today);

        // Days count back from this week's last day. date6 is that day shifted by (pageNum - 99)
        // weeks and date0 is six days before it, so pageNum 98 covers the last day minus 13
        // through minus 7.
        Date Lastday = AndroidUtil.getLastDayOfWeek(Today);// 取第二个参考日期
        // 当前查看页的七天日期
        String date6 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, (pageNum - 99) * 7 + 0));
        String date5 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, (pageNum - 99) * 7 - 1));
        String date4 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, (pageNum - 99) * 7 - 2));
        String date3 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, (pageNum - 99) * 7 - 3));
        String date2 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, (pageNum - 99) * 7 - 4));
        String date1 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, (pageNum - 99) * 7 - 5));
        String date0 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday, (pageNum - 99) * 7 - 6));

        // A non-numeric stored device id throws NumberFormatException; with none stored yet the
        // week is drawn as zeros.
        String lastDeviceId = sp.getString("last_device_id", "");
        if (lastDeviceId.isEmpty()) {
            ArrayList<Integer> emptyWeek = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                emptyWeek.add(0);
            }
            lineView.setDataList(emptyWeek);
            return;
        }
        // This local int shadows the String deviceId field.
        int deviceId = Integer.parseInt(lastDeviceId);
        // Each day is looked up by its date plus a midnight time suffix. A missing row comes back
        // as null and is drawn as 0.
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
        ArrayList<Integer> lists = new ArrayList<>();
        if (stepofday0 != null) {
            lists.add(stepofday0.steps);

        } else {
            lists.add(0);
        }
        if (stepofday1 != null) {
            lists.add(stepofday1.steps);

        } else {
            lists.add(0);
        }
        if (stepofday2 != null) {
            lists.add(stepofday2.steps);

        } else {
            lists.add(0);
        }
        if (stepofday3 != null) {
            lists.add(stepofday3.steps);

        } else {
            lists.add(0);
        }
        if (stepofday4 != null) {
            lists.add(stepofday4.steps);

        } else {
            lists.add(0);
        }
        if (stepofday5 != null) {
            lists.add(stepofday5.steps);

        } else {
            lists.add(0);
        }
        if (stepofday6 != null) {
            lists.add(stepofday6.steps);

        } else {
            lists.add(0);
        }

        // The total covers all seven slots, and missing days add 0.
        int steps = 0;
        for (int i = 0; i < lists.size(); i++) {
            steps = steps + lists.get(i);
        }
        // commit writes synchronously on the calling thread, and the total is stored as text.
        sp.edit().putString("STEPS", steps + "").commit();

        lineView.setDataList(lists);
    }

    /**
     * Finds the pager, requests the past week's steps, then builds 100 page fragments whose index
     * matches the week cell with the same number.
     */
    private void initViewPager() {
        babystep_viewpager_week = (ViewPager) view
                .findViewById(R.id.babystep_viewpager_week);

        String startdate = AndroidUtil.toString(AndroidUtil.getDateAfter(AndroidUtil.toDate(AndroidUtil.getCurrentDate()), 0));
        String enddate = AndroidUtil.toString(AndroidUtil.getDateAfter(AndroidUtil.toDate(AndroidUtil.getCurrentDate()), -7));
        // startdate is today and enddate is seven days earlier. They are passed swapped, so the
        // server's startDay is the earlier date.
        getWeekSteps(deviceId, enddate, startdate);
        // views must be filled before ViewPagerAdapter is constructed, because the adapter takes
        // this reference in its field initializer.
        views = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            view1 = new BabyCareStepWeek_Frament2_item(i);
            views.add(view1);
        }
        babystep_viewpager_week
                .setAdapter(new ViewPagerAdapter(getChildFragmentManager()));

        // This listener keeps the indicator and the strip in step with the pager, and it starts
        // each week's data load.
        babystep_viewpager_week.setOnPageChangeListener(new PageChangeLisener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits for the first pre-draw so the pager and strip are laid out, then jumps to page 99
        // and scrolls the strip to its end. If page 99 isn't already current, this fires
        // onPageSelected and so loads this week. The listener removes itself, so it runs once per
        // resume, and returning true lets that draw go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                babystep_viewpager_week.setCurrentItem(99);
                mHorizontalScrollView.smoothScrollTo(item_width*99, 0);
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Fetches per-day steps for the range, writes each entry into the local database and redraws
     * the week shown from it.
     */
    private void getWeekSteps(String deviceId, String startDay, String endDay) {
        Map<String, String> params = new HashMap<>();
        // The dates go to the server as given; callers pass the earlier date as startDay.
        params.put("deviceId", deviceId);
        params.put("startDay", startDay);
        params.put("endDay", endDay);
        String url = "http://steps.example:8090/hm/device/steps/week";
        GetBabyStepsDayVolleyHttp getbabystepsdayvolleyhttp = new GetBabyStepsDayVolleyHttp(
                getActivity(), mRequestQueue);
        getbabystepsdayvolleyhttp
                .setCallback(new GetBabyStepsDayVolleyHttp.SongListCallBack() {
                    @Override
                    public void getSongCallback(JSONObject response) {
                        try {
                            JSONArray array = response.getJSONArray("data");
                            Step stepofweek;
                            JSONObject data;
                            ArrayList<Integer> lists = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                data = array.getJSONObject(i);
                                stepofweek = new Step();
                                stepofweek.setStepsDate(data
                                        .optString("stepsDate"));
                                // optInt falls back to 0 for a missing or non-numeric field, so
                                // such an entry is stored with 0 steps and device 0.
                                stepofweek.setSteps(data.optInt("steps"));
                                stepofweek.setDeviceId(data.optInt("deviceId"));
                                lists.add(data.optInt("steps"));
                                // Each entry is written before the redraw below, which reads
                                // values back from the database rather than from this response.
                                babaystepsdbdao.updateDaySteps(stepofweek);
                            }
                            // Redraws for the page that is current when the reply arrives, which
                            // may not be the week that was requested.
                            initBrokenline(babystep_viewpager_week.getCurrentItem());
                        } catch (JSONException e) {
                            // On a malformed reply, entries parsed before the failure stay stored,
                            // but the chart is not redrawn.
                            e.printStackTrace();
                        }
                    }
                });
        getbabystepsdayvolleyhttp.addJsonObjectRequest(url, params);
    }

    // 定义一个适配器
    @SuppressWarnings("deprecation")
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Shares the outer list by reference, taken when the adapter is built.
         */
        private List<Fragment> views = BabyCareStepweek_Frament2.this.views;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {

            // Returns the prebuilt fragment for this index instead of creating a new one.
            return views.get(arg0);
        }

        @Override
        public int getCount() {

            return views.size();
        }

        @Override
        public void destroyItem(android.view.ViewGroup view, int position,
                                Object object) {
            super.destroyItem(view, position, object);
        }

    }

    // 事件监听
    @Override
    public void onClick(View v) {
        // The tag set in initNav is the week index, so clicking cell i shows page i. The resulting
        // onPageSelected moves the indicator and loads that week's data.
        int i = (Integer) v.getTag();
        babystep_viewpager_week.setCurrentItem(i);
    }

    // 切换视图控制对应的指示线移动
    class PageChangeLisener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 1 is dragging and state 2 is settling. While dragging, isEnd is false, so
            // onPageScrolled moves the indicator with the finger; once settling starts, it stops
            // following.
            if (arg0 == 1) {
                // 正在滑动
                isEnd = false;
            } else if (arg0 == 2) {
                // 滑动结束
                isEnd = true;
                beginPosition = currentFragmentIndex * item_width;

                // If the pager settles back onto the page it started from, no onPageSelected
                // follows. So the indicator is snapped back here from where dragging left it, and
                // the 1 ms duration with fillAfter makes this a near-instant jump.
                if (babystep_viewpager_week.getCurrentItem() == currentFragmentIndex) {
                    mImageView.clearAnimation();
                    Animation animation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    mImageView.startAnimation(animation);
                    mHorizontalScrollView.invalidate();
                    endPosition = currentFragmentIndex * item_width;
                }

            }
        }

        @Override
        /**
         * 在手指滑动的时候，left表示左边视图，right表示右边视图，
         * positionOffset表示 前视图滑动的幅度
         * positionOffsetPixels表示滑动的像素
         */
        public void onPageScrolled(int left, float positionOffset,
                                   int positionOffsetPixels) {
            // left is the page on the left of the visible pair, and comparing it with
            // currentFragmentIndex gives the drag direction.
            if (!isEnd) {// 判断是否滑动完成

                // 向右滚动
                if (currentFragmentIndex == left) {
                    // Dragging toward the next page: with item_width 216, index 5 and offset 0.25,
                    // endPosition = 1080 + 54 = 1134.
                    endPosition = item_width * currentFragmentIndex
                            + (int) (item_width * positionOffset);
                }

                // 向左滚动
                if (currentFragmentIndex == left + 1) {
                    // Dragging toward the previous page: left = 4 and offset 0.75 give 1080 -
                    // (int)(216 * 0.25) = 1026.
                    endPosition = item_width * currentFragmentIndex
                            - (int) (item_width * (1 - positionOffset));
                }

                Animation mAnimation = new TranslateAnimation(beginPosition,
                        endPosition, 0, 0);
                mAnimation.setFillAfter(true);
                // Zero duration with fillAfter moves the indicator at once and keeps it there
                // until the next animation.
                mAnimation.setDuration(0);
                mImageView.startAnimation(mAnimation);
                mHorizontalScrollView.invalidate();
                // 将此时的位置赋值给beginPostion
                beginPosition = endPosition;
            }
        }

        // 页面切换之后移动指示图片并滚动顶部导航栏
        @Override
        public void onPageSelected(int position) {

            // Starts from where dragging left the indicator and ends at the selected cell.
            // beginPosition and currentFragmentIndex are reset so later drags measure from the new
            // page.
            Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
            beginPosition = item_width * position;
            currentFragmentIndex = position;
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(0);
                mImageView.startAnimation(animation);
                // Puts the cell before the selected one at the left edge so a neighbour stays
                // visible. For page 0, the target of -item_width is clamped to 0.
                mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
            }
        // 获取当前Fragment的数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取当前日期做标准
                String today = AndroidUtil.getCurrentDate();
                // Runs 80 ms after selection and reads getCurrentItem at that moment, so during
                // quick page changes each run loads whichever page is current then.
                Date Today = AndroidUtil.toDate(today);

                Date Lastday = AndroidUtil.getLastDayOfWeek(Today);// 取第二个参考日期
                // 当前查看页的起止日
                String date6 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
                        (babystep_viewpager_week.getCurrentItem() - 99) * 7 + 0));
                // date0 and date6 bound the same seven days that initBrokenline draws for this
                // page.
                String date0 = AndroidUtil.toString(AndroidUtil.getDateAfter(Lastday,
                        (babystep_viewpager_week.getCurrentItem() - 99) * 7 - 6));
                // Fetches from the server, and the reply redraws the chart once stored. The range
                // is also saved as date0~date6 under STEP_DATE.
                getWeekSteps(deviceId, date0, date6);
                // 将时间保存到配置文件中
                sp.edit().putString("STEP_DATE", date0 + "~" + date6).commit();
                // Draws at once from whatever the database already holds, before the server reply
                // arrives.
                initBrokenline(babystep_viewpager_week.getCurrentItem());
            }
        }, 80);
    }
}
}
