/*
 * Shows the selected watch's last reported position on an AMap map and gives access to chat,
 * dialing, remote listening, fences, members and the daily step count. Location data comes from a
 * DeviceService built around updateLocationHandler as a DeviceLocation message and is turned into
 * a Position and LatLng. It is then reverse-geocoded, and onRegeocodeSearched hands the status and
 * address to createNewCustomMarker, which reuses or downloads the avatar and redraws the single
 * marker. Most network calls share one Volley queue created in onCreate and stopped in onDestroy,
 * and most read the device id from the "last_device_id" preference. Each onResume restarts the
 * cycle and schedules a server step fetch 15 seconds later, which onPause cancels.
 */
package com.midalor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.GetBabyStepsDayVolleyHttp;
import com.midalor.http.GetBabyStepsDayVolleyHttp.SongListCallBack;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.http.InstructionVolleyHttp.InstructionCallback;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.modle.DetailStepforDay;
import com.midalor.modle.DeviceLocationInfo;
import com.midalor.modle.DeviceLocationInfo.DeviceLocation;
import com.midalor.modle.Position;
import com.midalor.service.DeviceService;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.ListenerUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.SpUtil;
import com.midalor.util.ToastUtil;
import com.midalor.util.gaode.AMapUtil;
import com.midalor.view.PopupWindowBabyCareMenu;
import com.midalor.view.PopupWindowBabyCareMenu.BabyCareMenuCallbick;
import com.midalor.view.ReloginDialog;
import com.midalor.view.dialog.InputDialog;
import com.midalor.view.dialog.SureAndCancelDialog;
import com.midalor.webService.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝贝看护页面
 *
 */
public class BabyCareActivity extends BaseActivity implements OnClickListener,
OnGeocodeSearchListener,BabyCareMenuCallbick,InfoWindowAdapter,OnInfoWindowClickListener{

	
	private static final String TAG ="BabyCareActivity";
	/**
	 * Message code for the handler case that re-requests the device location; onResume sends it on
	 * every resume.
	 */
	private static final int LOCATIONHANDLER = 272;
	
	private ViewTitleBar viewtitle_baby_care;
	private ImageView imagev_baby_care_chat,imagev_baby_care_call,imagev_baby_care_listen;
	private ImageView image_nurse_add_per,image_nurse_location;
	private TextView tv_listen_time_count;
	private MapView mMapView;
	private AMap mAMap;
	private GeocodeSearch geocoderSearch;
	private LatLng latLng;
	private CheckBox checkbox_map_type;
	private View step_in;
	private TextView step_in_show_tv;
	private TimeCount mTimeCount;
	/**
	 * Set true in each onResume; the first marker drawn afterwards recenters the camera and zooms
	 * to level 15, then clears it, so later updates leave the user's pan and zoom alone.
	 */
	private boolean isFirst;
	
	/**
	 * Total length in milliseconds of the listen countdown; TimeCount ticks once per second, so
	 * the label counts 30s down to 1s.
	 */
	private static final int TIME =30000;
	private Activity mActivity;

	
	private Thread getLocationThread = null;
	
	private RequestQueue mRequestQueue;
	private boolean start;
	private boolean startRefush;
	private Position position;
	
	/**
	 * Reset value for cutdown; updateLocation restores cutdown to it, while onResume sets cutdown
	 * to 1.
	 */
	private int cutdowntime = 15;
	private int cutdown = cutdowntime;
	private Marker mMarker;
	/**
	 * Parsed from the "last_device_id" preference in onResume; it stays -1 if that preference is
	 * empty, which changes the notice-dot key to "-1,NOTICE_MESSAGE".
	 */
	private int deviceId = -1;
	private DeviceService deviceService;
	private String deviceNumber;
	/**
	 * 是否是第一次进入
	 */
	private boolean firstLoad;
	private BabayStepsdetailDBDao babaystepsdbdao;
	/**
	 * Local cache of per-day step records, read in onResume so the step label has a value before
	 * the server reply arrives.
	 */
	private int gps;
	private SharedPreferences sp;
	/**
	 * 引导Dialog是否已展示的key
	 */
	public static final String CARENOTFirst = "care_not_first";
	/**
	 * 退出的时间
	 */
	private long mExitTime;

	/**
	 * Order matters here: the map view must receive onCreate before getMap is called, and the
	 * DeviceService needs updateLocationHandler, which field initialisation has already built.
	 * Views are bound last in initView, so code here must not touch view fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_layout);
		// Single request queue used by every Volley call in this activity; onDestroy stops it.
		mRequestQueue = Volley.newRequestQueue(this);
		this.mActivity=this;
		this.sp=getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.baby_care_map);
		//在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mMapView.onCreate(savedInstanceState);
		if (mAMap == null) {
			mAMap = mMapView.getMap();
		}
		// The service is given updateLocationHandler, which is where
		// DeviceService.MESSAGE_LOCATION_INFO messages are handled.
		deviceService=new DeviceService(updateLocationHandler);
		UiSettings uisettings = mAMap.getUiSettings();
		if(uisettings != null){
			//隐藏缩放控件
			uisettings.setZoomControlsEnabled(false);
		}
		// Only does work when a device id is stored; with an empty "last_device_id" no location
		// request is made.
		getDeviceLocation();
		
		
		// Toggles the info window of mMarker, the one marker this screen draws, and ignores which
		// marker was hit. isShowInfoWindow starts true because createNewCustomMarker opens the
		// window as soon as it adds the marker.
		mAMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				if(isShowInfoWindow==true){
					mMarker.hideInfoWindow();
					isShowInfoWindow=false;
				}else{
					mMarker.showInfoWindow();
					isShowInfoWindow=true;
				}
				// Returning true consumes the click, so the map does not run its own default
				// marker-click handling on top of the toggle.
				return true;
			}
		});
		// The activity renders both the info window frame and its contents through getInfoWindow
		// and getInfoContents.
		mAMap.setInfoWindowAdapter(this);
		
		babaystepsdbdao=BabayStepsdetailDBDao.getInstants(mActivity);
		
		// Reverse-geocode results come back asynchronously through onRegeocodeSearched on this
		// activity.
		geocoderSearch=new GeocodeSearch(this);
    	geocoderSearch.setOnGeocodeSearchListener(this);
		
		initView();
	}
	/**
	 * Main-thread dispatcher for three kinds of messages. The first refreshes the location, the
	 * second is the delayed step fetch, and the third is a new DeviceLocation. That third case
	 * starts the marker pipeline.
	 */
	private  Handler updateLocationHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			
			switch(msg.what){
			case LOCATIONHANDLER:
				try {
					// Exceptions while requesting the location are caught and printed, so a failed
					// refresh does not stop later messages.
					super.handleMessage(msg);
					
					getDeviceLocation();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Delayed step fetch scheduled by onResume. Pending copies are removed first, so only
			// one fetch runs even if several resumes queued it; it asks the server for today's
			// steps of the stored device.
			case 110:
				removeMessages(110);
				getDaySteps(sp.getString("last_device_id", ""),AndroidUtil.getCurrentDate());
				break;
			// New location from DeviceService; msg.obj is expected to be a DeviceLocation.
			case  DeviceService.MESSAGE_LOCATION_INFO:
				
				DeviceLocation deviceLocation=(DeviceLocationInfo.DeviceLocation) msg.obj;
				if(deviceLocation!=null){
					// Only lat is tested for emptiness; when it is empty the whole update is
					// skipped and the map keeps the previous marker.
					if(!TextUtils.isEmpty(deviceLocation.lat)){
						
						// A fresh Position replaces the shared field before the geocode query
						// starts; onRegeocodeSearched and createNewCustomMarker read it later for
						// status, time and coordinates.
						position=new Position();
						position.deviceid = SpUtil.getInstance(BabyCareActivity.this).getSelectedDeviceID();
						position.name = SpUtil.getInstance(BabyCareActivity.this).getSelectedDeviceName();
						position.lng=Double.parseDouble(deviceLocation.lng);
						position.lat=Double.parseDouble(deviceLocation.lat);
						position.strStatus = deviceLocation.online;	
						// The online flag is kept both as text and as an int; onRegeocodeSearched
						// picks the status label from the int, with 2 giving offline.
						position.intStatus = Integer.parseInt(deviceLocation.online);
						position.time = deviceLocation.reportedDate;
						
						Log.d(TAG, "position.lng = "+position.lng);
						Log.d(TAG, "position.lat = "+position.lat);
						latLng = new LatLng(position.lat,position.lng);
						
						// The camera is centred immediately, before the address is known; the
						// marker is only drawn once reverse geocoding succeeds.
						mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
						
						//位置还原
						RegeocodeQuery query = new RegeocodeQuery(AMapUtil.convertToLatLonPoint(latLng), 200,
								GeocodeSearch.AMAP);
						// The query uses a 200-metre search radius and AMap coordinates; the
						// result is delivered to onRegeocodeSearched.
						geocoderSearch.getFromLocationAsyn(query);
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Last avatar download started by createNewCustomMarker; each new download overwrites the
	 * reference.
	 */
	ImageRequest imageRequest;
	/**
	 * 是否显示InfoWindow
	 */
	private boolean isShowInfoWindow=true;
	/**
	 * 添加围栏按钮
	 */
	private ImageView image_nurse_add_position;
	/**
	 * 是否定位
	 */
	private boolean isLocation=true;
	/**
	 * Runs on every return to the screen. It re-reads the device id, requests a location, shows
	 * the guide dialog on first use and updates the notice dot. It then loads the day's steps and
	 * adjusts which buttons the device model allows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		
		start = true;
		// Makes the next marker drawn after this resume recenter and zoom again.
		isFirst = true;
		if(!TextUtils.isEmpty(sp.getString("last_device_id", ""))){
			deviceId=Integer.valueOf(sp.getString("last_device_id", ""));
		}
		
		cutdown = 1;
		// Sent rather than called directly, so the location request runs after onResume returns.
		updateLocationHandler.sendEmptyMessage(LOCATIONHANDLER);
		if (mAMap == null) {
			mAMap = mMapView.getMap();
		}
		mAMap.setOnInfoWindowClickListener(this);//设置InfoWindow的点击监听
		
		// The guide shows only while the CARENOTFirst flag is false; showLoadDialog sets it, so
		// the guide appears once per install.
		if(sp.getBoolean(CARENOTFirst, false)==false){
			//加载Dialog
			showLoadDialog();
		}
		
		// The key joins the device id and a fixed suffix, for example device 12 gives
		// "12,NOTICE_MESSAGE"; any stored value under it switches the menu icon to the red-dot
		// version.
		if(sp.contains(deviceId+","+"NOTICE_MESSAGE") == true){
			viewtitle_baby_care.setSureImageViewDrawable(R.drawable.nav_more_red_dot);
		}else{
			viewtitle_baby_care.setSureImageViewDrawable(R.drawable.nav_more);
		}
		//获取当天的步数
		if(!TextUtils.isEmpty(sp.getString("last_device_id", ""))){
			// The local record is keyed by today's date plus " 00:00:00" and the numeric device
			// id; with no record the label shows 0 until the server fetch 15 seconds later.
			DetailStepforDay daystdm=babaystepsdbdao.getDayDetailSteps(AndroidUtil.getCurrentDate()+" 00:00:00",Integer.parseInt(sp.getString("last_device_id", "")));
			if(daystdm!=null){
				step_in_show_tv.setText(daystdm.steps+"");
			}else{
				step_in_show_tv.setText("0");
			}
			//发送步数请求指令
			int mHour=AndroidUtil.getCurrentHour();
			// REPORT_TIME holds only an hour of day, 0 to 23, so the step-request instruction goes
			// out at most once per hour value. For example, stored 9 with current hour 10 sends
			// PEDO_REQ and stores 10, and further resumes during hour 10 send nothing.
			int lasttime=sp.getInt("REPORT_TIME", 0);
			// The delayed message 110 below reuses the handler's step case; onPause removes it so
			// it does not fire while the screen is hidden.
			if(lasttime!=mHour){
				sp.edit().putInt("REPORT_TIME", mHour).commit();
				Instruction(sp.getString("last_device_id", ""), "PEDO_REQ");
			}
			//发送消息给handler 15秒后网络请求一次步数信息
			updateLocationHandler.sendEmptyMessageDelayed(110, 15000);
		}
		String model=sp.getString("device_model", "");
		// Chat is made visible first so a model that hid it earlier gets it back; only
		// DEVICE_MODILE[3] hides it again.
		imagev_baby_care_chat.setVisibility(View.VISIBLE);
		// Models at indices 0 and 1 show the step entry, 2 and 3 hide it; any other model leaves
		// step_in as it was.
		if(com.midalor.modle.Device.DEVICE_MODILE[1].equals(model)){
			step_in.setVisibility(View.VISIBLE);
		}else if(com.midalor.modle.Device.DEVICE_MODILE[0].equals(model)){
			step_in.setVisibility(View.VISIBLE);
		}else if(com.midalor.modle.Device.DEVICE_MODILE[2].equals(model)){
			step_in.setVisibility(View.GONE);
		}else if(com.midalor.modle.Device.DEVICE_MODILE[3].equals(model)){
			step_in.setVisibility(View.GONE);
			imagev_baby_care_chat.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
		mMapView.onSaveInstanceState(outState);
	}
	/**
	 * Besides pausing the map, this cancels the pending step fetch so it cannot update the label
	 * after the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		start = false;
		if (getLocationThread != null) {
			getLocationThread.interrupt();
		}
		updateLocationHandler.removeMessages(110);
	}
	/**
	 * Cancels a running listen countdown and stops the shared queue, so pending Volley callbacks
	 * do not run against a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
	/**
	 * Binds the views, routes clicks on the action buttons to onClick, and wires the title bar and
	 * map-type checkbox. onResume depends on step_in, step_in_show_tv, viewtitle_baby_care and
	 * imagev_baby_care_chat being bound here.
	 */
	private void initView() {
		viewtitle_baby_care = (ViewTitleBar) findViewById(R.id.viewtitle_baby_care);
		imagev_baby_care_chat = (ImageView) findViewById(R.id.imagev_baby_care_chat);
		imagev_baby_care_call = (ImageView) findViewById(R.id.imagev_baby_care_call);
		imagev_baby_care_listen = (ImageView) findViewById(R.id.imagev_baby_care_listen);
		/**
		 * 获取当天的步数显示
		 */
		step_in=findViewById(R.id.step_in);
		step_in.setOnClickListener(this);
		step_in_show_tv=(TextView)findViewById(R.id.step_in_show_tv);
		
		image_nurse_add_position = (ImageView) findViewById(R.id.image_nurse_add_position);
		
		image_nurse_add_per = (ImageView) findViewById(R.id.image_nurse_add_per);
		
		image_nurse_location = (ImageView) findViewById(R.id.image_nurse_location);
		
		tv_listen_time_count = (TextView) findViewById(R.id.tv_listen_time_count);
		
		// The six action views get this activity as click listener; step_in was registered just
		// above, so onClick handles seven ids.
		ListenerUtil.setListener(this,
				imagev_baby_care_chat,
				imagev_baby_care_call,
				imagev_baby_care_listen,
				image_nurse_add_position,
				image_nurse_add_per,
				image_nurse_location);
		
		// The title bar's left button opens the device settings screen.
		viewtitle_baby_care.setCancleListen(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent set_intent=new Intent();
				set_intent.setClass(BabyCareActivity.this, BabyCareSetActivity.class);
				startActivity(set_intent);
			}
		});
		// The right button opens the drop-down menu anchored under the title bar; its choices come
		// back through onFootCallback and onNoticeCallback.
		viewtitle_baby_care.setSureListen(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PopupWindowBabyCareMenu popupwindow = new PopupWindowBabyCareMenu(BabyCareActivity.this);
				popupwindow.setFocusable(true);
				// A background drawable is set because some platform versions only let a popup
				// close on outside touch when it has one.
				popupwindow.setBackgroundDrawable(new BitmapDrawable());
				popupwindow.setOutsideTouchable(true);
				popupwindow.setMenuCallback(BabyCareActivity.this);
				popupwindow.showAsDropDown(viewtitle_baby_care, 0, 0);//相对位置
			}
		});
		/**
		 * 地图类型切换
		 */
		checkbox_map_type = (CheckBox) findViewById(R.id.checkbox_map_type);
		// Checked shows satellite tiles, unchecked the normal map.
		checkbox_map_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					if(mAMap!=null){
						mAMap.setMapType(AMap.MAP_TYPE_SATELLITE); 
					}
				}else{
					if(mAMap!=null){
						mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
					}
				}
			}
		});
	}
	/**
	 * Every button is ignored when HeremiCommonConstants.DEVICE_ID is empty, so with no selected
	 * device taps do nothing and show no message.
	 */
	@Override
	public void onClick(View view) {
		if(TextUtils.isEmpty(HeremiCommonConstants.DEVICE_ID) == false){
			switch(view.getId()){
			case R.id.imagev_baby_care_chat:
				Intent chat_intent=new Intent();
				chat_intent.setClass(BabyCareActivity.this, BabyChatActivity.class);
				startActivity(chat_intent);
				break;
			case R.id.imagev_baby_care_call:
				showCallDialog();
				
				
				break;
			case R.id.imagev_baby_care_listen:
				showListenDialog();
				break;
			case R.id.image_nurse_location : //定位
				// Throttle: the first tap clears isLocation and a 3-second timer sets it back, so
				// a second tap within 3 seconds returns early. For example, taps at 0 s and 2 s
				// give one request, and a tap at 3.5 s gives another.
				if(isLocation == true){
					isLocation = false;
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isLocation=true;
						}
					}, 3000);
				}else{
					return ;
				}
				// With a known position this asks DeviceService again and recenters on the last
				// known coordinates straight away; the new position arrives later through the
				// handler.
				if(latLng!=null){
					getDeviceLocation();
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				}
				// Runs even before any position is known, asking the watch itself to report its
				// location.
				updateLocation();
				break;
			case R.id.image_nurse_add_position:
				Intent pos_intent=new Intent();
				pos_intent.setClass(BabyCareActivity.this, BabyCareAddFenceActivity.class);
				startActivity(pos_intent);
				break;
			case R.id.image_nurse_add_per:
				Intent per_intent=new Intent();
				per_intent.setClass(BabyCareActivity.this, BabyCareAddPerActivity.class);
				startActivity(per_intent);
				break;
			case R.id.step_in:
				Intent intent = new Intent(this,BabyCareStepActivity.class);
				// Request code 5 is passed with the step screen launch.
				startActivityForResult(intent, 5);
				break;
			}
		}
	}
	
	/**
	 * Builds the GetTracking web-service call for the stored device with fixed model, time-zone
	 * and map-type values plus the UI language, run on a background thread by WebService.
	 * firstLoad is cleared after the first call.
	 */
	private void GetData(){
		if(!TextUtils.isEmpty(sp.getString("last_device_id", ""))){
			WebService ws = new WebService(this, 0, firstLoad, "GetTracking");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("DeviceID", Integer.valueOf(sp.getString("last_device_id", "")));
			property.put("Model", 0);
			property.put("TimeZones", "China Standard Time");
			property.put("MapType", "Google");
			property.put("Language", getResources().getConfiguration().locale.getLanguage()); 
			ws.SyncGetReturnByThread(property);
			firstLoad = false;	
		}
	}
	
	/**
	 * Does nothing when no device id is stored; otherwise the reply reaches updateLocationHandler
	 * as a location message.
	 */
	private void getDeviceLocation(){
		String deviceid=sp.getString("last_device_id", "");
		if(!TextUtils.isEmpty(deviceid)){
			deviceService.getDeviceLocation();
		}
		
	}
	/**
	 * 监听
	 */
	public void listenInstruction(String deviceId,String instruction){
		// Posts the given instruction for the device; on success shows a wait message for 5
		// seconds and starts the 30-second countdown that disables the listen button. Failures
		// show a network toast.
		String listen_httpUrl="http://watch.example:8090/hm/device/cwatch/instruction";
		Map<String, String> params=new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("instruction", instruction);
		InstructionVolleyHttp instructionVolleyHttp=new InstructionVolleyHttp(mActivity, mRequestQueue, true);
		instructionVolleyHttp.setCallback(new InstructionCallback() {
			
			@Override
			public void successCallback() {
				ToastUtil.showToast(BabyCareActivity.this,R.string.homeactivity_listen_dialog_waitrespon,5000);
				// One timer is created lazily and reused for later listen requests.
				if(mTimeCount==null){
					mTimeCount=new TimeCount(TIME, 1000);
				}
				mTimeCount.start();
				
			}
			
			@Override
			public void responseCallback() {
				
			}
			
			@Override
			public void faileCallbakc(int code) {
				ToastUtil.showToast(mActivity, R.string.network_faile,3000);
				
			}
		});
		instructionVolleyHttp.addJsonObjectRequest(Method.POST, listen_httpUrl, params);
	}
	
	// 请求设备上报位置
	public void updateLocation() {
		// Resets cutdown to 15 each time the watch is asked to report.
		cutdown = cutdowntime;
		if (mRequestQueue != null) {
			String call_httpUrl = "http://watch.example:8090/hm/device/cwatch/instruction";
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", sp.getString("last_device_id", ""));
			params.put("instruction", "CR");
			Log.d(TAG, "deviceid = "+sp.getString("last_device_id", ""));
			// Posts the "CR" instruction for the stored device id. Only failures are handled: a
			// generic failure toast, then a relogin dialog or offline toast for specific codes.
			JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(
					Request.Method.POST, call_httpUrl, params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d(TAG, "updateLocation.response = "+response);
							try {
								// A missing "success" key reads as false, so such a reply is
								// handled as a failure.
								boolean success = response.optBoolean("success");
								if (success == false) {
									ToastUtil.showToast(BabyCareActivity.this, R.string.faile,3000);
									int code = response.optInt("code");
									// Code 2205 and code 2204 each open a relogin dialog with a
									// different title, and 31111 adds the device-offline toast;
									// other codes get only the generic toast.
									if(2205 == code){
										ReloginDialog dialog =new ReloginDialog(mActivity) .new Builder(mActivity)
										.setTitle(R.string.relogin_token_fail)
										.create();
										dialog.show();
									}else if(2204 == code){
										ReloginDialog dialog =new ReloginDialog(mActivity) .new Builder(mActivity)
										.setTitle(R.string.relogin_other_login)
										.create();
										dialog.show();
									}else if(31111 == code){
										ToastUtil.showToast(BabyCareActivity.this, R.string.device_outline, 3000);
									}
								}
							} catch (Exception e) {
							}
						}
					}, new Response.ErrorListener() {

						// Network errors are only logged; the user sees nothing.
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "updateLocation.error = "+error);
						}
					});
			mRequestQueue.add(jsonRequest);
		}
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		//不需要解编码触发
	}

	/**
	 * Only rCode 0 with a non-null formatted address draws a marker; other results leave the map
	 * as it is. Position here was set by the handler just before the query, so it is non-null.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		//逆解码触发
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String strStatus = "";
				// Status 2 gives the offline label; 1 and every other value give the movement
				// label.
				switch (position.intStatus) {
				case 1:
					strStatus = getResources().getString(R.string.movement);
					break;
				case 2:
					strStatus = getResources().getString(R.string.offline);//离线
					break;
				default:
					strStatus = getResources().getString(R.string.movement);
					break;
				}
				String addressName = result.getRegeocodeAddress().getFormatAddress();
				createNewCustomMarker(strStatus,addressName);
			}
		}
	}
	
	/**
	 * Avatar bitmaps keyed by the "device_userId" preference, kept for the life of the activity so
	 * repeated location updates do not download the image again.
	 */
	private Map<String, Bitmap> babyIconMap = new HashMap<String, Bitmap>();
	
	/**
	 * Back needs two presses within 2000 ms to exit. For example, a first press at t sets
	 * mExitTime and shows a toast, a second at t+1.5 s finishes and ends the process, and a second
	 * at t+2.5 s only shows the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.showToast(this, R.string.one_more_exit, 3000);
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Menu callback from PopupWindowBabyCareMenu; opens the footprint history screen.
	 */
	@Override
	public void onFootCallback() {
		Intent foot_intent=new Intent();
		foot_intent.setClass(this, BabyCareFootprintActivity.class);
		startActivity(foot_intent);
	}

	@Override
	public void onNoticeCallback() {
		Intent notice_intent=new Intent();
		notice_intent.setClass(this, BabyCareNoticeActivity.class);
		startActivity(notice_intent);
	}
	/*
	 * 引导页
	 * */
	 private void showLoadDialog() {
		 // The guide dialog uses a full-screen style; tapping either image closes it and opens the
		 // settings screen.
		 View v = LayoutInflater.from(this).inflate(R.layout.dialog_care_load_layout, null);
		 ImageView imagev_care_load=(ImageView) v.findViewById(R.id.imagev_care_load);
		 ImageView imagev_care_load_icon = (ImageView) v.findViewById(R.id.imagev_care_load_icon);
		 final Dialog loadingDialog = new Dialog(this, R.style.style_dialog_full_screen);
		 loadingDialog.setContentView(v);
		 // Cancelable, so back can close the guide; the flag below is still saved, so it will not
		 // show again.
		 loadingDialog.setCancelable(true);
		 
	    imagev_care_load.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Intent set_intent=new Intent();
				set_intent.setClass(BabyCareActivity.this, BabyCareSetActivity.class);
				startActivity(set_intent);
			}
		});
	    imagev_care_load_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Intent set_intent=new Intent();
				set_intent.setClass(BabyCareActivity.this, BabyCareSetActivity.class);
				startActivity(set_intent);
			}
		});
	    loadingDialog.show();

	    // The width is set after show(), once the dialog window is in use, making the guide span
	    // the full screen width.
	    LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = AndroidUtil.getScreenWidth(mActivity);
		loadingDialog.getWindow().setAttributes(lp);
		
		sp.edit().putBoolean(CARENOTFirst, true).commit();
	 }
	 
	 /**
	  * Sends a PUT with the given parameters; on success stores deviceNumber as "device_sim" and
	  * opens the dialer with it, so later call taps in showCallDialog dial directly.
	  */
	 private void setDeviceSim(String url,Map<String, String> params){
		 JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(Request.Method.PUT,url,params,
				 new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "setWatchNumber = "+response.toString());
						try {
							boolean success = response.optBoolean("success");
							// A missing "success" key reads as false and takes the error-code
							// branch.
							if(success){
								//保存到本地
								sp.edit().putString("device_sim", deviceNumber).commit();
								//拨号
								Uri uri = Uri.parse("tel:" + deviceNumber);
								Intent intent = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(intent);
							}else{
								// 2205 and 2204 open relogin dialogs and 23111 shows an
								// update-failure toast; 23112 is tested separately and shows its
								// own phone-number toast.
								int code = response.optInt("code");
								if(2205 == code){
									ReloginDialog dialog =new ReloginDialog(mActivity) .new Builder(mActivity)
									.setTitle(R.string.relogin_token_fail)
									.create();
									dialog.show();
								}else if(2204 == code){
									ReloginDialog dialog =new ReloginDialog(mActivity) .new Builder(mActivity)
									.setTitle(R.string.relogin_other_login)
									.create();
									dialog.show();
								}else if(23111 == code){
									ToastUtil.showToast(mActivity, R.string.myset_updateinfo_fale,3000);
								}
								
								if(23112 == code){
									ToastUtil.showToast(mActivity, R.string.myset_updateinfo_fale_tel,3000);
								}
							}
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.d(TAG, "changenick error= "+error.toString());
				}
			});
		 if (mRequestQueue != null) {
			 mRequestQueue.add(request);
		 }
	 }
	 
	/**
	 * 创建新的覆盖物
	 * @param strStatus
	 * @param addressName
	 * @return 覆盖物的View
	 */
	private View createNewCustomMarker(String strStatus, String addressName) {
		// The returned view is the marker icon template; its image is set before the marker is
		// added because the icon is a snapshot of the view taken when the marker is created.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_marker_baby, null);
		final ImageView icon=(ImageView) view.findViewById(R.id.iv_marker_icon);
		// Cached path: the avatar is reused and the marker is drawn synchronously. An empty
		// device_userId is never put in the cache, so it always takes the download path.
		if(babyIconMap.containsKey(sp.getString("device_userId", "")) && babyIconMap.get(sp.getString("device_userId", ""))!=null){
				icon.setImageBitmap(babyIconMap.get(sp.getString("device_userId", "")));
				if(mAMap != null){
					LatLng latLng = new LatLng(position.lat, position.lng);
					// clear() removes every overlay, so at most one marker exists and mMarker
					// always refers to the current one.
					mAMap.clear();
					// Recenters and zooms to 15 only for the first marker after a resume; later
					// ones keep the current view.
					if(isFirst){
						mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
						mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
						isFirst=false;
					}
					// The title joins the recent-location label, the reported time and the status
					// in brackets; the snippet is the geocoded address. render shows both.
					mMarker=mAMap.addMarker(new MarkerOptions().position(latLng)
							.title(getResources().getString(R.string.recent_location)+position.time+" ["+strStatus+"]")
							.snippet(addressName)
							.draggable(false)  
							.icon(BitmapDescriptorFactory.fromView(view)));
					mMarker.showInfoWindow();//设置默认显示一个infowinfow
				}
		}else{
			// Download path: the avatar URL is built from device_userId. The success listener
			// caches and draws the image, and the error listener draws the marker with the default
			// icon, so a marker appears either way.
			String imageUrl = "http://watch.example:8090/hm/user/faceimg/"+sp.getString("device_userId", "")+"/1";
			// Passing 0 for maximum width and height asks Volley to decode at full size, using
			// ARGB_8888.
			imageRequest = new ImageRequest(imageUrl,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							icon.setImageBitmap(response);
							if(!TextUtils.isEmpty(sp.getString("device_userId", ""))){
								// Cached only under a non-empty user id, so the next update with
								// the same id takes the synchronous path.
								babyIconMap.put(sp.getString("device_userId", ""), response);
							}
							if(mAMap != null){
								LatLng latLng = new LatLng(position.lat, position.lng);
								mAMap.clear();
								if(isFirst){
									mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
									mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
									isFirst=false;
								}
								mMarker=mAMap.addMarker(new MarkerOptions().position(latLng)
										.title(getResources().getString(R.string.recent_location)+position.time+" ["+strStatus+"]")
										.snippet(addressName)
										.draggable(false)  
										.icon(BitmapDescriptorFactory.fromView(view)));
								mMarker.showInfoWindow();//设置默认显示一个infowinfow
							}
							
						}
					}, 0, 0, Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a failed download the default icon is used and the marker is
							// still drawn with the same title and snippet.
							icon.setImageResource(R.drawable.marker_def_icon);
							
							if(mAMap != null){
								LatLng latLng = new LatLng(position.lat, position.lng);
								mAMap.clear();
								if(isFirst){
									mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
									mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
									isFirst=false;
								}
								mMarker=mAMap.addMarker(new MarkerOptions().position(latLng)
										.title(getResources().getString(R.string.recent_location)+position.time+" ["+strStatus+"]")
										.snippet(addressName)
										.draggable(false)  
										.icon(BitmapDescriptorFactory.fromView(view)));
								mMarker.showInfoWindow();//设置默认显示一个infowinfow
							}
						}
					});
			mRequestQueue.add(imageRequest);
		}
		
		
		// Returned at once; on the download path the image and marker are filled in later by the
		// callbacks.
		return view;
	}
	/**
	 * Both adapter methods inflate the same layout and fill it through render.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}
	/**
	 * Fills the custom info-window layout: a fixed badge, the marker title in gray and the snippet
	 * in black, both at text size 15. A null title or snippet gives empty text instead of leaving
	 * the template text.
	 */
	public void render(Marker marker, View view) {
		ImageView badge = (ImageView) view.findViewById(R.id.badge);  
		badge.setImageResource(R.drawable.baby_information);  
		
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			// The span covers the whole string, so the entire title takes the gray colour.
			titleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 0,
			titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0,
			snippetText.length(), 0);
			snippetUi.setTextSize(15);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}
	/**
	 * Marker的点击事件
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the info window opens the baby detail screen; the intent carries no extras.
		Intent intent=new Intent();
		intent.setClass(this, BabyCareBabyDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 发送指令
	 */
	public void Instruction(String deviceId,String instruction){
		// Sends a single device instruction and stays silent except for failure code 31112, which
		// shows the not-manager toast; onResume uses it for PEDO_REQ.
		if(mRequestQueue !=null){
			InstructionVolleyHttp instructionvolleyhttp=new InstructionVolleyHttp(this, mRequestQueue, false);
			String call_httpUrl="http://watch.example:8090/hm/device/cwatch/instruction";
			Map<String, String> params=new HashMap<String, String>();
			params.put("deviceId", deviceId);
			params.put("instruction", instruction);
			instructionvolleyhttp.setCallback(new InstructionVolleyHttp.InstructionCallback() {
				@Override
				public void successCallback() {
				}
				@Override
				public void responseCallback() {
				}
				@Override
				public void faileCallbakc(int code) {
					if(31112 == code){
						ToastUtil.showToast(BabyCareActivity.this, getResources().getString(R.string.isnot_manager_send_faile),3000);
					}
				}
			});
			instructionvolleyhttp.addJsonObjectRequest(Method.POST, call_httpUrl, params);
		}
	}
	/**
	 * Asks the server for the given day's steps and shows the "steps" value of the first "data"
	 * entry. If the array is empty or missing, the exception is swallowed and the label keeps its
	 * previous value.
	 */
	private void getDaySteps(String deviceId,String day){
		Map<String, String> params=new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("day", day);
		String url="http://watch.example:8090/hm/device/steps/day";
		GetBabyStepsDayVolleyHttp getSteps=new GetBabyStepsDayVolleyHttp(this, mRequestQueue);
		getSteps.setCallback(new SongListCallBack() {
			
			@Override
			public void getSongCallback(JSONObject response) {
				try {
					response.optInt("code");
					boolean success=response.optBoolean("success");
					if(success){
						JSONArray array= response.getJSONArray("data");
						JSONObject obj=array.getJSONObject(0);
						
						step_in_show_tv.setText(obj.optInt("steps")+"");
						
					}
				} catch (Exception e) {
				}
			}
		});
		getSteps.addJsonObjectRequest(url, params);
	}
	
	
	
	/**
	 * 启动拨打电话
	 */
	private void showCallDialog(){
		// A stored device SIM dials directly; otherwise the user is asked for the number, which is
		// also sent to the server.
		final String device_sim = sp.getString("device_sim", "");
		final String deviceInfoId = sp.getString("UserInfo.device_info_id", "");
		// Without "UserInfo.device_info_id" only the no-device toast is shown, whether or not a
		// SIM number is stored.
		if(TextUtils.isEmpty(deviceInfoId)){
			ToastUtil.showToast(BabyCareActivity.this, R.string.no_device, 3000);
		}else{
			if(!TextUtils.isEmpty(device_sim)){
				try {
					Uri uri = Uri.parse("tel:" + device_sim);
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				final InputDialog dialog_number = new InputDialog(BabyCareActivity.this, R.layout.dialog_input_dialog, R.style.Theme_dialog);
				// Number-only keyboard, limited to 15 characters.
				dialog_number.input.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters={new InputFilter.LengthFilter(15)};
				dialog_number.input.setFilters(filters);
				dialog_number.setdialog_input_title(getResources().getString(R.string.please_input_phonenumber));
				dialog_number.setCancleListener(new OnClickListener() {//取消
					@Override
					public void onClick(View v) {
						dialog_number.dismiss();
					}
				});
				dialog_number.setSureListener(new OnClickListener() {//确定
					@Override
					public void onClick(View v) {
						dialog_number.dismiss();
						// Trimmed first, so input of only spaces counts as empty and gets the
						// empty-number toast.
						String deviceNumber = dialog_number.input.getText().toString().trim();
						LogUtil.d(TAG, "number = "+deviceNumber + "  deviceInfoId = "+deviceInfoId);
						if(TextUtils.isEmpty(deviceNumber)){
							ToastUtil.showToast(BabyCareActivity.this, R.string.number_is_null, 3000);
						}else{
							// The number goes to DeviceService and the dialer opens at once,
							// without waiting for the server reply.
							deviceService.changeWatchNumber(deviceNumber,deviceInfoId);
							//拨号
							Uri uri = Uri.parse("tel:" + deviceNumber);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					}
				});
				dialog_number.show();
				dialog_number.setCanceledOnTouchOutside(false);//触碰外部不消失
			}
			
		}
	}
	/**
	 * 启动监视
	 */
	private void showListenDialog(){
		final SureAndCancelDialog dialog = new SureAndCancelDialog(BabyCareActivity.this, R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
		dialog.setsure_and_cancel_title_text(getResources().getString(R.string.home_hint_listen));
		dialog.setCancleListener(new OnClickListener() {//取消
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setSureListener(new OnClickListener() {//确定
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.dismiss();
				//从sp中取出手机号，发送监听指令
				String phone = sp.getString("userinfo_phone", "");
				// A device id is checked before the phone number, so with both missing only the
				// choose-device message shows.
				String deviceId = sp.getString("last_device_id", "");
				LogUtil.d(TAG, "myphone = "+phone);
				if(TextUtils.isEmpty(deviceId)){
					ToastUtil.showToast(BabyCareActivity.this, R.string.please_choose_device, 3000);
				}else if(TextUtils.isEmpty(phone)){
					ToastUtil.showToast(BabyCareActivity.this, R.string.phone_null, 3000);
				}else{
					// The instruction is "MONITOR," followed by the user's phone, for example
					// phone "123" gives "MONITOR,123".
					listenInstruction(deviceId, "MONITOR,"+phone);
				}
			}
		});
		dialog.show();
	}
	/**
	 * 监听的计时器
	 */
	class TimeCount extends CountDownTimer  {
		/**
		 * Each tick keeps the listen button disabled and shows the seconds left, and the finish
		 * call restores it. The null checks cover a timer that fires before initView has bound the
		 * views.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔 
		}
		@Override
		public void onFinish() {// 计时完毕时触发  
		if(imagev_baby_care_listen != null && tv_listen_time_count != null){
			imagev_baby_care_listen.setEnabled(true);
			tv_listen_time_count.setVisibility(View.GONE);
		}
		}
		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示  
		if(imagev_baby_care_listen != null && tv_listen_time_count != null){
			imagev_baby_care_listen.setEnabled(false);
			tv_listen_time_count.setVisibility(View.VISIBLE);
			// Integer division truncates, so 29400 ms left shows as "29s".
			tv_listen_time_count.setText(millisUntilFinished / 1000 + "s");
		}
		}
	}
}
