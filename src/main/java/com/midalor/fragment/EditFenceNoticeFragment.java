/*
 * Shows a fence notice screen with an AMap map view, a title bar and two check boxes for arrive
 * and leave alerts. Cancel goes back through the activity, while done only notifies the callback
 * set by setOnEditFenceCompleteCallback and leaves navigation to the host. The MapView is driven
 * by hand: its onCreate, onResume, onPause and onDestroy are called from the matching fragment
 * lifecycle methods.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.midalor.R;
import com.midalor.ViewTitleBar;

public class EditFenceNoticeFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	//标题栏布局（包括取消、完成）
	private ViewTitleBar viewtitle_edit_fence_notice;
	private TextView tv_fence_baby_nik;
	private CheckBox checkb_notice_fence_arrive;
	private CheckBox checkb_notice_fence_leave;
	
	//地图相关
	private MapView mMapView;
	private AMap mAMap;
	
	/**
	 * Stays null until the host sets it; until then the done button does nothing.
	 */
	private OnEditFenceCompleteCallback mCallback;
	
	public interface OnEditFenceCompleteCallback {
		void onEditFenceComplete();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_fence_notice_layout, container, false);
		//获取自定义的标题栏组件
		viewtitle_edit_fence_notice = (ViewTitleBar) view.findViewById(R.id.viewtitle_edit_fence_notice);
		//自定义标题栏取消按钮监听
		viewtitle_edit_fence_notice.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		//自定义标题栏完成按钮监听
		viewtitle_edit_fence_notice.setSureListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.onEditFenceComplete();	
				}
			}
		});
		tv_fence_baby_nik = (TextView)view.findViewById(R.id.tv_fence_baby_nik);
		//到达区域提示开关
		checkb_notice_fence_arrive = (CheckBox)view.findViewById(R.id.checkb_notice_fence_arrive);
		// Both check boxes share this fragment as listener and are told apart by view id in
		// onCheckedChanged.
		checkb_notice_fence_arrive.setOnCheckedChangeListener(this);//侦听开关状态
		//离开区域报警提示
		checkb_notice_fence_leave = (CheckBox)view.findViewById(R.id.checkb_notice_fence_leave);
		checkb_notice_fence_leave.setOnCheckedChangeListener(this);//侦听开关状态	
		//添加地图资源
		mMapView = (MapView) view.findViewById(R.id.edit_fence_notice_map);
		// The MapView gets its onCreate with the saved state before getMap is called on it.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
      return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwarded after super so the map resumes together with the fragment.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroyView() {
		// The map is destroyed before super.onDestroyView, while its view still exists.
		mMapView.onDestroy();
		super.onDestroyView();
	}

	public void setOnEditFenceCompleteCallback(OnEditFenceCompleteCallback callback) {
		mCallback = callback;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkb_notice_fence_arrive:
			break;
		case R.id.checkb_notice_fence_leave:
			break;
		default:
			break;
		}
	}

}
