/*
 * Hosts the guide fragment and keeps the user shown on this screen. The back key uses a two-press
 * exit: a first press only shows a toast, and a second press within two seconds finishes the
 * activity and ends the process. Other keys go to the superclass.
 */
package com.midalor.activity.lang;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.midalor.R;
import com.midalor.fragment.myset.MySetGuideFragment;
import com.midalor.modle.User;
import com.midalor.util.ToastUtil;

public class MySetActivity extends BaseFragmentActivity {
	private long mExitTime;
	private User userInfo;
	@Override
	public Fragment createFragment() {
		return new MySetGuideFragment();
	}
	@Override
	protected void initData() {
	
	}
	public User getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Example: a press at t=0 shows the toast and stores 0, and a press at t=1500 exits. A
			// press at t=2500 instead shows the toast again and resets the timer.
			if(System.currentTimeMillis()-mExitTime >2000){
				ToastUtil.showToast(MySetActivity.this, R.string.one_more_exit, 3000);
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
				System.exit(0);
			}
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	
}
