/*
 * Edits the birthday of either a User or a Device passed in the "info" argument, using year, month
 * and day wheels. onResume parses the stored birthday into mYear, mMonth and mDay and installs the
 * title-bar confirm handler. initView then builds the wheels at that date. Each finished scroll
 * rebuilds the day wheel for the selected year and month and rewrites currentBirthday as
 * yyyy-MM-dd. On confirm, change_birthday_flag picks UserService or DeviceService, and the date is
 * sent only if it differs from the stored one.
 */
package com.midalor.fragment.myset;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.Device;
import com.midalor.modle.User;
import com.midalor.service.DeviceService;
import com.midalor.service.UserService;
import com.midalor.util.LogUtil;
import com.midalor.view.wheelview.OnWheelScrollListener;
import com.midalor.view.wheelview.WheelView;
import com.midalor.view.wheelview.adapter.NumericWheelAdapter;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 修改生日，用于修改监护人生日、修改宝宝生日
 */
public class MySetChangeBirthdayFragment extends BaseFragment {
	protected static final String TAG = "MySetChangeBirthdayFragment";//作为LOG
	private Activity activity;
	private WheelView wvDay;//选日期
	private WheelView wvMonth;//月份
	private WheelView wvYear;//年份
	
	private TextView tvBirthday;
	private int mYear = 1990;                 //初始化默认数据
	/**
	 * mMonth is zero-based, so January is stored as 1 - 1 = 0.
	 */
	private int mMonth = 1 - 1;
	private int mDay = 1;
	/**
	 * The date shown in tvBirthday as yyyy-MM-dd; confirm compares it with the stored birthday.
	 */
	private String currentBirthday;
	
	private UserService userService;
	private DeviceService deviceService;
	
	private User user;
	private Device device;
	
	private final int CHANGE_USER_BIRTHDAY = 0x01;//用户生日
	private final int CHANGE_DEVICE_BIRTHDAY = 0x02;//设备生日
	
	/**
	 * Stays -1 when the argument is neither a User nor a Device, in which case confirm sends
	 * nothing.
	 */
	private int change_birthday_flag = -1;
	
	

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		
		// Both services are built with a null handler; this fragment reads no replies from them.
		userService = new UserService(null);
		deviceService = new DeviceService(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.fragment_my_set_change_birthday, null);
		tvBirthday = (TextView)view.findViewById(R.id.tv_birthday);
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		// Runs on every resume, so the wheels are reset to the argument's birthday each time.
		if(bundle != null && bundle.size() > 0){
			Serializable serializable = bundle.getSerializable("info");			
			if(serializable instanceof User){
				user = (User)serializable;
				setBirthday(user.birthday);
				change_birthday_flag = CHANGE_USER_BIRTHDAY;
			}
			if(serializable instanceof Device){
				device  = (Device)serializable;
				setBirthday(device.birthday);
				change_birthday_flag = CHANGE_DEVICE_BIRTHDAY;
			}
		}
		
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity)activity).setTitle(getResources().getString(R.string.birthday));
			((BaseFragmentActivity)activity).setTitleBarCancleType(1); 
			((BaseFragmentActivity)activity).setTitleBarSureType(5, new BaseFragmentActivity.SureTitleClickListener() {
				@Override
				public boolean onClick() {
					switch (change_birthday_flag) {
					case CHANGE_USER_BIRTHDAY:
						// setBirthday has set currentBirthday before the flag, so it is non-null
						// here; the model is updated in place and the service is called only on a
						// real change.
						if(!currentBirthday.equals(user.birthday)){
							user.birthday = currentBirthday;
							userService.changeBirthday(currentBirthday);
						}
						break;
					case CHANGE_DEVICE_BIRTHDAY:
						if(!currentBirthday.equals(device.birthday)){
							device.birthday = currentBirthday;
							deviceService.changeBirthday(currentBirthday, device.deviceInfoId);
						}
						break;
					default:
						break;
					}
					// Returns true in every case, including when nothing changed.
					return true;
				}
			});
		}
		
		// Must follow setBirthday so that the wheels start at the parsed date.
		initView();
	}
	
	/**
	 * 设置生日日期
	 * @param birthday
	 */
	private void setBirthday(String birthday){
		// A null or empty birthday falls back to 1990-01-01.
		if(TextUtils.isEmpty(birthday)){
			birthday = "1990-01-01";
		}
		// Expects year-month-day; for example, "2015-03-07" gives mYear 2015, mMonth 2 and mDay 7.
		String[] birthdays = birthday.split("-");
		mYear = Integer.valueOf(birthdays[0]);
		mMonth = Integer.valueOf(birthdays[1]) - 1;
		mDay = Integer.valueOf(birthdays[2]);
		currentBirthday = birthday;
		tvBirthday.setText(currentBirthday);
	}
	
	private void initView()
	{
		int curYear = mYear;
        // Converts back to a 1-based month for getDay and the wheel index.
        int curMonth = mMonth + 1;
        int curDate = mDay;
        Calendar c = Calendar.getInstance(); 
        int norYear=c.get(Calendar.YEAR);// 获取当前的年份

        // The year wheel runs from 1900 to the current year, so the index is year minus 1900; for
        // example, 2015 is index 115.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(activity, 1900, norYear);
        numericWheelAdapter1.setLabel("年");
        wvYear.setViewAdapter(numericWheelAdapter1);
        // Cyclic wheels wrap from the last item back to the first.
        wvYear.setCyclic(true);
        wvYear.addScrollingListener(scrollListener);

        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(activity, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        wvMonth.setViewAdapter(numericWheelAdapter2);
        wvMonth.setCyclic(true);
        wvMonth.addScrollingListener(scrollListener);

        // The day wheel is sized for the starting year and month before any item is selected.
        initDay(curYear,curMonth);
        wvDay.setCyclic(true);
        wvDay.addScrollingListener(scrollListener);
        
        wvYear.setVisibleItems(7);
        wvMonth.setVisibleItems(7);
        wvDay.setVisibleItems(7);
        
        wvYear.setCurrentItem(curYear-1900);
        wvMonth.setCurrentItem(curMonth - 1);
        // Day and month wheels start at 1, so their indexes are value minus 1.
        wvDay.setCurrentItem(curDate - 1);
	}
	

    private void initDay(int arg1, int arg2) {
        // Each rebuild replaces the day adapter with 1 to the month's length, for example 1 to 29
        // for February 2016.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(activity, 1, getDay(arg1, arg2), "%02d");
        numericWheelAdapter.setLabel("日");
        wvDay.setViewAdapter(numericWheelAdapter);
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        	
        }
        public void onScrollingFinished(WheelView wheel) {
            int n_year = wvYear.getCurrentItem() + 1900;//年
            int n_month = wvMonth.getCurrentItem() + 1;//月

            // The day wheel is resized whenever any wheel stops, because the year or the month may
            // have changed the month's length.
            initDay(n_year, n_month);
            // Indexes 115, 2 and 6 give "2015-03-07"; the month and day are zero-padded below 10.
            String birthday = (wvYear.getCurrentItem() + 1900) 
            	+ "-" + ((wvMonth.getCurrentItem() + 1) < 10 ? "0" + (wvMonth.getCurrentItem() + 1) : (wvMonth.getCurrentItem() + 1))
            	+ "-" + ((wvDay.getCurrentItem() + 1) < 10 ? "0" + (wvDay.getCurrentItem() + 1) : (wvDay.getCurrentItem() + 1));
            LogUtil.i(TAG, "birthday:"+birthday);
            tvBirthday.setText(birthday);
            // currentBirthday changes only when a scroll finishes, and confirm sends this value.
            currentBirthday = birthday;
        }
    };

    
    /**
     * 根据年份和月份计算当月天数
     * @param year
     * @param month
     * @return
     */
    private int getDay(int year, int month) {
        // Leap years are taken as every year divisible by 4; for example, 2016 gives February 29
        // days and 2015 gives 28.
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
        case 0:
            flag = true;
            break;
        default:
            flag = false;
            break;
        }
        // Months 1, 3, 5, 7, 8, 10 and 12 have 31 days, month 2 depends on the leap flag, and
        // every other month gets 30.
        switch(month) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
            day = 31;
            break;
        case 2:
            day = flag ? 29 : 28;
            break;
        default:
            day = 30; 
            break;
        }
        return day;
    }
}
