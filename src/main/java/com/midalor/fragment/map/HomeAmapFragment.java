/*
 * Shows the selected device's last reported location as a single custom marker on an AMap 2D map,
 * and sends taps on the map or the marker to the parent tab activity. onAttach creates both
 * services around one shared handler, and onResume asks DeviceService for the location and wires
 * the map listeners. The reply reaches the handler as MESSAGE_LOCATION_INFO, which builds a
 * Position and calls createNewCustomMarker to redraw the map. onResume and refreshMap set isFirst,
 * so the camera is recentred only for the first marker drawn after either of them. The MapView is
 * created once and returned again on later view creations.
 */
package com.midalor.fragment.map;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.DeviceLocationInfo;
import com.midalor.modle.Position;
import com.midalor.service.DeviceService;
import com.midalor.service.ImageService;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.SpUtil;

public class HomeAmapFragment extends BaseFragment implements IMapCallback, AMap.OnMarkerClickListener, AMap.OnMapClickListener{

	private static final String TAG = "HomeAmapFragment"; // 作为LOG

	private Activity activity;
	private View mapLayout;

	private AMap aMap;
	
	private ImageService imageService;//图片
	private DeviceService deviceService;//设备
	
	/**
	 * Holds the marker most recently added by createNewCustomMarker; onMarkerClick compares the
	 * tapped marker against it.
	 */
	private Object mMarker;// 地图覆盖物

	/**
	 * Replaced on every accepted location reply and read by createNewCustomMarker for the marker
	 * and camera coordinates.
	 */
	private Position position;//实际位置点
	private MapView mapView;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment; both services post their results here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DeviceService.MESSAGE_LOCATION_INFO :
				
				DeviceLocationInfo.DeviceLocation location = (DeviceLocationInfo.DeviceLocation) msg.obj;
				
				// A null reply or an empty latitude is ignored, and the marker already on the map
				// stays in place.
				if(location != null && !TextUtils.isEmpty(location.lat)){
					position = new Position();
					// The id and name come from the stored device selection, not from the reply.
					position.deviceid = SpUtil.getInstance(activity).getSelectedDeviceID();
					position.name = SpUtil.getInstance(activity).getSelectedDeviceName();
					position.lng = Double.parseDouble(location.lng);
					position.lat = Double.parseDouble(location.lat);
					position.strStatus = "";
					position.time = location.reportedDate;
					
					Log.d(TAG,"position.lng = "+position.lng);
					Log.d(TAG,"position.lat = "+position.lat);
				
					createNewCustomMarker();
				}
				break;

			default:
				break;
			}
		};
	};


	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Both services report through the same handler; only MESSAGE_LOCATION_INFO is acted on.
		imageService = new ImageService(handler);
		deviceService = new DeviceService(handler);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The MapView survives view recreation, so savedInstanceState is passed to it only on this
		// first creation.
		if( mapView == null ){
			LogUtil.i(TAG, "onCreateView");
			mapView = new MapView(activity);
			mapView.onCreate(savedInstanceState);
			// 初始化地图
			if (aMap == null) {
				aMap = mapView.getMap();
			}else{
				if (mapLayout.getParent() != null)
					((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
			}
			return mapView;
		}else{
			return mapView;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Resetting isFirst before the request means the reply that follows recentres the camera.
		isFirst = true;
		// The result is delivered to handler as MESSAGE_LOCATION_INFO, which redraws the marker.
		deviceService.getDeviceLocation();
		setUpMap();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * 设置地图
	 */
	private void setUpMap() {
		// 地图界面设置
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示
		// Both listeners are this fragment, so a tap on the marker or on the map ends in
		// onclickBabyCare.
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
	}
	
	/**
	 * 单击地图时回调
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		// The cast requires that the hosting activity is embedded in a MainTabActivity.
		MainTabActivity tabActyity = (MainTabActivity) activity.getParent();
		tabActyity.onclickBabyCare();
	}
	
	/**
	 * True means the next marker drawn also moves the camera; createNewCustomMarker clears it
	 * after the first move.
	 */
	private boolean isFirst = true;
	
	/**
	 * 设置自定义地图标签
	 */
	private View createNewCustomMarker() {
		// The marker layout is inflated fresh on each redraw and becomes the marker bitmap through
		// fromView below.
		View view = LayoutInflater.from(activity).inflate(R.layout.view_marker_baby, null);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_marker_icon);
		
		//设置位置
		LatLng latlng = new LatLng(position.lat, position.lng);
	
		MarkerOptions markerOption;
		LogUtil.i(TAG, "position.lat:" + position.lat + "--position.lng:" + position.lng);
		
		// The icon is filled before fromView captures the view as the marker image.
		imageService.setImage(icon, HeremiCommonConstants.DEVICE_USER_ID, 2);

		// Removes every overlay, including the previous marker, so only one device marker is
		// shown.
		aMap.clear();//先清空
		
		if( isFirst ){
			// Centres the camera 0.01 degrees of latitude north of the device, which places the
			// marker below the centre; for example, latitude 22.54 gives a centre of 22.55.
			LatLng camera = new LatLng(position.lat+0.01, position.lng);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(camera));// 设置地图中心点
			// The zoom is applied as a second camera move, after the centre has been set.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));//默认显示缩放为13
			isFirst = false;
		}
		
		markerOption = new MarkerOptions().position(latlng).draggable(false).icon(BitmapDescriptorFactory.fromView(view));
		// The returned marker is kept so that onMarkerClick can recognise it.
		mMarker = aMap.addMarker(markerOption);
		
        return view;
    }
	
	/**
	 * 监听点击Marker事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(mMarker)) {
			MainTabActivity tabActyity = (MainTabActivity) activity.getParent();
			tabActyity.onclickBabyCare();
		}
		// Returning false lets the map run its default marker-click handling as well.
		return false;
	}

	@Override
	public void refreshMap() {
		// The map is not cleared here; the old marker stays until the new reply redraws it.
		isFirst = true;
		deviceService.getDeviceLocation();
	}

}
