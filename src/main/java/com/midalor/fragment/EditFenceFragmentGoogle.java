/*
 * Lets the user set a fence centre and radius on a Google map, then hands the edited Fence back
 * through a callback. The Fence is the shared state, whether it came from the constructor or was
 * restored from saved state. Map taps write its lat and lng as strings, the radio group writes its
 * radius, and the title bar's sure button copies the name field into it. Each change of centre or
 * radius replaces the single red-outlined circle on the map. The map is fetched in onCreateView
 * before the listeners that use it are attached, and it is released, along with its child map
 * fragment, in onDestroyView.
 */
package com.midalor.fragment;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.modle.Fence;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

public class EditFenceFragmentGoogle extends BaseFragment implements
		View.OnClickListener,GoogleMap.OnMapClickListener,GoogleMap.OnMyLocationChangeListener {
	//自定义的围栏标题栏
	private ViewTitleBar viewtitle_edit_fence;
	//用户点选地图中心点后悔弹出此围栏，需要传递此围栏对象的信息（经度、纬度等）
	private Fence mFence;      
	private static final String TAG = "EditFenceFragmentGoogle";
	/**
	 * Radius choices in metres, stored in the Fence as strings and parsed with Double.valueOf when
	 * a circle is drawn. A saved radius must equal one of these exactly for a radio button to
	 * start checked, so "1000.0" would leave none selected.
	 */
	private static final String RADIUS_150  =  "150";
    private static final String RADIUS_300  =  "300";
    private static final String RADIUS_1000  =  "1000";
    private static final String RADIUS_1500 =  "1500";
    private static final String RADIUS_3200  =  "3200";
    
    private EditText edit_edit_postion_name;
    private EditText edit_edit_postion_search;
    private RadioGroup radiogroup_fence_distence;
    private RadioButton radio_distence_150m;
    private RadioButton radio_distence_300m;
    private RadioButton radio_distence_1km;
    private RadioButton radio_distence_1_5km;
    private RadioButton radio_distence_3_2km;
	private GoogleMap googleMap;
	/**
	 * The circle currently drawn; every redraw removes it first, so at most one fence outline is
	 * on the map.
	 */
	private Circle mCircle;
	//给定一个合适的增大系数
	private static final float ZOOMTO = 14;
	
	/**
	 * Set by the host through setOnEditFenceGoogleSureCallback; while it is null the sure button
	 * does nothing, not even the completeness check.
	 */
	private OnEditFenceGoogleSureCallback mCallback;

	public interface OnEditFenceGoogleSureCallback{
		void onSureCallback(Fence mFence);
	}

	/**
	 * The fence must not be null, since its fields are logged straight away.
	 */
	public EditFenceFragmentGoogle(Fence fence){
		mFence = fence;
		LogUtil.d(TAG, "mFence.lat ="+mFence.lat);
		LogUtil.d(TAG, "mFence.lng = "+mFence.lng);
		LogUtil.d(TAG,"mFence.name = "+mFence.fenceName);
		
	}

	/**
	 * Fragment recreation uses this constructor; onCreate restores the fence from the saved state.
	 */
	public EditFenceFragmentGoogle() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Only restored when there is saved state; otherwise the fence from the constructor
			// stays.
			mFence = (Fence) savedInstanceState.getSerializable("fence");
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_fence_google_layout, container, false);
		viewtitle_edit_fence = (ViewTitleBar) view.findViewById(R.id.viewtitle_edit_fence);
		viewtitle_edit_fence.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// The map must be fetched before the radio listener below can run, because checking the
		// initial radio button fires that listener, which draws on googleMap.
		setUpMapIfNeeded();
		viewtitle_edit_fence.setSureListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCallback != null){
					// The name is trimmed and written into the fence before validation, so even a
					// rejected tap updates the fence's name.
					mFence.fenceName = edit_edit_postion_name.getText().toString().trim();
					// All four fields must be non-empty; radius only becomes non-empty once a
					// radio button is checked, and lat/lng once the map is tapped or the fence
					// arrived with them.
					if(!TextUtils.isEmpty(mFence.fenceName)
							&&!TextUtils.isEmpty(mFence.lat)
							&&!TextUtils.isEmpty(mFence.lng)
							&&!TextUtils.isEmpty(mFence.radius)){
						mCallback.onSureCallback(mFence);
			    		// Returns to the previous back-stack entry only after the callback has
			    		// received the fence.
			    		getFragmentManager().popBackStack();
					}else{
						ToastUtil.showToast(getActivity(), R.string.information_Incomplete, 3000);
					}
				}
			}
		});
		
		//用户输入的标识名称
		edit_edit_postion_name = (EditText)view.findViewById(R.id.edit_edit_postion_name);
		edit_edit_postion_name.setText(mFence.fenceName);
		//地图搜索的关键字
		edit_edit_postion_search = (EditText)view.findViewById(R.id.edit_edit_postion_search);
		//地理围栏单选
		radiogroup_fence_distence = (RadioGroup)view.findViewById(R.id.radiogroup_fence_distence);
		
		radio_distence_150m = (RadioButton)view.findViewById(R.id.radio_distence_150m);
		radio_distence_300m = (RadioButton)view.findViewById(R.id.radio_distence_300m);
		radio_distence_1km = (RadioButton)view.findViewById(R.id.radio_distence_1km);
		radio_distence_1_5km = (RadioButton)view.findViewById(R.id.radio_distence_1_5km);
		radio_distence_3_2km = (RadioButton)view.findViewById(R.id.radio_distence_3_2km);		
		LogUtil.d(TAG, "mFence.radios = "+mFence.radius);
		//地理围栏 半径大小单选监听
		radiogroup_fence_distence.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a radius string, e.g. checking radio_distence_1km
				// sets radius to "1000"; an unknown id leaves the radius unchanged.
				switch (checkedId) {
				case R.id.radio_distence_150m:
					mFence.radius = RADIUS_150;
					break;

				case R.id.radio_distence_300m:
					mFence.radius = RADIUS_300;
					break;

				case R.id.radio_distence_1km:
					mFence.radius = RADIUS_1000;
					break;

				case R.id.radio_distence_1_5km:
					mFence.radius = RADIUS_1500;
					break;

				case R.id.radio_distence_3_2km:
					mFence.radius = RADIUS_3200;
					break;
				default:
					break;
				}
				// Redraws only when a centre is already known; otherwise only the radius is stored
				// and the circle appears on the next map tap.
				if(!TextUtils.isEmpty(mFence.lat)&&!TextUtils.isEmpty(mFence.lng)){
					double dou_lat = Double.valueOf(mFence.lat);
	                double dou_lng = Double.valueOf(mFence.lng);
					if (mCircle != null) {
						mCircle.remove();//删除原有的圆圈
					}
					LatLng latLng = new LatLng(dou_lat, dou_lng);
					// Unlike a map tap, a radius change also recentres the camera on the fence and
					// sets zoom level 14.
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));//将对应经纬度显示在地图中心
					googleMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOMTO));//按默认变焦系数显示
					CircleOptions circleOptions = new CircleOptions();
					// Radius is in metres, so "1000" gives a 1000 m circle around the stored
					// centre, filled with the light_blue colour resource and outlined 3 pixels
					// wide in red.
					circleOptions.center(new LatLng(dou_lat, dou_lng))
								 .radius(Double.valueOf(mFence.radius))
								 .fillColor(getResources().getColor(R.color.light_blue))
								 .strokeColor(Color.RED)
								 .strokeWidth(3);
					mCircle = googleMap.addCircle(circleOptions);//半径大小可更改
				}
				
			}
		});
		
		// Runs after the listener is attached, so checking the saved radius here fires
		// onCheckedChanged and draws the initial circle when the fence already has a centre. A
		// radius matching none of the constants leaves every button unchecked.
		if(RADIUS_150.equals(mFence.radius)){
			radio_distence_150m.setChecked(true);
		}else if(RADIUS_300.equals(mFence.radius)){
			radio_distence_300m.setChecked(true);
		}else if(RADIUS_1000.equals(mFence.radius)){
			radio_distence_1km.setChecked(true);
		}else if(RADIUS_1500.equals(mFence.radius)){
			radio_distence_1_5km.setChecked(true);
		}else if(RADIUS_3200.equals(mFence.radius)){
			radio_distence_3_2km.setChecked(true);
		}
		return view;
	}
	
	  /**
     * 获取GoogleMap并设置一些属性
     */
    private void setUpMapIfNeeded() {
        	// Only the first call per view fetches the map; onDestroyView resets googleMap to null
        	// so a recreated view fetches the new one.
        	if (googleMap == null) {
				FragmentManager fm = getChildFragmentManager();
				// 获取到Map.
				googleMap = ((SupportMapFragment) fm
						.findFragmentById(R.id.fence_map)).getMap();
				// When getMap returns null, no settings or listeners are installed.
				if (googleMap != null) {
					UiSettings uisettings = googleMap.getUiSettings();
					if (uisettings != null) {
						uisettings.setZoomControlsEnabled(false);//设置是否关闭Google自带的缩放按钮。
					}
					setUpMap();
				}
        	}
    }
    /** 
     * 设置GoogleMap属性
     */
    private void setUpMap() {
    	googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);// 设置地图类型
    	// Registers this fragment for location updates and map taps; taps reach onMapClick, which
    	// sets the fence centre.
    	googleMap.setOnMyLocationChangeListener(this);// 设置定位监听
    	googleMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置是否关闭Google自带的定位按钮
    	googleMap.setMyLocationEnabled(true);// 开启我的位置
    	googleMap.setOnMapClickListener(this);
    }
    @Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG,"onResume()");
		if (googleMap != null) {
			// Turns the my-location layer back on after onPause switched it off.
			googleMap.setMyLocationEnabled(true);
		}
	} 

	/**
	 * 关闭定位
	 */
	@Override
	public void onPause() {
		// The my-location layer is switched off while paused and re-enabled in onResume.
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
		}
		super.onPause();
		LogUtil.d(TAG,"onPause()");
		stopLocation();
	}

	/**
	 * 移除地图Fragment
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the map reference makes setUpMapIfNeeded fetch a fresh map when the view is
		// recreated.
		googleMap = null;
		Fragment f = getChildFragmentManager().findFragmentById(R.id.fence_map);
		if (f != null) {
		    // commitAllowingStateLoss lets the removal go through even after the activity state
		    // has been saved, where a plain commit would throw.
		    getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d(TAG,"onSaveInstanceState()");
		// Restored in onCreate. A name typed but not confirmed is not included, since only the
		// sure button copies the field into the fence.
		outState.putSerializable("fence", mFence);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG,"onDestroy()");
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	public void setOnEditFenceGoogleSureCallback(OnEditFenceGoogleSureCallback callback) {
		mCallback = callback;
	}
	/**
	 * 停止定位
	 */
	private void stopLocation() {
	}

	@Override
	public void onMyLocationChange(Location location) {
		
	}
	@Override
	public void onMapClick(LatLng latLng) {
		LogUtil.i(TAG, latLng.longitude+"坐标"+latLng.latitude);
		//更新用户输入的经纬度信息
		if(mFence != null){
			// Coordinates are stored as decimal strings, e.g. a tap at 22.54, 114.05 gives lat
			// "22.54" and lng "114.05".
			mFence.lat = String.valueOf(latLng.latitude);
			mFence.lng = String.valueOf(latLng.longitude);	
		}

		// A centre is recorded even without a radius; the circle is drawn only once a radius
		// exists, otherwise the user is asked to choose a size first.
		if(!TextUtils.isEmpty(mFence.radius)){
			//删除上次记录的中心点和围栏
			if (mCircle != null) {
				mCircle.remove();
			}
			CircleOptions circleOptions = new CircleOptions();
			// The circle is centred on the tapped point itself, and the camera is not moved.
			circleOptions.center(latLng).radius(Double.valueOf(mFence.radius))
					.fillColor(getResources().getColor(R.color.light_blue)).strokeColor(Color.RED)
					.strokeWidth(3);
			mCircle = googleMap.addCircle(circleOptions);// 半径大小可更改
		}else{//围栏半径为空，提示用户先输入围栏半径
			ToastUtil.showToast(getActivity(), R.string.please_input_size, 3000);
		}
	}
}
