/*
 * Lets the user edit one geofence on an AMap 2D map (its name, centre and radius) and hands the
 * result back through OnEditFenceSureCallback. The Fence passed in is edited in place and is saved
 * across recreation under the "fence" key. Picking a POI in POISearchActivity sets the centre, and
 * a radius button sets the size. Each such change recentres the map, redraws the single circle and
 * starts an asynchronous reverse geocode whose address fills the search field. A network location
 * fix centres the map only when the fence has no coordinates yet, and it stores the city in shared
 * preferences.
 */
package com.midalor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.POISearchActivity;
import com.midalor.modle.Fence;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.util.gaode.AMapUtil;
import com.midalor.view.NetLoadingDialog;

import java.util.ArrayList;

public class EditFenceFragment extends BaseFragment implements AMapLocationListener, AMap.OnMapClickListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener {

	private static final String TAG = "EditFenceFragment";

	/**
	 * Request code for the POI search activity; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int INTENT_RECODE = 1;

	/**
	 * Radii are strings because Fence.radius is a string. They are parsed to doubles as the circle
	 * radius in metres, and compared with equals to pick the initial radio button.
	 */
	private static final String RADIUS_150 = "150";
	private static final String RADIUS_300 = "300";
	private static final String RADIUS_1000 = "1000";
	private static final String RADIUS_1500 = "1500";
	private static final String RADIUS_3200 = "3200";

	private static final float ZOOMTO = 15;

	private ViewTitleBar viewtitle_edit_fence;

	private MapView mMapView;

	private GeocodeSearch geocoderSearch;
	private AMap mAMap;
	private LocationManagerProxy mAMapLocationManager;
	private SharedPreferences sp;

	private OnEditFenceSureCallback mCallback;

	private EditText edit_edit_postion_name;
	private EditText edit_edit_postion_search;
	private RadioGroup radiogroup_fence_distence;

	private RadioButton radio_distence_150m;
	private RadioButton radio_distence_300m;
	private RadioButton radio_distence_1km;
	private RadioButton radio_distence_1_5km;
	private RadioButton radio_distence_3_2km;


	private String addressName;

	/**
	 * Edited in place: the radio listener, the POI result and the confirm handler all write into
	 * this same object, which the callback then receives.
	 */
	private Fence mFence;

	/**
	 * The only fence circle on the map. Every redraw removes it before adding a new one, so
	 * circles never stack.
	 */
	private Circle mCircle;

	/**
	 * Centre marker; a POI result removes the previous one before adding its own.
	 */
	private Marker mMarker;

	NetLoadingDialog mNetLoadingDialog;


	/**
	 * The fence must be non-null, because its fields are logged here and read throughout the view
	 * setup.
	 */
	public EditFenceFragment(Fence fence) {
		mFence = fence;
		LogUtil.d(TAG, "mFence.lat =" + mFence.lat);
		LogUtil.d(TAG, "mFence.lng = " + mFence.lng);
		LogUtil.d(TAG, "mFence.name = " + mFence.fenceName);
	}

	/**
	 * Fragment recreation uses this constructor; onCreate restores the fence from the saved state.
	 */
	public EditFenceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the copy written by onSaveInstanceState, so a recreated fragment keeps the
			// edits made before recreation.
			mFence = (Fence) savedInstanceState.getSerializable("fence");
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_fence_layout, container, false);

		sp = getActivity().getSharedPreferences("preferences_key", Context.MODE_PRIVATE);

		mMapView = (MapView) view.findViewById(R.id.eidt_fence_map);
		// The saved state is forwarded to the MapView before init() fetches the map from it.
		mMapView.onCreate(savedInstanceState);
		init();

		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);

		viewtitle_edit_fence = (ViewTitleBar) view.findViewById(R.id.viewtitle_edit_fence);
		viewtitle_edit_fence.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		viewtitle_edit_fence.setSureListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, confirm does nothing, not even validation.
				if (mCallback != null) {
					// The trimmed name is written into the fence before validation, so it is kept
					// even when the check fails.
					mFence.fenceName = edit_edit_postion_name.getText().toString().trim();
					if (!(TextUtils.isEmpty(mFence.fenceName) || TextUtils.isEmpty(mFence.lat)
							|| TextUtils.isEmpty(mFence.lng) || TextUtils.isEmpty(mFence.radius))) {
						mCallback.onSureCallback(mFence);
						// Pops only after the callback has received the fence.
						getFragmentManager().popBackStack();
					} else {
						ToastUtil.showToast(getActivity(), R.string.information_Incomplete, 3000);
					}
				}

			}
		});

		edit_edit_postion_name = (EditText) view.findViewById(R.id.edit_edit_postion_name);
		edit_edit_postion_name.setText(mFence.fenceName);
		// A fence named with the custom label starts with an empty name field, so the user types
		// their own name.
		if (getResources().getString(R.string.custom).equals(mFence.fenceName)) {
			edit_edit_postion_name.setText("");
		}
		if (getResources().getString(R.string.home).equals(mFence.fenceName)
				|| getResources().getString(R.string.school).equals(mFence.fenceName)) {
			// The home and school names are fixed, so their field cannot be edited.
			edit_edit_postion_name.setEnabled(false);
		}
		edit_edit_postion_search = (EditText) view.findViewById(R.id.edit_edit_postion_search);
		edit_edit_postion_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开活动
				String poi = edit_edit_postion_search.getText().toString().trim();
				// The current field text is passed as the starting query; the chosen POI comes
				// back through onActivityResult.
				Intent search_intent = new Intent();
				search_intent.setClass(getActivity(), POISearchActivity.class);
				search_intent.putExtra("INTENT_POI", poi);
				startActivityForResult(search_intent, INTENT_RECODE);
			}
		});

		radiogroup_fence_distence = (RadioGroup) view.findViewById(R.id.radiogroup_fence_distence);
		radio_distence_150m = (RadioButton) view.findViewById(R.id.radio_distence_150m);
		radio_distence_300m = (RadioButton) view.findViewById(R.id.radio_distence_300m);
		radio_distence_1km = (RadioButton) view.findViewById(R.id.radio_distence_1km);
		radio_distence_1_5km = (RadioButton) view.findViewById(R.id.radio_distence_1_5km);
		radio_distence_3_2km = (RadioButton) view.findViewById(R.id.radio_distence_3_2km);


		LogUtil.d(TAG, "mFence.radios = " + mFence.radius);

		// Registered before the initial selection below, so checking the stored radius runs this
		// listener and draws the circle for an existing fence.
		radiogroup_fence_distence.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				}
				// Without a centre, only the radius is stored. When lat and lng are present they
				// must parse as doubles. Example: choosing 300 m removes the old circle and draws
				// a 300 m circle around the fence centre.
				if (!TextUtils.isEmpty(mFence.lat) && !TextUtils.isEmpty(mFence.lng)) {
					double dou_lat = Double.valueOf(mFence.lat);
					double dou_lng = Double.valueOf(mFence.lng);
					if (mCircle != null) {
						mCircle.remove();
					}
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(dou_lat, dou_lng)));
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOMTO));
					// Reverse geocoding runs asynchronously, and its address reaches the search
					// field through onRegeocodeSearched.
					getAddress(AMapUtil.convertToLatLonPoint(new LatLng(dou_lat, dou_lng)));
					CircleOptions circleOptions = new CircleOptions();
					circleOptions.center(new LatLng(dou_lat, dou_lng))
							.radius(Double.valueOf(mFence.radius))
							.fillColor(getResources().getColor(R.color.light_blue))
							.strokeColor(Color.RED)
							.strokeWidth(3);

					mCircle = mAMap.addCircle(circleOptions);
				}
			}
		});
        // An empty radius selects the 150 m button. A value outside the five constants selects no
        // button and leaves the radius as given.
        if (TextUtils.isEmpty(mFence.radius)) {
            radio_distence_150m.setChecked(true);
        } else if (RADIUS_150.equals(mFence.radius)) {
			radio_distence_150m.setChecked(true);
		} else if (RADIUS_300.equals(mFence.radius)) {
			radio_distence_300m.setChecked(true);
		} else if (RADIUS_1000.equals(mFence.radius)) {
			radio_distence_1km.setChecked(true);
		} else if (RADIUS_1500.equals(mFence.radius)) {
			radio_distence_1_5km.setChecked(true);
		} else if (RADIUS_3200.equals(mFence.radius)) {
			radio_distence_3_2km.setChecked(true);
		}

		mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
		// Location is requested only here, so once onPause stops it, resuming this view brings no
		// further fixes.
		mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, this);// 设置定位监听
		return view;
	}

	private void init() {
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			setUpMap();
		}

	}

	/**
	 * Sets the icon and outline for the my-location layer and registers this fragment for map
	 * clicks, which onMapClick ignores.
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.strokeWidth(1);

		mAMap.setOnMapClickListener(this);
		mAMap.setMyLocationStyle(myLocationStyle);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		// The MapView receives each lifecycle call from this fragment, as the map library
		// requires.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause()");
		mMapView.onPause();
		// Location updates end with the pause, and stopLocation also releases the manager.
		stopLocation();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d(TAG, "onSaveInstanceState()");
		// Saved under the key that onCreate reads back.
		outState.putSerializable("fence", mFence);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy()");
		mMapView.onDestroy();
	}

	public void setOnEditFenceSureCallback(OnEditFenceSureCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled search changes nothing.
		if (-1 == resultCode) {
			if (INTENT_RECODE == requestCode) {
				if (null != data) {
					ArrayList<PoiItem> poiItems = data.getParcelableArrayListExtra("data");
					if (poiItems != null && poiItems.size() > 0) {
						// Only the first POI in the returned list is used.
						PoiItem item = poiItems.get(0);
						LatLonPoint latlng = item.getLatLonPoint();
						double lat = latlng.getLatitude();
						double lng = latlng.getLongitude();
						if (mFence != null) {
							mFence.lat = String.valueOf(lat);
							mFence.lng = String.valueOf(lng);
						}
						LatLng latLng = new LatLng(lat, lng);
						getAddress(AMapUtil.convertToLatLonPoint(latLng));
						mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
						mAMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOMTO));
						// 画marker
						if (mMarker != null) {
							mMarker.remove();
						}
						mMarker = mAMap.addMarker(new MarkerOptions()
								.position(latLng)
								.draggable(false)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
						// Without a radius, the centre is still saved and marked, but no circle is
						// drawn and the user is asked for a size.
						if (!TextUtils.isEmpty(mFence.radius)) {
							if (mCircle != null) {
								mCircle.remove();
							}
							CircleOptions circleOptions = new CircleOptions();
							circleOptions.center(latLng)
									.radius(Double.valueOf(mFence.radius))
									.fillColor(getResources().getColor(R.color.light_blue))
									.strokeColor(Color.RED)
									.strokeWidth(3);

							mCircle = mAMap.addCircle(circleOptions);
						} else {
							ToastUtil.showToast(getActivity(), R.string.please_input_size, 3000);
						}
					}
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location laction) {
		if (laction != null) {
			AMapLocation amapLocation = (AMapLocation) laction;
			amapLocation.getAMapException().getErrorCode();
		}

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 marks a usable fix; any other fix is dropped.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			LogUtil.d(TAG, "amapLocation_lat =" + geoLat);
			LogUtil.d(TAG, "amapLocation_lng = " + geoLng);
			LatLng latLng = new LatLng(geoLat, geoLng);
			// Only a fence without coordinates is centred on the user's position, so the view of
			// an existing fence is left alone.
			if (TextUtils.isEmpty(mFence.lat) && TextUtils.isEmpty(mFence.lng)) {
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				mAMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOMTO));
				mMarker = mAMap.addMarker(new MarkerOptions()
						.position(latLng)
						.draggable(false)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
			}
			// The city code and name are stored on every successful fix, whether or not the map
			// moved.
			sp.edit().putString("userInfo_location_city_code", amapLocation.getCityCode())
					.commit();
			sp.edit().putString("userInfo_location_city_name", amapLocation.getCity())
					.commit();

		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	public void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is treated as success. Codes 27 and 32 each get their own message, and any other
		// code gets a generic one.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
				// The formatted address replaces the search field text, so a later tap on the
				// field starts the search from it.
				edit_edit_postion_search.setText(addressName);

			} else {
				ToastUtil.showToast(getActivity(), R.string.no_search_result, 3000);
			}
		} else if (rCode == 27) {
			ToastUtil.showToast(getActivity(), R.string.intenet_exception, 3000);
		} else if (rCode == 32) {
			ToastUtil.showToast(getActivity(), R.string.error_key, 3000);
		} else {
			ToastUtil.showToast(getActivity(), R.string.search_exception, 3000);
		}
	}

	/**
	 * Removes this listener and destroys the manager; setting the field to null makes a second
	 * call do nothing.
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Shows the tapped marker's coordinates as a toast.
		LatLng latlng = marker.getPosition();
		double lat = latlng.latitude;
		double lng = latlng.longitude;
		ToastUtil.showToast(getActivity(), "lat = " + lat + "  lng = " + lng, 3000);
		return false;
	}

	/**
	 * Receives the edited fence only after its name, lat, lng and radius are all non-empty.
	 */
	public interface OnEditFenceSureCallback {
		void onSureCallback(Fence fence);
	}

}
