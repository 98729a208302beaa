/*
 * Builds the monthly step screen from three linked parts: a strip of 100 month-name tabs, a
 * ViewPager of 100 BabyCareStepMonth_Frament3_item pages, and a MonthLineView line chart. Index i
 * in both the strip and the pager stands for the month at offset i - 99, so index 99 is the
 * current month. A tab click or a swipe selects a page, and PageChangeLisener then moves the
 * indicator image and scrolls the strip. After a short delay it redraws the chart from the local
 * database and also fetches that month from the server. Fetch replies are saved to the database
 * but redraw the chart only if they are for the newest requested month; both paths write the month
 * total to the "STEPS" preference.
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
import com.midalor.util.LogUtil;
import com.midalor.view.zhexian.MonthLineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyCareStepmonth_Frament3 extends Fragment implements
        View.OnClickListener{
    private static final String TAG = "BabyCareStepmonth_Frament3";
    private ViewPager babystep_viewpager_month;
    /**
     * Scale against a 720x1280 reference using the smaller axis: 1080x2400 gives 1.5 and 1.875, so
     * RATIO is 1.5.
     */
    private float RATIO;
    private View view;
    private Fragment view1;
    private List<Fragment> views;
    private ImageView mImageView;
    private LinearLayout mLinearLayout;
    private int mScreenWidth, item_width;
    /**
     * Last selected page; the indicator's slot is currentFragmentIndex * item_width.
     */
    private int currentFragmentIndex;
    /**
     * Set once the pager is settling, so that onPageScrolled stops moving the indicator.
     */
    private boolean isEnd;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Pixel x offsets between which the indicator TranslateAnimation moves; each step starts from
     * where the previous one ended.
     */
    private int beginPosition, endPosition;
    private MonthLineView lineView;
    private SharedPreferences sp;
    private FragmentActivity mActivity;
    private String deviceId;
    private RequestQueue mRequestQueue;
    private BabayStepsDBDao babaystepsdbdao;
    /**
     * Month of the most recent getMonthSteps call, used to drop replies that arrive for an older
     * request.
     */
    private String latestMonth;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        view = View.inflate(getActivity(),R.layout.fragment_baby_step_month, null);
        LogUtil.i(TAG, "BabyCareStepmonth_Frament3");
        mActivity = getActivity();
        int weight = AndroidUtil.getScreenWidth(mActivity);
        int height = AndroidUtil.getScreenHeight(mActivity);
        float xratio = weight / 720.0f;
        float yratio = height / 1280.0f;
        RATIO = Math.min(xratio, yratio);
        sp = mActivity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
        // May be "", and it is then sent to the server unchanged.
        deviceId = sp.getString("last_device_id", "");
        mRequestQueue = ((BabyCareStepActivity) getActivity()).getQueen();
        babaystepsdbdao = BabayStepsDBDao.getInstants(mActivity);
        //按钮滑动栏
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view_month);
        lineView = (MonthLineView)view.findViewById(R.id.month_line_view);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content_month);
        mImageView = (ImageView)view.findViewById(R.id.img1_month);
        // One fifth of the screen width, rounded: 1080 px gives 216, so five tabs fill the strip.
        item_width = (int) (mScreenWidth/5.0 + 0.5);
        mImageView.getLayoutParams().width = item_width;

        // 布局初始化
        initNav();
        // viewpager初始化
        initViewPager();
        // Draws the current month (index 99) from local data before any reply arrives.
        initzhexian(99);
        return view;
    }

    public void onResume(){
        super.onResume();
        // Runs once, just before the next draw after layout, so that the page and scroll position
        // are applied to measured views; the listener then removes itself.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                babystep_viewpager_month.setCurrentItem(99);
                mHorizontalScrollView.smoothScrollTo(item_width * 99, 0);
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

    }

    @SuppressLint({ "NewApi", "ResourceAsColor" })
    private void initNav() {
        String chinese = AndroidUtil.getCurrentDate();
        Date beforedate = AndroidUtil.toDate(chinese);

        // Creates one tab per pager page. The tag i lets onClick select page i, and the label is
        // the month at offset i - 99.
        for (int i = 0; i < 100; i++) {
            RelativeLayout mLinearLayout1 = new RelativeLayout(mActivity);
            mLinearLayout1.setBackground(getResources().getDrawable(R.drawable.selector_no_round_corners_in_bg));
            TextView mTextView = new TextView(mActivity);
            mTextView.setTextColor(getResources().getColor(R.color.simin_text_black));
            String date = AndroidUtil.getnextmonth(beforedate, i - 99);
            // Characters 5 and 6 of the returned date string are compared by witchMonth against
            // "01" to "12".
            date = date.substring(5, 7);
            date = witchMonth(date);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setText(date);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLinearLayout1.addView(mTextView, params);
            // The tab height scales with RATIO, so it is 85 px on the reference screen.
            mLinearLayout.addView(mLinearLayout1, item_width, (int) (85 * RATIO));//手机屏幕宽度/5=Item宽度
            mLinearLayout1.setOnClickListener(this);
            mLinearLayout1.setTag(i);
        }
        // onResume scrolls to this same spot again once the layout is done.
        mHorizontalScrollView.scrollTo(item_width * 99, 0);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 500);
    }
    /*根据月份编号转换为月份名称 */
    private String witchMonth(String month) {
        // Any value outside "01" to "12" returns null, which then becomes the tab text.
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
     * Rebuilds the chart for page i from the local database only. Each day of that month is looked
     * up, a missing row counts as 0 steps, and the total goes to "STEPS". The bottom labels are
     * always 31, so a 30-day month gets 30 data points under 31 labels.
     */
    private void initzhexian(int i) {
        String firstDay = AndroidUtil.getFirstDay(i - 99);
        Date dfirstDay = AndroidUtil.toDate(firstDay);
        int howlong = AndroidUtil.howMuchDayInMonth(firstDay);
        List<String> timelist = new ArrayList<>();
        for (int j = 0; j < howlong; j++) {
            timelist.add(AndroidUtil.toString(AndroidUtil.getDateAfter(dfirstDay, j)));
        }
        //Y轴步数数据
        List<Step> datalist = new ArrayList<Step>();
        // With no device id saved yet, id 0 finds no rows, so the month is drawn as zeros.
        String lastDeviceId = sp.getString("last_device_id", "");
        int deviceId = lastDeviceId.isEmpty() ? 0 : Integer.parseInt(lastDeviceId);
        for (int j = 0; j < howlong; j++) {
            Step step = babaystepsdbdao.getDaySteps(timelist.get(j) + " 00:00:00", deviceId);
            datalist.add(step);
        }
        ArrayList<Integer> steplist = new ArrayList<>();
        for (int k = 0; k < howlong; k++) {
            if(datalist.get(k)!=null) {
                steplist.add(datalist.get(k).steps);
            }else{
                steplist.add(0);
            }
        }
        int sum = 0;
        for (int m = 0; m < steplist.size(); m++) {
            sum += steplist.get(m);
        }
        // commit writes synchronously on the calling thread.
        sp.edit().putString("STEPS",sum+"").commit();

        String d = "";
        // Only the Chinese locale gets the "日" suffix; other locales show bare numbers.
        if ("zh".equals(AndroidUtil.getLanguage(mActivity)))
            d = "日";
        ArrayList<String> strList= new ArrayList<>();
        for( int k=0;k<31;k++){
            strList.add((k+1)+ d);
        }
        lineView.setBottomTextList(strList); //X轴 日期标签列表
        lineView.setDataList(steplist);  //Y轴步数数据列表

    }
    /* 页卡初始化 */
    private void initViewPager() {
        babystep_viewpager_month = (ViewPager) view.findViewById(R.id.babystep_viewpager_month);
        Date date = AndroidUtil.toDate(AndroidUtil.getCurrentDate());
        // Fetches the current month as soon as the pager is set up, using the device id read in
        // onCreateView.
        getMonthSteps(deviceId, AndroidUtil.toString(date));
        views = new ArrayList<>();
        // All 100 pages are built up front; the adapter serves them straight from this list.
        for (int i = 0; i < 100; i++) {
            view1 = new BabyCareStepMonth_Frament3_item(i);
            views.add(view1);
        }
        babystep_viewpager_month.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        babystep_viewpager_month.setOnPageChangeListener(new PageChangeLisener());
    }

    private void getMonthSteps(String deviceId, final String month) {
        latestMonth = month;
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("month", month);
        String url = "http://d.babycare.example:8090/hm/device/steps/month";

        GetBabyStepsDayVolleyHttp getbabystepsdayvolleyhttp = new GetBabyStepsDayVolleyHttp(getActivity(), mRequestQueue);
        getbabystepsdayvolleyhttp.setCallback(new GetBabyStepsDayVolleyHttp.SongListCallBack() {
            @Override
            public void getSongCallback(JSONObject response) {
                try {
                    // Starts from 31 zeros and puts each row at index day - 1, so day 15 goes to
                    // index 14 and days missing from the reply stay 0. Every row is written to the
                    // database before the staleness check.
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<Integer> steplist = new ArrayList<>();
                    for (int i = 0; i < 31; i++) {
                        steplist.add(0);
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        Date dateforday = AndroidUtil.to2Date(object.optString("stepsDate"));
                        Calendar c = Calendar.getInstance();
                        c.setTime(dateforday);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        Step step = new Step();
                        step.setStepsDate(object.optString("stepsDate"));
                        step.setSteps(object.optInt("steps"));
                        step.setDeviceId(object.optInt("deviceId"));
                        babaystepsdbdao.updateDaySteps(step);
                        steplist.set(day - 1, step.steps);
                    }
                    // If two months are requested quickly and the older reply arrives last, it is
                    // still stored but does not replace the chart of the newer month.
                    if (!month.equals(latestMonth)) {
                        return;
                    }
                    lineView.setDataList(steplist);
                    int sum = 0;
                    for (int steps : steplist) {
                        sum += steps;
                    }
                    sp.edit().putString("STEPS", sum + "").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getbabystepsdayvolleyhttp.addJsonObjectRequest(url, params);
    }


    @Override
    public void onClick(View view) {
        // The tag is the Integer index set in initNav.
        babystep_viewpager_month.setCurrentItem((int) view.getTag());
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The adapter shares the outer list rather than copying it.
         */
        private List<Fragment> views = BabyCareStepmonth_Frament3.this.views;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return views.get(position);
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

    class PageChangeLisener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            //state ==1的时辰默示正在滑动，state==2的时辰默示滑动完毕了，state==0的时辰默示什么都没做。
            if (state == 1) {
                isEnd = false;
            } else if (state == 2) {
                isEnd = true;
                beginPosition = currentFragmentIndex * item_width;
                // The pager is settling back on the page it started from, so the indicator snaps
                // back to that slot in 1 ms.
                if (babystep_viewpager_month.getCurrentItem() == currentFragmentIndex) {
                    mImageView.clearAnimation();
                    Animation mAnimation = new TranslateAnimation(endPosition,
                            currentFragmentIndex * item_width, 0, 0);
                    mAnimation.setFillAfter(true);
                    mAnimation.setDuration(1);
                    mImageView.startAnimation(mAnimation);
                    mHorizontalScrollView.invalidate();
                    endPosition = currentFragmentIndex * item_width;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, the indicator follows the finger. With w = 216 and current page 5,
            // dragging toward page 6 at offset 0.5 gives 1080 + 108 = 1188. Dragging toward page 4
            // reports position 4; at offset 0.75 this gives 1080 - 54 = 1026.
            if (!isEnd) {
                if (currentFragmentIndex == position) {

                    endPosition = item_width * currentFragmentIndex
                            + (int) (item_width * positionOffset);
                }
                if (currentFragmentIndex == position + 1) {
                    endPosition = item_width * currentFragmentIndex
                            - (int) (item_width * (1 - positionOffset));
                }
                Animation mAnimation = new TranslateAnimation(beginPosition,
                        endPosition, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(0);
                mImageView.startAnimation(mAnimation);// 执行位移动画
                mHorizontalScrollView.invalidate();
                beginPosition = endPosition;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Jumps the indicator from its last position to the selected slot. It scrolls the
            // strip to index - 1, so the selected tab is the second one visible.
            Animation mAnimation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
            beginPosition = item_width * position;
            currentFragmentIndex = position;
            if (mAnimation != null) {
                mAnimation.setFillAfter(true);// true表示图片停在动画结束位置
                mAnimation.setDuration(0);
                mImageView.startAnimation(mAnimation);// 执行位移动画
                mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);// 滚动条滚动
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the pager's current item when the delay ends, not the position passed
                    // in, so a page that changes within the 80 ms is the one loaded.
                    int i = babystep_viewpager_month.getCurrentItem() - 99;
                    Date date = AndroidUtil.toDate(AndroidUtil.getCurrentDate());
                    String datestring = AndroidUtil.getnextmonth(date, i);
                    getMonthSteps(deviceId,datestring);
                    // "STEP_DATE" records the month shown, next to the "STEPS" total.
                    sp.edit().putString("STEP_DATE", datestring).commit();
                    initzhexian(babystep_viewpager_month.getCurrentItem());
                }
            }, 80);
        }
    }
}
