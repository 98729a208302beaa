/*
 * Shows a full-width calendar popup whose ViewPager is given three CalendarCard pages. Swipes are
 * turned into a direction by comparing the new page with the last one, then the card at that
 * position modulo three is told to slide left or right. Date taps close the popup and go to the
 * callback; date changes only go to the callback. The back key and outside touches close it.
 */
package com.midalor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.midalor.R;
import com.midalor.util.AndroidUtil;
import com.midalor.view.calendar.AdapterCalendarPager;
import com.midalor.view.calendar.CalendarCard;
import com.midalor.view.calendar.CustomDate;

/**
 * 日历pop弹出框
 *
 */
public class PopWindowCalendar extends PopupWindow implements CalendarCard.OnCellClickListener {
    
    private View contentView;
    
    private Context mContext;
    
    private LayoutInflater myInflater;

    private AdapterCalendarPager<CalendarCard> mAdapterCalendarPager;

    /**
     * 页卡视图集合
     */
    private CalendarCard[] mShowViews;
    /**
     * Must equal the starting page set in setViewPager, or the first swipe is compared with the
     * wrong page.
     */
    private int mCurrentIndex = 498;
    
    /**
     * 滑动的方向
     */
    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE
    }

    // 当前日历的滑动方向
    private SildeDirection mDirection = SildeDirection.NO_SILDE;
    
    private LinearLayout ll_foot_calendar;

    private ViewPager vp_calendar;
    
    public interface OnCalendarCallback {
        void clickCallback(CustomDate date);
        void changeCallback(CustomDate date);
    }
    
    private OnCalendarCallback mCallback;

    public void setOnCalendarCallback(OnCalendarCallback mCallback) {
        this.mCallback = mCallback;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public PopWindowCalendar(Activity activity) {
        // With a null activity nothing is inflated, so the popup has no content.
        if (activity != null) {
            myInflater = LayoutInflater.from(activity);
            mContext = activity;
            
            contentView = myInflater.inflate(R.layout.pop_window_calendar, null);
            setContentView(contentView);
            initView();
            
            // 设置宽度
            setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            // 设置可以获得焦点
            setFocusable(true);
            setOutsideTouchable(true);
            setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
            this.update();
            // Fully transparent background; the visible look comes from the inflated layout.
            ColorDrawable cd = new ColorDrawable(0x00000000);
            setBackgroundDrawable(cd);

            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                    }
                    // Returning false leaves the key event unconsumed after the dismiss.
                    return false;
                }
            });
            
        }
    }

    private void initView() {
        ll_foot_calendar = (LinearLayout) contentView.findViewById(R.id.ll_foot_calendar);
        vp_calendar = (ViewPager) contentView.findViewById(R.id.vp_calendar);
        
        // ll_foot_calendar height is six sevenths of screen width, for example 1080 px wide gives
        // 6480 / 7 = 925 px after integer division.
        ll_foot_calendar.getLayoutParams().height = AndroidUtil.getScreenWidth(mContext) * 6 / 7;
        
        // Only three cards exist; updateCalendarView picks one by page position modulo three.
        CalendarCard[] pageCards = new CalendarCard[3];
        for (int i = 0; i < pageCards.length; i++) {
            pageCards[i] = new CalendarCard(mContext, this);
        }
        mAdapterCalendarPager = new AdapterCalendarPager<CalendarCard>(mContext, pageCards);
        setViewPager(mAdapterCalendarPager);
    }
    
    private void setViewPager(final PagerAdapter adapter) {
        vp_calendar.setAdapter(adapter);
        // 498 % 3 is 0, so the starting page pairs with card 0 in updateCalendarView.
        vp_calendar.setCurrentItem(498);
        vp_calendar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Direction must be measured first, since updateCalendarView reads and then clears
                // it.
                measureDirection(position);
                updateCalendarView(position, adapter);
            }
        });
    }

    /**
     * 计算方向
     * 
     * @param index
     */
    private void measureDirection(int index) {

        // An equal index leaves the direction unchanged, which is NO_SILDE after each update.
        if (index > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (index < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = index;
    }

    /**
     * 更新日历视图
     * 
     * @param position
     */
    @SuppressWarnings("unchecked")
    private void updateCalendarView(int position, PagerAdapter adapter) {
        mShowViews = ((AdapterCalendarPager<CalendarCard>) adapter).getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            // Going from page 498 to 499 calls rightSlide on card 499 % 3 = 1.
            mShowViews[position % mShowViews.length].rightSlide();

        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[position % mShowViews.length].leftSlide();
        }
        // Reset so a later call with no page change slides nothing.
        mDirection = SildeDirection.NO_SILDE;
    }
    
    @Override
    public void clickDate(CustomDate date) {
        // The popup closes before the callback runs.
        dismiss();
        if (mCallback != null) {
            mCallback.clickCallback(date);
        }
    }

    @Override
    public void changeDate(CustomDate date) {
        if (mCallback != null) {
            mCallback.changeCallback(date);
        }
    }
}
