/*
 * Google Maps version of the home map: it shows the selected device's reported location as one
 * drawable marker and sends map taps to the parent tab activity. onResume fetches the map,
 * configures it and requests the location from DeviceService. The handler turns the
 * MESSAGE_LOCATION_INFO reply into a Position and calls createNewCustomMarker, which clears the
 * map and adds the marker. isFirst, set by onResume and refreshMap, makes only the next redraw
 * recentre and zoom the camera.
 */
package com.midalor.fragment.map;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.midalor.R;
import com.midalor.activity.MainTabActivity;
import com.midalor.modle.DeviceLocationInfo;
import com.midalor.modle.Position;
import com.midalor.service.DeviceService;
import com.midalor.service.ImageService;
import com.midalor.util.SpUtil;

public class HomeGoogleMapFragment extends SupportMapFragment implements IMapCallback,
																GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationChangeListener{
	
	private Activity activity;//上下文
	private DeviceService deviceService;//服务
	private ImageService imageService;//图片服务
	
	private GoogleMap map;
	private Marker mMarker;
	/**
	 * Position of the current marker, overwritten on each redraw.
	 */
	private LatLng latLng;
	
	private Position position;//实际位置点
	
	/**
	 * Same reply handling as the AMap fragment: a null reply or an empty latitude is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DeviceService.MESSAGE_LOCATION_INFO :
				
				DeviceLocationInfo.DeviceLocation location = (DeviceLocationInfo.DeviceLocation)msg.obj;
				
				if(location != null && !TextUtils.isEmpty(location.lat)){
					position = new Position();
					position.deviceid = SpUtil.getInstance(activity).getSelectedDeviceID();
					position.name = SpUtil.getInstance(activity).getSelectedDeviceName();
					position.lng = Double.parseDouble(location.lng);
					position.lat = Double.parseDouble(location.lat);
					position.strStatus = "";
					position.time = location.reportedDate;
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
		
		super.onAttach(activity);
		// 获取实例
		deviceService = new DeviceService(handler);
		// Both services share the handler, so their results are processed by handleMessage.
		imageService = new ImageService(handler);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isFirst = true;
		
		map = getMap();
		// When getMap returns null, this resume neither configures the map nor requests a
		// location.
		if (map != null){
			setUpMap();
			deviceService.getDeviceLocation();
		}

	}
	
	private void setUpMap() {
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);// 普通地图模式
		
		map.setOnMyLocationChangeListener(this);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		// Shows the phone's own location layer while the button at the line above stays hidden.
		map.setMyLocationEnabled(true);
		map.setOnMapClickListener(this);
	}

	@Override
	public void onMyLocationChange(Location arg0) {
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
		// Uses getActivity rather than the stored activity; the cast requires a MainTabActivity as
		// the parent.
		MainTabActivity tabActyity = (MainTabActivity) getActivity().getParent();
		tabActyity.onclickBabyCare();
	}
	
	private boolean isFirst = true;
	
	/**
	 * 设置自定义地图标签
	 */
	protected void createNewCustomMarker() {
		MarkerOptions markerOption;
		
		//设置位置
		latLng = new LatLng(position.lat, position.lng);
		
		// Removes the previous marker so that only the latest location is drawn.
		map.clear();//先清空
		if( isFirst ){
			// The centre is offset 0.01 degrees north, as in the AMap version, so the marker sits
			// below the centre.
			LatLng camera = new LatLng(position.lat+0.01, position.lng);
			map.moveCamera(CameraUpdateFactory.newLatLng(camera));// 设置地图中心点
			map.moveCamera(CameraUpdateFactory.zoomTo(13));// 默认缩放为13
			isFirst = false;
		}
		
		// 设置 地图控制  
		UiSettings uisettings = map.getUiSettings();  
		// Zoom buttons are hidden again on every redraw, and only when getUiSettings returns
		// settings.
		if (uisettings != null) {  
			uisettings.setZoomControlsEnabled(false);// 设置默认缩放按钮  
		}
		
		// 设置自定义地图标签图片，不可拖动
		markerOption = new MarkerOptions().position(latLng).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.baby_head));
		// 显示自定义地图标签
		mMarker = map.addMarker(markerOption);
    }
	
	@Override
	public void refreshMap() {
		// Unlike the AMap version, the old marker is cleared at once; nothing happens while the
		// map is null.
		if(map != null){
			isFirst = true;
			map.clear();
			deviceService.getDeviceLocation();
		}
	}
}
