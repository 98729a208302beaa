/*
 * Runs the add-a-watch flow: a splash screen comes first, then a returned IMEI (result 104) or
 * manual IMEI entry (result 103) leads to the SN entry screen. Entry fragments report input
 * through CheckCallBack, which forwards it to DeviceService. The handler given to DeviceService in
 * initData receives the replies and then shows SN entry, re-checks the user against returned
 * groups, shows an error dialog, or hands off to JoinfamilyActivity and finishes. mImei, mSN and
 * groups are filled by earlier steps and read by later ones, so the IMEI must be known before
 * checkSn runs.
 */
package com.midalor.activity.lang;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.midalor.R;
import com.midalor.activity.JoinfamilyActivity;
import com.midalor.fragment.addwatch.AddWatchSplashFragment;
import com.midalor.fragment.addwatch.AddWatchWriteImeiFragment;
import com.midalor.fragment.addwatch.AddWatchWriteSnFragment;
import com.midalor.modle.Group;
import com.midalor.service.DeviceService;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.view.dialog.HintDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AddWatchActivity extends BaseFragmentActivity implements CheckCallBack{

	private static final String TAG = "AddWatchActivity";

	private AddWatchWriteImeiFragment addWatchWriteImeiFragment;
	private AddWatchWriteSnFragment writeSnFragment;
	private DeviceService deviceService;
	private String mImei;
	private HintDialog dialog;
	private String mSN;
	
	/**
	 * Group list from the last MESSAGE_DEVICE_BINDED_GROUPS message or result code 105. It is
	 * cleared and refilled each time and passed on as the "data" extra when the device is already
	 * bound.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();

	/**
	 * Handles the messages sent to the handler that initData gives DeviceService. Every branch
	 * takes its payload from msg.obj and casts it to the type that branch expects.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Device not yet bound: keep the IMEI carried by the message and move on to SN entry.
			case DeviceService.MESSAGE_IMEI_NO_BIND:
				mImei = (String) msg.obj;
				enterWriteImeiFragment();
				break;
			case DeviceService.MESSAGE_JOIN_FAMILY:
				ArrayList<Group> data1 = (ArrayList<Group>) msg.obj;
				Intent intent = new Intent();
				intent.setClass(AddWatchActivity.this, JoinfamilyActivity.class);
				intent.putExtra("imei", mImei);
				intent.putExtra("sn", mSN);
				// A non-empty list opens the join screen with those groups; a null or empty list
				// goes to group creation instead. The "JoinfamilyActivity" extra selects which
				// fragment the next screen shows.
				if(data1 != null && data1.size()>0){
					intent.putExtra("JoinfamilyActivity", "JoinFamilyFragment2");
					intent.putParcelableArrayListExtra("data", data1);
					startActivity(intent);
					// finish() after startActivity, so Back from the family screen does not return
					// into this flow.
					finish();
				}else{
					intent.putExtra("JoinfamilyActivity", "CreateGroupFragment");
					startActivity(intent);
					finish();
				}
				break;
			case DeviceService.MESSAGE_DEVICE_BINDED:
				String	admin = (String) msg.obj;
				Intent intentJoin = new Intent();
				intentJoin.setClass(AddWatchActivity.this, JoinfamilyActivity.class);
				intentJoin.putExtra("JoinfamilyActivity", "JoinFamilyFragment1");
				// Sends whatever groups holds from an earlier groups message or result 105; if
				// neither arrived, this is the initial empty list.
				intentJoin.putParcelableArrayListExtra("data", groups);
				intentJoin.putExtra("INTENT_JOIN", admin);
				intentJoin.putExtra("imei", mImei);
				intentJoin.putExtra("sn", mSN);
				startActivity(intentJoin);
				finish();
				break;
			case DeviceService.MESSAGE_DEVICE_BINDED_GROUPS:
				// Replace rather than append, so repeated replies don't pile up duplicate groups.
				groups.clear();
				groups.addAll((Collection<? extends Group>) msg.obj);
				
				// 检查宝贝和亲友的绑定关系
				checkUser();
				break;
			case DeviceService.MESSAGE_IMEI_ERROR:
				showErrorDialog((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
	
	
	
	/**
	 * 进入输入sn码的fragment
	 */
	private void enterWriteImeiFragment() {
		if(writeSnFragment == null )
			writeSnFragment = new AddWatchWriteSnFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// setCustomAnimations comes before replace because it only applies to operations added
		// after it.
		ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
		ft.replace(R.id.fl_content, writeSnFragment, "write_sn");
		// The callback is set on every entry because the fragment instance is reused across calls.
		writeSnFragment.setCheckCallBack(this);
		// Putting the transaction on the back stack lets Back return to the previous entry screen.
		ft.addToBackStack(null);
		ft.commit();
	}


	@Override
	protected void initData() {
		// Runs from BaseFragmentActivity.onCreate before the first fragment is created, so
		// deviceService exists before any entry screen can call checkImei or checkSn.
		deviceService = new DeviceService(handler);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "requestCode == "+requestCode+"  resultCode == "+resultCode);
		// A result carries a single code, so at most one of these branches runs. A returned IMEI
		// skips manual entry and goes straight to SN entry.
		if(resultCode == 104){//返回的手表imei码
			
			String imeiCode = data.getStringExtra("result");
			mImei = imeiCode;
			enterWriteImeiFragment();
		}
		// A returned group list is handled the same way as a MESSAGE_DEVICE_BINDED_GROUPS message.
		if(resultCode == 105){//返回的群组列表
			Serializable ess =  data.getSerializableExtra("result");
			groups.clear();
			groups.addAll((Collection<? extends Group>) ess);
			checkUser();
		}
		if(resultCode == 103){//进入输入imei码的页面
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
			if(addWatchWriteImeiFragment == null )
				addWatchWriteImeiFragment = new AddWatchWriteImeiFragment();
			addWatchWriteImeiFragment.setCheckCallBack(this);
			ft.replace(R.id.fl_content, addWatchWriteImeiFragment, "WRITERIMEI");
			ft.addToBackStack("");
			ft.commit();
		}
	}

	@Override
	public Fragment createFragment() {
		return new AddWatchSplashFragment();
	}

	@Override
	public void checkImei(String imei) {
		deviceService.checkDeviceImei(imei, HeremiCommonConstants.USER_ID);
	}

	@Override
	public void checkSn(String sn) {
		// Stored before the request so the later JoinfamilyActivity intents can carry it. mImei
		// must already be set by an IMEI message or result 104.
		this.mSN = sn;
		deviceService.checkSnWithImei(HeremiCommonConstants.USER_ID, mImei, sn);
	}


	/**
	 * 检查宝贝与亲友的绑定关系
	 */
	private void checkUser() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", HeremiCommonConstants.USER_ID);
		// Uses the first group's id, so groups must be non-empty here; with an empty list, get(0)
		// throws IndexOutOfBoundsException.
		params.put("groupId", groups.get(0).groupId);
		deviceService.checkUser(groups, params);
	}
	protected void showErrorDialog(String message) {
		// One dialog is reused. If it already exists it is dismissed first, so a new error message
		// replaces the one on screen.
		if (dialog == null) {
			dialog = new HintDialog(this, R.layout.dialog_hint, R.style.Theme_dialog);
		}else{
			dialog.dismiss();
		}
		
		dialog.setHintText(message);
		dialog.setCenterSureListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		// Only the centre button closes the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
