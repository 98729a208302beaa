/*
 * Shows one watch device on a Google map, with buttons that send commands to the device or open
 * other screens. DeviceService is asked for the device's location, and its reply reaches
 * updateLocationHandler, which builds a Position, centres the camera and redraws the only marker.
 * The selected device id is read from the "last_device_id" shared preference throughout. onResume
 * sets up the map and shows today's steps from the local database. It also sends a step-report
 * instruction at most once per clock hour and queues a server step fetch 15 seconds later, which
 * onPause cancels. The listen command starts a 30-second countdown that disables the listen
 * button, and onDestroy cancels that timer, clears queued handler messages and stops the Volley
 * queue.
 */
package com.midalor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.GetBabyStepsDayVolleyHttp;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.modle.Baby;
import com.midalor.modle.DetailStepforDay;
import com.midalor.modle.Device;
import com.midalor.modle.DeviceLocationInfo;
import com.midalor.modle.Position;
import com.midalor.service.DeviceService;
import com.midalor.sqlite.dao.BabayStepsdetailDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.ListenerUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.SpUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.PopupWindowBabyCareMenu;
import com.midalor.view.ReloginDialog;
import com.midalor.view.dialog.InputDialog;
import com.midalor.view.dialog.SureAndCancelDialog;
import com.midalor.webService.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BabyCareActivityGoogle extends BaseFragmentActivity implements OnClickListener, OnInfoWindowClickListener
		,OnMarkerClickListener ,OnMyLocationChangeListener ,PopupWindowBabyCareMenu.BabyCareMenuCallbick
{
	private Activity mActivity;
	private ViewTitleBar viewtitle_baby_care;
	private ImageView imagev_baby_care_chat;
	private ImageView imagev_baby_care_call;
	private ImageView imagev_baby_care_listen;
	private ImageView image_nurse_add_per;
	private ImageView image_nurse_add_position;
	private ImageView image_nurse_location;
	private GoogleMap googleMap;
	private List<Baby> mBabys;
	private TextView step_in_show_tv_google;
	private View step_in_google;
	
	private boolean startRefush;
	private boolean start;
	/**
	 * Preference key for the first-run guide: while it reads false, onResume shows the guide
	 * dialog, and showLoadDialog sets it to true.
	 */
	public static final String CARENOTFirst="care_not_first";

	private LatLng latLng;
	private Marker mMarker;
	private long mExitTime;
	private Thread getLocationThread = null;
	private DeviceService deviceService;
	private TextView tv_listen_time_count;
	private static final String TAG="BabyCareActivityGoogle";

	private CheckBox checkbox_map_type_google;

	private Position position;

	private SharedPreferences sp;
	private int gps;
	/**
	 * 30000 ms. It is the length of the listen countdown, and half of it (15000 ms) is the delay
	 * before the step fetch queued in onResume.
	 */
	private static final int TIME=1000*30;
	private int cutdowntime = 15;
	private int cutdown = 15;
	private int deviceId=0;
	/**
	 * Whether the marker's info window is taken to be showing. It starts true because
	 * createNewCustomMarker shows the window as soon as it adds the marker, and onMarkerClick
	 * flips it on each tap.
	 */
	private boolean isShowInfoWindow = true;
	private RequestQueue mRequestQueue;
	private TimeCount mTimeCount;
	private BabayStepsdetailDBDao babaystepsdbdao;
	/**
	 * Built with the no-argument constructor during activity construction, so messages are handled
	 * on the main thread and can touch the map and views. It handles DeviceService location
	 * replies, the delayed step fetch (what 110) and LOCATIONHANDLER, which asks for the location
	 * again.
	 */
	private Handler updateLocationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case DeviceService.MESSAGE_LOCATION_INFO:
					DeviceLocationInfo.DeviceLocation location = (DeviceLocationInfo.DeviceLocation)msg.obj;
					// A null reply or one with an empty latitude is ignored, so the previous
					// position and marker stay on screen.
					if(location != null ){
						if(!TextUtils.isEmpty(location.lat)){
							position = new Position();
							// The id and name come from the device selected in SpUtil, not from
							// the reply; only the coordinates, status, address and time come from
							// the reply.
							position.deviceid = SpUtil.getInstance(BabyCareActivityGoogle.this).getSelectedDeviceID();
							position.name = SpUtil.getInstance(BabyCareActivityGoogle.this).getSelectedDeviceName();
							position.lng = Double.parseDouble(location.lng);
							position.lat = Double.parseDouble(location.lat);
							position.strStatus = location.online;
							position.addresstitle = location.addressTitle;
							position.time = location.reportedDate;
							Log.d(TAG, "position.lng = " + position.lng);
							Log.d(TAG, "position.lat = " + position.lat);
							latLng=new LatLng(position.lat, position.lng);
							if (googleMap !=null) {
								googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
								// Reads the current zoom and applies it again after centring, so
								// the map keeps the user's zoom level.
								float maplevel=googleMap.getCameraPosition().zoom;
								googleMap.moveCamera(CameraUpdateFactory.zoomTo(maplevel));
								// The marker is redrawn only when the map exists; without a map
								// the Position is still kept, for the locate button to use later.
								createNewCustomMarker(position.addresstitle, position.time);
							}
						}
					}
					break;
				// Sent by onResume with a 15000 ms delay. Removing other pending 110 messages
				// first means a burst of them causes a single fetch.
				case 110:
					removeMessages(110);
					getDaySteps(sp.getString("last_device_id",""),AndroidUtil.getCurrentDate());
					break;
				// LOCATIONHANDLER is 0x110, which is 272 in decimal, so it does not clash with the
				// plain 110 case above.
				case LOCATIONHANDLER:
					try {
						super.handleMessage(msg);
						getDeviceLocation();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
			}
		}
	};
	private static final int LOCATIONHANDLER=0x110;
	private boolean firstLoad=true;
	/**
	 * Set in onResume and cleared by the first marker drawn after it, so the camera jumps to zoom
	 * 13 once per resume and later updates keep the user's zoom.
	 */
	private boolean isFirst;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The queue, the step DAO, the DeviceService bound to the handler, and sp must all exist
		// before getDeviceLocation runs, because it reads sp and calls deviceService. The reply
		// comes back later through the handler, which checks for a null map.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_google_layout);
		mActivity=this;
		mRequestQueue = Volley.newRequestQueue(this);
		babaystepsdbdao = BabayStepsdetailDBDao.getInstants(mActivity);
		deviceService = new DeviceService(updateLocationHandler);

		sp=getSharedPreferences("preferences_key", MODE_PRIVATE);
		getDeviceLocation();
		
		initView();

	}


	/**
	 * getMap can return null while the map is not ready. googleMap then stays null and the setup
	 * is tried again on the next onResume, because this method is called from there.
	 */
	private void setUpMapIfNeeded() {
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					 .findFragmentById(R.id.map)).getMap();
			if (googleMap != null) {
				googleMap.setOnInfoWindowClickListener(this);
				googleMap.setOnMarkerClickListener(this);
				//找到UI 控制器.
				UiSettings uisettings =googleMap.getUiSettings();
				if (uisettings != null) {
					//SetZoomControlsEnabled  是否显示缩放按钮
					uisettings.setZoomControlsEnabled(false);
				}
				if (googleMap != null) {
					setUpMap();
					// The first camera zoom is level 13. Later centring keeps whatever zoom the
					// user has chosen.
					googleMap.moveCamera(CameraUpdateFactory.zoomTo(13));
				}
			}
		}
	}

	/**
	 * Registers the my-location listener and turns on the device's own location dot, but hides the
	 * built-in my-location button; the custom locate button is used instead.
	 */
	private void setUpMap() {
		//设置地图的类型
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		//当我们位置改变的时候调用
		googleMap.setOnMyLocationChangeListener(this);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		//显示当前位置
		googleMap.setMyLocationEnabled(true);
	}
	
	@Override
	protected void onResume() {
		// Turns my-location back on here because onPause turns it off, and this runs on every
		// return to the screen.
		super.onResume();
		setUpMapIfNeeded();
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(true);
		}
		start=true;
		isFirst=true;
		if (!TextUtils.isEmpty(HeremiCommonConstants.DEVICE_ID)) {
			deviceId=Integer.valueOf(sp.getString("last_device_id", "0"));
		}
		cutdown = 1;
		// The guide dialog writes the flag as soon as it is shown, so it appears on the first
		// resume only, even if it is cancelled.
		if (!sp.getBoolean(CARENOTFirst, false)) {
			showLoadDialog();
		}
		if (!TextUtils.isEmpty(sp.getString("last_device_id",""))) {
			/**获取本地步数值  更新界面*/
			DetailStepforDay today_steps=babaystepsdbdao.getDayDetailSteps(AndroidUtil.getCurrentDate()+" 00:00:00", Integer.parseInt(sp.getString("last_device_id","")));
			if (today_steps!=null) {
				step_in_show_tv_google.setText(today_steps.steps+"");
	        }else{
	        	step_in_show_tv_google.setText("0");
	        }
			//添加时间判断，每小时获取一次手表上传步数
			int mHour=AndroidUtil.getCurrentHour();
			int lasttime=sp.getInt("REPORT_TIME", 0);
			if (lasttime!=mHour) {
			sp.edit().putInt("REPORT_TIME", mHour).commit();
			Instruction(sp.getString("last_device_id",""),"PEDO_REQ");
			}

			// Fires after 15000 ms and leads to getDaySteps. onPause removes it, so leaving the
			// screen sooner means no fetch.
			updateLocationHandler.sendEmptyMessageDelayed(110,TIME/2);

		}
		String deviceModel = sp.getString("device_model","");
		// Chat is made visible before the model check, so the model that hides it is undone when
		// another model is resumed. Models 0 and 1 show the step view, 2 hides it, and 3 hides
		// both steps and chat. Any other value leaves the step view as it was.
		imagev_baby_care_chat.setVisibility(View.VISIBLE);
		if(Device.DEVICE_MODILE[1].equals(deviceModel)){
			step_in_google.setVisibility(View.VISIBLE);

		}else if(Device.DEVICE_MODILE[0].equals(deviceModel)){
			step_in_google.setVisibility(View.VISIBLE);

		}else if(Device.DEVICE_MODILE[2].equals(deviceModel)){
			step_in_google.setVisibility(View.GONE);

		}else if(Device.DEVICE_MODILE[3].equals(deviceModel)){
			step_in_google.setVisibility(View.GONE);
			imagev_baby_care_chat.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		// Turns my-location off and drops the pending step fetch, so nothing queued by onResume
		// runs while the screen is hidden.
		super.onPause();
		// 禁用自己地图位置
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
		}
		start=false;
		if (getLocationThread!=null) {
			getLocationThread.interrupt();
		}
		updateLocationHandler.removeMessages(110);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		// A null token removes every pending message, including location replies, so the handler
		// does not act on a destroyed activity.
		updateLocationHandler.removeCallbacksAndMessages(null);
		if (mRequestQueue != null) {
			// Stopping the queue means requests still in flight do not deliver their callbacks.
			mRequestQueue.stop();
		}
	}
	
	private void initView() {
		viewtitle_baby_care=(ViewTitleBar)findViewById(R.id.viewtitle_baby_care);
		imagev_baby_care_chat=(ImageView)findViewById(R.id.imagev_baby_care_chat);
		imagev_baby_care_call=(ImageView)findViewById(R.id.imagev_baby_care_call);
		imagev_baby_care_listen=(ImageView)findViewById(R.id.imagev_baby_care_listen);
		step_in_google=findViewById(R.id.step_in_google);
		step_in_google.setOnClickListener(this);
		step_in_show_tv_google=(TextView)findViewById(R.id.step_in_show_tv_google);
		
		image_nurse_add_position=(ImageView)findViewById(R.id.image_nurse_add_position);
		image_nurse_add_position.setImageResource(R.drawable.english_add_position);
		image_nurse_add_per=(ImageView)findViewById(R.id.image_nurse_add_per);
		image_nurse_add_per.setImageResource(R.drawable.english_add_members);
		image_nurse_location=(ImageView)findViewById(R.id.image_nurse_location);
		tv_listen_time_count=(TextView)findViewById(R.id.tv_listen_time_count);
		ListenerUtil.setListener(this, imagev_baby_care_chat,imagev_baby_care_call,imagev_baby_care_listen,
				image_nurse_add_position,image_nurse_add_per,image_nurse_location);

		// The title bar's left action opens settings, and its right action opens a dropdown menu.
		// The menu reports choices through onFootCallback and onNoticeCallback below.
		viewtitle_baby_care.setCancleListen(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent set_intent=new Intent();
				set_intent.setClass(BabyCareActivityGoogle.this, BabyCareSetActivity.class);
				startActivity(set_intent);

			}
		});
		viewtitle_baby_care.setSureListen(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindowBabyCareMenu popupwindow=new PopupWindowBabyCareMenu(BabyCareActivityGoogle.this);
				popupwindow.setMenuCallback(BabyCareActivityGoogle.this);
				popupwindow.showAsDropDown(viewtitle_baby_care, 0, 0);
			}
		});
		checkbox_map_type_google=(CheckBox)findViewById(R.id.checkbox_map_type_google);
		// Checked shows the hybrid map and unchecked the normal map. With no map yet the toggle
		// does nothing.
		checkbox_map_type_google.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (null!=googleMap) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					}
				}else {
					if (null!=googleMap) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		
		// While HeremiCommonConstants.DEVICE_ID is empty, every button on this screen is ignored.
		if (!TextUtils.isEmpty(HeremiCommonConstants.DEVICE_ID)) {
			switch (view.getId()) {
			case R.id.imagev_baby_care_chat:
				Intent chat_intent = new Intent();
				chat_intent.setClass(this, BabyChatActivity.class);
				startActivity(chat_intent);
				break;

			case R.id.imagev_baby_care_call:
				showCallDialog();

				break;

			case R.id.imagev_baby_care_listen:
				showListenDialog();
				break;
			case R.id.step_in_google:
				Intent intent = new Intent(this, BabyCareStepActivity.class);
				startActivityForResult(intent, 5);

				break;
				
			case R.id.image_nurse_location:
				// Needs a position received before. It asks for a fresh location, whose reply
				// arrives later through the handler, and meanwhile centres and redraws the marker
				// from the last known Position. The CR instruction below is sent whether or not a
				// position exists.
				if (null!=latLng && null!=googleMap) {
					getDeviceLocation();
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
					float maplevel=googleMap.getCameraPosition().zoom;
					googleMap.moveCamera(CameraUpdateFactory.zoomTo(maplevel));
					createNewCustomMarker(position.addresstitle,position.time);
				}

				updateLocation();
								break;
								
						case R.id.image_nurse_add_position:
							Intent pos_intent=new Intent();
							pos_intent.setClass(this, BabyCareAddFenceActivity.class);
							startActivity(pos_intent);
							break;
						case R.id.image_nurse_add_per:
							Intent per_intent=new Intent();
							per_intent.setClass(this, BabyCareAddPerActivity.class);
							startActivity(per_intent);
							break;
				
						}
		}
	}



	private void GetData() {
         WebService ws = new WebService(this, 0, firstLoad, "GetTracking");
         HashMap<String, Object> property = new HashMap<String, Object>();
         property.put("DeviceID", Integer.valueOf(sp.getString("last_device_id", "0")));
         property.put("Model", 0);
         property.put("TimeZones","China Standard Time");
         property.put("MapType", "Google");
         property.put("Language", getResources().getConfiguration().locale.getLanguage());
         ws.SyncGetReturnByThread(property);
         firstLoad=false;
    }

	/**
	 * With no selected device id, no request is made and the map keeps its current state.
	 */
	private void getDeviceLocation(){
		String deviceid = sp.getString("last_device_id","");
		if(!TextUtils.isEmpty(deviceid))
		deviceService.getDeviceLocation();
	}

	private void GetAddress(double lat, double lng) {
		WebService ws = new WebService(this, 1, false, "GetAddressByLatlng");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("Lat", String.valueOf(lat));
		property.put("Lng", String.valueOf(lng));
		property.put("MapType", "Baidu");
		property.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.SyncGet(property);
	}
	
	/**
	 * Uses the position field rather than the parameters for coordinates. Clearing the map first
	 * keeps exactly one marker. The title joins the recent_location text, the report time and the
	 * status text, for example status "1" gives the movement string.
	 */
	protected void createNewCustomMarker(String address,String time) {
			ImageView view=(ImageView) LayoutInflater.from(this).inflate(R.layout.view_marker_baby, null).
	 					findViewById(R.id.iv_marker_icon);
								
			//经纬度
	        LatLng latLng=new LatLng(position.lat, position.lng);
	        googleMap.clear();
		    if (isFirst) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				googleMap.moveCamera(CameraUpdateFactory.zoomTo(13));
				isFirst=false;
			}


			 String status=getstatus(position.strStatus);

			/**设置InfoWindow 的 没有自定义图片 直接显示Title  和 snippet*/
			Marker melbourne = googleMap.addMarker(new MarkerOptions().position(latLng).title(getResources().getString(R.string.recent_location)+time+status)
					.snippet(address));
			// Shown straight away, which matches isShowInfoWindow starting as true.
			melbourne.showInfoWindow();

	
	}


	/**
	 * Sends the given instruction, built by showListenDialog as "MONITOR," plus the user's phone.
	 * On success it shows a 5-second toast and starts the countdown. The TimeCount is created once
	 * and reused, and calling start again restarts it from 30 s.
	 */
	public void listenInstruction(String deviceId,String instruction){
		String listen_httpUrl = "http://device-api.example:8090/hm/device/cwatch/instruction";
		Map<String, String> params=new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("instruction", instruction);
		InstructionVolleyHttp instructionVolleyHttp=new InstructionVolleyHttp(mActivity,mRequestQueue,true);
		instructionVolleyHttp.setCallback(new InstructionVolleyHttp.InstructionCallback() {
			@Override
			public void successCallback() {
				ToastUtil.showToast(BabyCareActivityGoogle.this,R.string.homeactivity_listen_dialog_waitrespon,5000);
				if (null==mTimeCount) {
					mTimeCount=new TimeCount(TIME,1000);
				}
				mTimeCount.start();
			}

			@Override
			public void responseCallback() {

			}

			@Override
			public void faileCallbakc(int code) {
				ToastUtil.showToast(mActivity,R.string.network_faile,3000);
			}
		});
		instructionVolleyHttp.addJsonObjectRequest(Method.POST, listen_httpUrl, params);
	}


	
	/**
	 * @description 更新设备位置信息
	 */
	public void updateLocation() {
		// Sends the CR instruction for the selected device. The reply is only logged, with code 1
		// logged as success, and errors are logged too. Nothing is sent if the queue is null.
		if(mRequestQueue != null){
			String call_httpUrl = "http://device-api.example:8090/hm/device/cwatch/instruction";
			Map<String, String> params=new HashMap<String, String>();
			params.put("deviceId", sp.getString("last_device_id",""));
			params.put("instruction", "CR");
			Log.d(TAG, "deviceid = " + sp.getString("last_device_id",""));
			JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(Method.POST, call_httpUrl, params, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, "updateLocation.response = " + response);
					try {
						int code = response.getInt("code");
						if(1  == code){
							Log.d(TAG, "code = 成功");
						}
					} catch (Exception e) {
					}

				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d(TAG, "updateLocation.error = " + error);

				}
			});
			mRequestQueue.add(jsonRequest);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches. mExitTime starts at 0, so the first press always
		// shows the toast and records the time. For example, a press at t and another at t+1500 ms
		// (at most 2000 ms apart) calls finish and then System.exit(0), which ends the whole
		// process. Other keys go to the superclass.
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {//System.currentTimeMillis()无论何时调用，肯定大于2000
				ToastUtil.showToast(this, R.string.one_more_exit, 3000);
				mExitTime = System.currentTimeMillis();
			} else {//再按一次返回键所做的操作
				finish();
				System.exit(0);
			}
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}

		return isExit;
	}


	@Override
	public void onMyLocationChange(Location arg0) {
	}

	/**
	 * Menu callback that opens the footprint screen.
	 */
	@Override
	public void onFootCallback() {
		Intent foot_intent=new Intent();
		foot_intent.setClass(this, BabyCareFootprintActivityGoogle.class);
		startActivity(foot_intent);
		
	}

	/**
	 * Menu callback that opens the notice screen.
	 */
	@Override
	public void onNoticeCallback() {
		Intent notice_intent=new Intent();
		notice_intent.setClass(this, BabyCareNoticeActivity.class);
		startActivity(notice_intent);
		
	}

	//显示加载框
	private void showLoadDialog(){

		// Builds the full-screen guide dialog. Tapping either image closes it and opens settings,
		// and the back key can also cancel it.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_care_load_layout, null);
		ImageView imagev_care_load=(ImageView)v.findViewById(R.id.imagev_care_load);
		imagev_care_load.setImageResource(R.drawable.help_set_en);
		ImageView imagev_care_load_icon=(ImageView)v.findViewById(R.id.imagev_care_load_icon);
		final Dialog loadingDialog = new Dialog(this,R.style.style_dialog_full_screen);
		loadingDialog.setContentView(v);
		loadingDialog.setCancelable(true);
		imagev_care_load.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
				}
				Intent set_intent=new Intent();
				set_intent.setClass(BabyCareActivityGoogle.this, BabyCareSetActivity.class);
				startActivity(set_intent);
			}
		});
		imagev_care_load_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
				}
				Intent set_intent=new Intent();
				set_intent.setClass(BabyCareActivityGoogle.this, BabyCareSetActivity.class);
				startActivity(set_intent);

			}
		});
		loadingDialog.show(); //获取当前Activity所在的窗体
		// The width is set after show() and set to the screen width, so the dialog fills the
		// screen horizontally.
		LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width=AndroidUtil.getScreenWidth(mActivity);
		loadingDialog.getWindow().setAttributes(lp);
		sp.edit().putBoolean(CARENOTFirst, true).commit();
	}
	/**
	 * 设置手表sim卡号，同时拨号
	 */
	private void setDeviceSim(String url,Map<String, String> params){
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(Method.PUT, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "setWatchNumber = " + response.toString());
				try {
					boolean success = response.optBoolean("success");
					if(success){
						sp.edit().putString("device_sim",deviceNumber).commit();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + deviceNumber));
						startActivity(intent);
					}else{
						int code = response.optInt("code");
						if(2205 == code){
							//重新登录重启应用//提示用户重新操作
							ReloginDialog dialog = new ReloginDialog(mActivity).new Builder(mActivity)
									.setTitle(R.string.relogin_token_fail).create();
							dialog.show();
						}else if(2204 == code) {
							//其他设备登录提示
							ReloginDialog dialog = new ReloginDialog(mActivity).new Builder(mActivity)
									.setTitle(R.string.relogin_other_login).create();
							dialog.show();
						}else if(23111 == code){
							ToastUtil.showToast(mActivity, R.string.myset_updateinfo_fale, 3000);
						}
						if(23112 == code){//相同的sim卡号

							ToastUtil.showToast(mActivity, R.string.myset_updateinfo_fale_tel, 3000);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, "changenick error= " + error.toString());

			}
		});
		if(mRequestQueue != null){
			mRequestQueue.add(request);
		}
	}


	/**
	 * Called from onResume with PEDO_REQ. Success and response callbacks do nothing; of the
	 * failures, only code 31112 shows a toast, using the isnot_manager_send_faile text. Nothing is
	 * sent if the queue is null.
	 */
	public void Instruction(String deviceId,String instruction){
		if(mRequestQueue != null){
			InstructionVolleyHttp instructionvolleyhttp=new InstructionVolleyHttp(this,mRequestQueue,false);
			String call_httpUrl = "http://device-api.example:8090/hm/device/cwatch/instruction";
			//设置发送指令的参数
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
						ToastUtil.showToast(BabyCareActivityGoogle.this, getResources().getString(R.string.isnot_manager_send_faile), 3000);
					}
				}
			});
			instructionvolleyhttp.addJsonObjectRequest(Method.POST, call_httpUrl, params);
		}
	}


	/**获取一天的步数
	 *
	 */
	private void getDaySteps(String deviceId,String day){
		// On success, the steps field of the first element of "data" replaces the shown count. A
		// missing or empty array throws inside the try and is swallowed, so the view keeps its
		// previous value.
		Map<String, String> params=new HashMap<String, String>();
		params.put("deviceId",deviceId);
		params.put("day",day);
		String url= "http://device-api.example:8090/hm/device/steps/day";
		GetBabyStepsDayVolleyHttp getbabystepsdayvolleyhttp=new GetBabyStepsDayVolleyHttp(this,mRequestQueue);
		getbabystepsdayvolleyhttp.setCallback(new GetBabyStepsDayVolleyHttp.SongListCallBack() {
			@Override
			public void getSongCallback(JSONObject response){
				try {
					int code = response.optInt("code");
					boolean success = response.optBoolean("success");
					if (success) {
						JSONObject jsonobject=response.getJSONArray("data").getJSONObject(0);
						/**更新UI*/
						step_in_show_tv_google.setText(jsonobject.optInt("steps")+"");


					}

				} catch (Exception e) {

				}
			}
		});
		getbabystepsdayvolleyhttp.addJsonObjectRequest(url, params);
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		Intent intent=new Intent();

		intent.setClass(this, BabyCareBabyDetailActivity.class);
		startActivity(intent);

	}

	@Override
	public boolean onMarkerClick(Marker mMarker) {

		// Returning true consumes the tap, so the map does not centre on the marker or open its
		// window itself. Each tap toggles the info window according to isShowInfoWindow.
		if(isShowInfoWindow){
			mMarker.hideInfoWindow();
			isShowInfoWindow=false;
		}else{
			mMarker.showInfoWindow();
			isShowInfoWindow=true;
		}
		return true;
	}
	/**
	 * Drives the listen button's cooldown: each tick disables the button and shows the whole
	 * seconds left, and finishing enables it again and hides the count. Integer division
	 * truncates, so 14500 ms left shows "14s".
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (null!=imagev_baby_care_listen&&null!=tv_listen_time_count) {
				imagev_baby_care_listen.setEnabled(true);
				tv_listen_time_count.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (null!=imagev_baby_care_listen&&null!=tv_listen_time_count) {
			imagev_baby_care_listen.setEnabled(false);
			tv_listen_time_count.setVisibility(View.VISIBLE);
			tv_listen_time_count.setText(millisUntilFinished / 1000 + "s");
			}
		}

	}

	/**
	 * Parses the status as an int. 1 maps to the movement string, and 2 or any other number maps
	 * to the offline string.
	 */
	private String getstatus(String status){
		String strStatus="";
		int temp=Integer.parseInt(status);

		switch (temp) {
			case 1:
				strStatus=getResources().getString(R.string.movement);
				break;
			case 2:
				strStatus=getResources().getString(R.string.offline);
				break;
			default:
				strStatus=getResources().getString(R.string.offline);
				break;
		}
		return strStatus;
	}
	private String deviceNumber;
	/**
	 * With no bound device id, it only shows a toast. With a stored SIM number, it opens the
	 * dialer with that number; ACTION_DIAL fills it in without placing the call. Otherwise it asks
	 * for a number of up to 15 digits; on confirm, a non-empty number is sent to changeWatchNumber
	 * and opened in the dialer.
	 */
	private void showCallDialog(){  //重新拨打电话
		final String device_sim = sp.getString("device_sim", "");
		final String deviceInfoId = sp.getString("UserInfo.device_info_id", "");
		if (TextUtils.isEmpty(deviceInfoId)) {//判断手表是否绑定
			ToastUtil.showToast(this,R.string.no_device,3000);
		}else{
			if (!TextUtils.isEmpty(device_sim)) {
				try {


					Uri uri = Uri.parse("tel:"+device_sim);
					Intent intent = new Intent(Intent.ACTION_DIAL,uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{

				final InputDialog dialog_number=new InputDialog(this, R.layout.dialog_input_dialog,R.style.Theme_dialog);
				dialog_number.input.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter []filters={new InputFilter.LengthFilter(15)};
				dialog_number.input.setFilters(filters);
				dialog_number.setdialog_input_title(getResources().getString(R.string.please_input_phonenumber));
				dialog_number.setCancleListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_number.dismiss();


					}
				});
				//确定拨打电话事件
				dialog_number.setSureListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_number.dismiss();

						// This local variable hides the deviceNumber field, so the typed number is
						// passed on only through this click handler.
						String deviceNumber=dialog_number.input.getText().toString().trim();
						LogUtil.d(TAG, "number = " + deviceNumber + "  deviceInfoId = " + deviceInfoId);
						if (TextUtils.isEmpty(deviceNumber)) {
							ToastUtil.showToast(BabyCareActivityGoogle.this,R.string.number_is_null,3000);
						}else{
							deviceService.changeWatchNumber(deviceNumber,deviceInfoId);
							Uri uri = Uri.parse("tel:"+deviceNumber);
							Intent intent = new Intent(Intent.ACTION_DIAL,uri);
							startActivity(intent);

						}
					}
				});
				dialog_number.show();
				dialog_number.setCanceledOnTouchOutside(false);//取消外部点击事件
			}
		}

	}

	/**
	 * 弹出监听确认框
	 */

	private void showListenDialog(){
		// Confirming first checks that a device is selected and that the user's phone is stored,
		// with a toast for whichever is missing. Only then does it send "MONITOR," plus that phone
		// through listenInstruction.
		final SureAndCancelDialog dialog1=new SureAndCancelDialog(this, R.layout.dialog_sure_and_cancel,R.style.Theme_dialog);
		dialog1.setsure_and_cancel_title_text(getResources().getString(R.string.home_hint_listen));
		dialog1.setCancleListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();

			}
		});
		dialog1.setSureListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				dialog1.dismiss();
				String phone =sp.getString("userinfo_phone","");
				String deviceId = sp.getString("last_device_id","");
				LogUtil.d(TAG, "myphone = " + phone);
				if(TextUtils.isEmpty(deviceId)){
					ToastUtil.showToast(BabyCareActivityGoogle.this,R.string.please_choose_device,3000);
				}else if(TextUtils.isEmpty(phone)){
					ToastUtil.showToast(BabyCareActivityGoogle.this,R.string.phone_null,3000);
				}else{
					listenInstruction(deviceId,"MONITOR," + phone);
				}
			}
		});

		dialog1.show();
	}

}
