/*
 * Shows device details by passing MySetDeviceInfoFragment a Device under the "device_info"
 * argument. Only userId is filled in, and it comes from a shared constant.
 */
package com.midalor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.midalor.fragment.myset.MySetDeviceInfoFragment;
import com.midalor.modle.Device;
import com.midalor.util.HeremiCommonConstants;

public class BabyCareBabyDetailActivity extends com.midalor.activity.lang.BaseFragmentActivity {
	
	private Device device;

	@Override
	public Fragment createFragment() {
		MySetDeviceInfoFragment mySetDeviceInfoFragment = new MySetDeviceInfoFragment();
		Bundle data = new Bundle();
		data.putSerializable("device_info", device);
		mySetDeviceInfoFragment.setArguments(data);
		return mySetDeviceInfoFragment;
	}

	@Override
	protected void initData() {
		device = new Device();
		device.userId = HeremiCommonConstants.DEVICE_USER_ID;
	}
}
