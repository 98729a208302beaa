/*
 * Walks the user through creating or editing a geofence for the last selected device. A grid
 * fragment comes first. Picking an entry swaps in a naming and placement fragment: one map variant
 * when the device locale is Chinese, the other otherwise, with the swap kept on the back stack.
 * Confirming copies the name, coordinates and radius into mFence. DeviceService then sends an add
 * or an edit, and reports back through the handler.
 */
package com.midalor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.midalor.R;
import com.midalor.fragment.CreateFenceFragment;
import com.midalor.fragment.EditFenceFragment;
import com.midalor.fragment.EditFenceFragmentGoogle;
import com.midalor.fragment.EditFenceNoticeFragment;
import com.midalor.modle.Fence;
import com.midalor.modle.NewFenceInfo;
import com.midalor.service.DeviceService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

/** 添加编辑电子围栏*/
public class BabyCareAddFenceActivity extends BaseFragmentActivity implements CreateFenceFragment.OnFenceGridClickCallback,EditFenceFragment.OnEditFenceSureCallback,
		EditFenceFragmentGoogle.OnEditFenceGoogleSureCallback,EditFenceNoticeFragment.OnEditFenceCompleteCallback {

	private static final String TAG = "BabyCareAddFenceActivity";
	
	private DeviceService deviceService;
	/**
	 * The fence chosen in the grid. addFenceRequest builds its request from this object, so
	 * onSelectcallBack must run before any confirm callback.
	 */
	private Fence mFence;
	private SharedPreferences sp;
	
	private CreateFenceFragment createFenceFragment;
	private EditFenceFragment editFenceFragment;
	private EditFenceFragmentGoogle editFenceFragmentGoogle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		// handler is a field initializer, so it already exists when it is passed in here.
		deviceService = new DeviceService(handler);
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
        createFenceFragment = new CreateFenceFragment();
        fragmentTransaction.add(R.id.rl_fragment_container, createFenceFragment, "CreateFenceFragment");
        createFenceFragment.setFenceGridClickCallback(this);
        fragmentTransaction.commit();  
	}
	/***
	 * 选择一个围栏之后设置名字
	 */
	@Override
	public void onSelectcallBack(Fence fence) {
		LogUtil.i(TAG, "onSelectcallBack");
		mFence = fence;
		// Chinese locales get EditFenceFragment and all others get EditFenceFragmentGoogle. Both
		// report back to this activity and both go through addFenceRequest.
		if(AndroidUtil.isZh(this)){
			FragmentManager fragmentManager = getSupportFragmentManager();  
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
	        editFenceFragment = new EditFenceFragment(mFence);
	        editFenceFragment.setOnEditFenceSureCallback(this);
	        fragmentTransaction.replace(R.id.rl_fragment_container, editFenceFragment,"EditFenceFragment");
	        // On the back stack, so Back returns to the grid instead of closing the activity.
	        fragmentTransaction.addToBackStack(null);
	        fragmentTransaction.commit();
		}else{
			FragmentManager fragmentManager = getSupportFragmentManager();  
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
	        editFenceFragmentGoogle = new EditFenceFragmentGoogle(mFence);
	        editFenceFragmentGoogle.setOnEditFenceGoogleSureCallback(this);
	        fragmentTransaction.replace(R.id.rl_fragment_container, editFenceFragmentGoogle,"editFenceFragmentGoogle");
	        fragmentTransaction.addToBackStack(null);
	        fragmentTransaction.commit();
		}
	}
	/**
	 * 设置名字之后的确认按钮将发添加围栏函数
	 */
	@Override
	public void onSureCallback(Fence fence) {
		LogUtil.i(TAG, "onSureCallback");
		if(mFence != null){
			// Only the name, coordinates and radius are taken from the edited copy. Type and
			// geofenceID stay as they were at selection.
			mFence.fenceName = fence.fenceName;
			mFence.lat = fence.lat;
			mFence.lng = fence.lng;
			mFence.radius = fence.radius;
		}
		addFenceRequest();
	}
	/**
	 * 编辑完成之后发送添加围栏请求
	 */
	@Override
	public void onEditFenceComplete() {
		LogUtil.i(TAG, "onEditFenceComplete");
		// Sends mFence as it stands, with no fields copied.
		addFenceRequest();
	}
	/**添加或编辑围栏基本信息*/
	private void addFenceRequest() {
		LogUtil.i(TAG, "addFenceRequest");
		String code = sp.getString("last_device_id", "");
		// A device must have been selected, meaning "last_device_id" is stored; otherwise only a
		// toast is shown.
		if(!TextUtils.isEmpty(code)){
			NewFenceInfo newFenceInfo = new NewFenceInfo();
			newFenceInfo.deviceId = code;
			newFenceInfo.userId = HeremiCommonConstants.USER_ID;
			newFenceInfo.name = mFence.fenceName;
			// The location string puts longitude first, then latitude.
			newFenceInfo.location = mFence.lng + "," + mFence.lat;
			// The radius is kept as a string, parsed as a float and truncated: "150.7" becomes
			// 150.
			newFenceInfo.radius = (int) Float.parseFloat(mFence.radius);
			newFenceInfo.type = mFence.type+"";
			newFenceInfo.status = true;
			newFenceInfo.enableEnterNotice = true;
			newFenceInfo.enableLeaveNotice = true;
			newFenceInfo.description = " ";
			newFenceInfo.id = mFence.geofenceID;
			// An id of 0 marks a fence that has never been saved, so it is added; any other id
			// edits that fence.
			if(newFenceInfo.id == 0){
				deviceService.addNewFence(newFenceInfo);
			}else{
				deviceService.editFence(newFenceInfo);
			}
		}else{
			ToastUtil.showToast(this, R.string.no_selected_device, 3000);
		}
	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功保存电子围栏
			case DeviceService.MESSAGE_ADD_NEW_FENCE:
				ToastUtil.showToast(BabyCareAddFenceActivity.this, R.string.save_fence_success, 3000);
				// Sets result code 1 for the caller but leaves the activity open. The caller sees
				// it when the user leaves this screen.
				setResult(1);
				break;
			// 保存电子围栏失败
			case DeviceService.MESSAGE_ADD_NEW_FENCE_ERROR:
				ToastUtil.showToast(BabyCareAddFenceActivity.this, R.string.save_fence_fail, 3000);
				break;
			default:
				break;
			}
		};
	};
}
