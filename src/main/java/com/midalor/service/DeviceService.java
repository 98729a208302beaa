/*
 * Wraps the watch backend's device endpoints for a screen that owns a Handler: each public method
 * builds request parameters, hands them to a Volley helper or queue, and turns the JSON reply into
 * a Message whose what is one of the MESSAGE_ constants below, or into a toast. Replies are parsed
 * with one shared Gson instance, and results reach the caller only through the handler given to
 * the constructor, never as return values. The history-location methods keep paging state
 * (queryDay, historyLocationPagernum) between calls, so one instance should serve one paging
 * sequence. Device binding is a chain: checkSnWithImei feeds checkWatchRequest, whose bound-device
 * branch calls checkUser, which reports one of the JOIN_ strings.
 */
package com.midalor.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.R;
import com.midalor.application.MyApplication;
import com.midalor.http.AddDeviceFenceVolleyHttp;
import com.midalor.http.ChangeDeivceNickVolleyHttp;
import com.midalor.http.ChangeDeviceBirthdayVolleyHttp;
import com.midalor.http.ChangeDeviceSexVolleyHttp;
import com.midalor.http.ChangeDeviceWatchNumberVolleyHttp;
import com.midalor.http.CheckDeviceImeiVolleyHttp;
import com.midalor.http.CheckDeviceVolleyHttp;
import com.midalor.http.CheckUserVolleyHttp;
import com.midalor.http.DeleteDeviceFenceVolleyHttp;
import com.midalor.http.EditDeviceFenceVolleyHttp;
import com.midalor.http.GetCurrentDeviceLocationVolleyHttp;
import com.midalor.http.GetDeviceDetailVolleyHttp;
import com.midalor.http.GetDeviceFenceVolleyHttp;
import com.midalor.http.GetEduSongListVolleyHttp;
import com.midalor.http.GetHistoryDeviceLocationVolleyHttp;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.modle.Device;
import com.midalor.modle.DeviceFenceList;
import com.midalor.modle.DeviceHistoryLocations;
import com.midalor.modle.DeviceLocationInfo;
import com.midalor.modle.Group;
import com.midalor.modle.GroupResponse;
import com.midalor.modle.NewFenceInfo;
import com.midalor.modle.Song;
import com.midalor.sqlite.dao.BabyEduDBDao;
import com.midalor.util.AndroidUtil;
import com.midalor.util.Base64Util;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.SharedPreferencesUtils;
import com.midalor.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method returns at once; its outcome arrives later on the caller's handler, or as a
 * toast for the edit methods that send no message.
 */
public class DeviceService {

	protected static final  String TAG = "DeviceService";
	
	/**
	 * Values for Message.what sent to the handler; the comment on each sending method says what
	 * msg.obj holds for that code.
	 */
	public static final int MESSAGE_DEVICE_INFO = 1;
	public static final int MESSAGE_LOCATION_INFO = 2;

	public static final int MESSAGE_HISTORY_LOCATION= 10;
	public static final int MESSAGE_HISTORY_LOCATION_NEW_DAY= 11;
	public static final int MESSAGE_ADD_NEW_FENCE= 12;
	public static final int MESSAGE_ADD_NEW_FENCE_ERROR= 13;
	public static final int MESSAGE_FENCE_LIST= 14;
	public static final int MESSAGE_Edit_FENCE= 15;
	public static final int MESSAGE_DELETE_FENCE= 16;
	public static final int MESSAGE_IMEI_NO_BIND= 17;
	public static final int MESSAGE_JOIN_FAMILY= 18;
	public static final int MESSAGE_DEVICE_BINDED= 19;
	public static final int MESSAGE_DEVICE_BINDED_GROUPS= 20;
	public static final int MESSAGE_DEVICE_LIST= 21;
	public static final int MESSAGE_IMEI_ERROR= 22;
	
	/**
	 * Page size sent with every history request; a reply holding exactly this many points is taken
	 * to mean another page may follow.
	 */
	public static final int HISTORY_LOCATIONPAGER_SIZE = 50;
	
	
	/**
	 * Read from the static HeremiCommonConstants.context when the instance is created, so that
	 * field must already be set by then.
	 */
	private Context context = HeremiCommonConstants.context;
	private Handler handler;
	
	/**
	 * The day whose history is being paged; the empty string means no day has been queried yet on
	 * this instance.
	 */
	private String queryDay = "";
	/**
	 * Next history page to request, starting at 1; -1 marks the chosen day as fully loaded, so no
	 * further request is sent for it.
	 */
	private int historyLocationPagernum = 1;	
	
	private RequestQueue mRequestQueue;
	
	private Gson gson = new Gson();
	/**
	 * Created on the first initSongList call and kept for later calls.
	 */
	private BabyEduDBDao babyEduDBServer;
	
	/**
	 * Every result is posted to this handler, so it must stay valid as long as requests may still
	 * be in flight; the queue is the application-wide one from MyApplication.
	 */
	public DeviceService (Handler handler){
		this.handler = handler;
		mRequestQueue = MyApplication.getRequestQueue();
	}
	/**
	 * 获取设备最后位置信息
	 */
	public void getDeviceLocation(){
		GetCurrentDeviceLocationVolleyHttp getCurrentLocationVolleyHttp = new GetCurrentDeviceLocationVolleyHttp(context,mRequestQueue);
		getCurrentLocationVolleyHttp.setListener(new GetCurrentDeviceLocationVolleyHttp.GetCurrentLocationVolleyHttpListener(){

			@Override
			public void onSuccess(JSONObject response) {

				LogUtil.d(TAG, "getDeviceLocation.response = "+response);
				boolean result = response.optBoolean("success");
				if(result){

					DeviceLocationInfo ass = gson.fromJson(response.toString(), DeviceLocationInfo.class);
					Message msg = Message.obtain();
					msg.what = MESSAGE_LOCATION_INFO;
					msg.obj = ass.data;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError() {
				LogUtil.d(TAG, " getDeviceLocation 网络连接失败");
			}			
		});
		
		// The device's default zone ID (for example "Asia/Shanghai") is Base64-encoded before it
		// goes into the URL path, using the platform default charset of getBytes.
		String timeZone = TimeZone.getDefault().getID();
		LogUtil.i(TAG, "timeZone======================"+timeZone);
		timeZone = Base64Util.getBase64(timeZone.getBytes());
		//地图类型
		boolean isChi = AndroidUtil.isZh(context);
		// Map type 2 is chosen when AndroidUtil.isZh reports Chinese for the context, otherwise 3;
		// the history request applies the same rule.
		int mapType = isChi? 2 : 3;

		// Path segments are device id, map type and encoded time zone, in that order; the params
		// map stays empty because everything travels in the path.
		String url =   "http://api.watchapp.example:8090/hm/device/address/current/"
								+ HeremiCommonConstants.DEVICE_ID + "/"
								+ mapType + "/"
								+ timeZone; 
		LogUtil.i(TAG, "url"+ url);
		Map<String, String> params = new HashMap<String, String>();
		getCurrentLocationVolleyHttp.addJsonObjectRequest(url, params);
	
	}

	/**
	 * Uses the logged-in user id from HeremiCommonConstants as read at call time.
	 */
	public void getDeviceList(){
		getDeviceList(HeremiCommonConstants.USER_ID);
	}
	/**
	 * 获取绑定的设备列表
	 * @param userID
	 */
	public void getDeviceList(String userID){
		Map<String,String> params = new HashMap<String,String>();
		
		// Method 0 is Volley's GET, with the user id as the last path segment.
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(
				0, 
				"http://api.watchapp.example:8090/hm/user/deviceList/" + userID, 
				params, 
				new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								LogUtil.d(TAG, "getDeviceList.response = "+response);
								
								try {
									// getBoolean and getJSONArray throw when the key is absent or
									// of the wrong type; the catch below then only prints the
									// trace and no message is sent.
									boolean result = response.getBoolean("success");
									if(result){
										String data = response.getJSONArray("data").toString();
										// The TypeToken subclass keeps the generic
										// ArrayList<Device> element type at runtime, which Gson
										// needs in order to build Device objects instead of maps.
										Type listType = new TypeToken<ArrayList<Device>>() {}.getType();
										ArrayList<Device> info = gson.fromJson(data,listType);
										Message msg = Message.obtain();
										msg.what = MESSAGE_DEVICE_LIST;
										msg.obj = info;
										handler.sendMessage(msg);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}								
							}
							
					}
					,new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

								LogUtil.d(TAG, "error = "+error);
								LogUtil.d(TAG, " getDeviceList 网络连接失败");
							}
					});
			
		// With no application queue the request is never sent and the caller gets no message of
		// any kind.
		if(mRequestQueue != null){
			mRequestQueue.add(jsonRequest);
		}
	}

	
	/**
	 * 获取设备信息
	 * @param device_userId
	 */
	public void getDeviceDetail(String device_userId){
		
		if(!TextUtils.isEmpty(device_userId)){
			
			String url =  "http://api.watchapp.example:8090/hm/user/device/info/" 
					+  device_userId;
			Map<String, String> map = new HashMap<String, String>();
			GetDeviceDetailVolleyHttp devidevollleHttp = new GetDeviceDetailVolleyHttp(context, mRequestQueue);
			devidevollleHttp.setCallback(new GetDeviceDetailVolleyHttp.GetDeviceCallBack() {
				
				@Override
				public void successCallback(JSONObject response) {
					JSONObject data = response.optJSONObject("data");
					// optJSONObject returns null when "data" is missing or not an object, in which
					// case no message is posted.
					if(data != null && !TextUtils.isEmpty(data.toString())){
						
						Device mDevice = gson.fromJson(data.toString(), Device.class);
						
						Message message = Message.obtain();
						message.what = MESSAGE_DEVICE_INFO;
						message.obj = mDevice;
						handler.sendMessage(message);
						
					}
				}
			});
			devidevollleHttp.addJsonObjectRequest(url,map);
		}else{
			ToastUtil.showToast(context, R.string.babycare_set_hint_bind_device, 3000);
		}
	}
	/**
	 * 更改设备性别
	 * @param sex
	 * @param deviceInfoId
	 */
	public void changeDeviceSex(String sex ,String deviceInfoId){
		
		if(!TextUtils.isEmpty(deviceInfoId)){
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceInfoId", deviceInfoId);
			map.put("sex", sex);
			String url =	 "http://api.watchapp.example:8090/hm/user/device/info";		
			ChangeDeviceSexVolleyHttp changeSexVollley = new ChangeDeviceSexVolleyHttp(context, mRequestQueue);
			changeSexVollley.setCallback(new ChangeDeviceSexVolleyHttp.ChangeSexCallback() {
				
				@Override
				public void onSuccess() {
					ToastUtil.showToast(context, R.string.change_success, 5000);
				}
			});
			changeSexVollley.addStringRequest(url,map);		
		}
	}
	/***
	 * 更改设备昵称
	 * @param nick
	 * @param deviceInfoId
	 */
	public void changeNickName(String nick, String deviceInfoId){
		if(!TextUtils.isEmpty(deviceInfoId)){	
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceInfoId", deviceInfoId);
			map.put("userName", nick);
			String url =	 "http://api.watchapp.example:8090/hm/user/device/info";		
			ChangeDeivceNickVolleyHttp changeDeivceNickVolleyHttp = new ChangeDeivceNickVolleyHttp(context, mRequestQueue);
			changeDeivceNickVolleyHttp.setCallback(new ChangeDeivceNickVolleyHttp.ChangeNickCallback() {
				
				@Override
				public void onSuccess() {
					ToastUtil.showToast(context, R.string.change_success, 5000);
				}
			});
			changeDeivceNickVolleyHttp.addStringRequest(url,map);	
		}
	}
	/**
	 *  更改设备生日
	 * @param currentBirthday
	 * @param deviceInfoId
	 */
	public void changeBirthday(String currentBirthday, String deviceInfoId){
		changeBrithdayHttp(currentBirthday, deviceInfoId);
	}
	/**
	 *  更改设备生日
	 * @param birthday
	 * @param deviceInfoId
	 */
	private void changeBrithdayHttp(String birthday, String deviceInfoId){
		if(!TextUtils.isEmpty(deviceInfoId)){	
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceInfoId", deviceInfoId);
			map.put("birthday", birthday);
			String url =	 "http://api.watchapp.example:8090/hm/user/device/info";		
			ChangeDeviceBirthdayVolleyHttp changeDeviceBirthdayVolleyHttp = new ChangeDeviceBirthdayVolleyHttp(context, mRequestQueue);
			changeDeviceBirthdayVolleyHttp.setCallback(new ChangeDeviceBirthdayVolleyHttp.ChangeBirthdayCallback() {
				
				@Override
				public void onSuccess() {
					ToastUtil.showToast(context, R.string.change_success, 5000);
				}
			});
			changeDeviceBirthdayVolleyHttp.addStringRequest(url,map);	
			

		}
	}

	/**
	 * 更改儿童手表的号码
	 * @param number
	 * @param deviceInfoId
	 */
	public void changeWatchNumber(final String number, String deviceInfoId){
		if(!TextUtils.isEmpty(deviceInfoId)){	
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceInfoId", deviceInfoId);
			map.put("mobilePhone", number);
			
			String url =	 "http://api.watchapp.example:8090/hm/user/device/info";		
			ChangeDeviceWatchNumberVolleyHttp changeDeviceWatchNumberVolleyHttp = new ChangeDeviceWatchNumberVolleyHttp(context, mRequestQueue);
			changeDeviceWatchNumberVolleyHttp.setCallback(new ChangeDeviceWatchNumberVolleyHttp.ChangeDeviceWatchNumberCallback() {
				
				@Override
				public void onSuccess() {
					SharedPreferencesUtils.put(context, "device_sim", number);
					ToastUtil.showToast(context, R.string.change_success, 5000);
				}
			});
			changeDeviceWatchNumberVolleyHttp.addStringRequest(url,map);	
		}
	}
	/**
	 * 获取历史位置
	 * @param day
	 */
	public void getHistoryLocation(String day){
		
		
		// A different day resets paging to page 1 and first tells the handler with
		// MESSAGE_HISTORY_LOCATION_NEW_DAY so it can drop the old points; an empty day string
		// counts as new on every call, because queryDay stays empty.
		if((queryDay.equals("")) || (!queryDay.equals(day))){
			queryDay = day;
			historyLocationPagernum = 1;
			handler.sendEmptyMessage(MESSAGE_HISTORY_LOCATION_NEW_DAY);
		}
		
		// Day already exhausted: the handler still gets MESSAGE_HISTORY_LOCATION, with obj left
		// null, so it can end its loading state without a network call.
		if(historyLocationPagernum == -1){
			Message msg = Message.obtain();
			msg.what = MESSAGE_HISTORY_LOCATION;
			handler.sendMessage(msg);
		}else{
			String timeZone = TimeZone.getDefault().getID() ;
			timeZone = Base64Util.getBase64(timeZone.getBytes());
			String url = "http://api.watchapp.example:8090/hm/device/address/history";
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", HeremiCommonConstants.DEVICE_ID);
			params.put("day", day);
			// Page number and size are sent as decimal strings, e.g. "2" and "50".
			params.put("pageNum", "" + historyLocationPagernum);
			params.put("pageSize", "" + HISTORY_LOCATIONPAGER_SIZE);
			params.put("timeZone", timeZone);
	
			//地图类型
			boolean isChinese = AndroidUtil.isZh(context) ;
			params.put("mapType", "" + (isChinese? 2 : 3));
	
			
			GetHistoryDeviceLocationVolleyHttp getHistoryLocationVolleyHttp = new GetHistoryDeviceLocationVolleyHttp(context,mRequestQueue);
			getHistoryLocationVolleyHttp.addJsonObjectRequest(url,params);
			
			getHistoryLocationVolleyHttp.setListener(new GetHistoryDeviceLocationVolleyHttp.GetHistoryLocationVolleyHttpListener(){
	
				@Override
				public void onSuccess(JSONObject response) {
					LogUtil.i(TAG,"response:"+ response.toString());					
					DeviceHistoryLocations info = gson.fromJson(response.toString(), DeviceHistoryLocations.class);
					// a full page asks for the next one; after the last, -1
					historyLocationPagernum = info.data != null && info.data.size() == HISTORY_LOCATIONPAGER_SIZE ? historyLocationPagernum + 1 : -1;
					Message msg = Message.obtain();
					msg.obj = info.data;
					msg.what = MESSAGE_HISTORY_LOCATION;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onError() {
					// A failed request leaves historyLocationPagernum unchanged, so calling again
					// for the same day retries the same page.
					LogUtil.i(TAG, "getHistoryLocation - 网络连接失败");
				}			
			});
		}	
	}


	/**
	 * 获取安全围栏列表
	 * @param deviceId
	 */
	public void getDeviceFenceList(String deviceId){
		String url = "http://api.watchapp.example:8090/hm/device/address/fence/" + deviceId;
		GetDeviceFenceVolleyHttp getDeviceFenceVolleyHttp = new GetDeviceFenceVolleyHttp(context, mRequestQueue);
		
		Map<String, String> params = new HashMap<String, String>();
		getDeviceFenceVolleyHttp.addJsonObjectRequest(url, params);
		
		getDeviceFenceVolleyHttp.setListener(new GetDeviceFenceVolleyHttp.GetDeviceFenceVolleyHttpListener(){

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.i(TAG, response.toString());
				int code = response.optInt("code");
				
				if (code == 36100){
					DeviceFenceList list = gson.fromJson(response.toString(), DeviceFenceList.class);
					Message msg = Message.obtain();
					msg.what = MESSAGE_FENCE_LIST;
					msg.obj = list.data;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError() {
				LogUtil.i(TAG, "getDeviceFenceList - 网络连接失败");
			}
			
		});
	}
	

	/**
	 * 添加新围栏
	 * @param newFenceInfo
	 */
	public void addNewFence(NewFenceInfo newFenceInfo){
		AddDeviceFenceVolleyHttp addDeviceFenceVolleyHttp = new AddDeviceFenceVolleyHttp(context, mRequestQueue);
		
		String url = "http://api.watchapp.example:8090/hm/device/address/fence";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", newFenceInfo.deviceId);
		params.put("userId", newFenceInfo.userId);
		params.put("name", newFenceInfo.name);
		params.put("location", newFenceInfo.location);
		params.put("radius", "" + newFenceInfo.radius);
		params.put("type", newFenceInfo.type);
		params.put("status", "" + newFenceInfo.status);
		params.put("enableEnterNotice", "" + newFenceInfo.enableEnterNotice);
		params.put("enableLeaveNotice", "" + newFenceInfo.enableLeaveNotice);
		params.put("description", newFenceInfo.description);
		
		addDeviceFenceVolleyHttp.addJsonObjectRequest(url, params);
		
		addDeviceFenceVolleyHttp.setListener(new AddDeviceFenceVolleyHttp.AddDeviceFenceVolleyHttpListener(){

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("code");
				// Codes 36320 and 36321 both count as added and send MESSAGE_ADD_NEW_FENCE; 36322
				// shows the fence-count toast and sends MESSAGE_ADD_NEW_FENCE_ERROR; any other
				// code produces neither a message nor a toast.
				switch(code){
				case 36320:
					handler.sendEmptyMessage(MESSAGE_ADD_NEW_FENCE);
					break;
				case 36321:
					handler.sendEmptyMessage(MESSAGE_ADD_NEW_FENCE);
					break;
				case 36322:
					ToastUtil.showToast(context, R.string.fence_count_error, 5000);
					handler.sendEmptyMessage(MESSAGE_ADD_NEW_FENCE_ERROR);
					break;
				}
			}
			
			@Override
			public void onError() {
				LogUtil.i(TAG, "addNewFence - 网络连接失败");
			}
			
		});
	}

	/**
	 * 修改围栏
	 * @param newFenceInfo
	 */
	public void editFence(NewFenceInfo newFenceInfo){
		EditDeviceFenceVolleyHttp editDeviceFenceVolleyHttp = new EditDeviceFenceVolleyHttp(context, mRequestQueue);
		
		String url = "http://api.watchapp.example:8090/hm/device/address/fence";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("fenceId", "" + newFenceInfo.id);
		params.put("deviceId", newFenceInfo.deviceId);
		params.put("name", newFenceInfo.name);
		params.put("userId", newFenceInfo.userId);
		params.put("location", newFenceInfo.location);
		params.put("radius", "" + newFenceInfo.radius);
		params.put("type", newFenceInfo.type);
		params.put("status", "" + newFenceInfo.status);
		params.put("enableEnterNotice", "" + newFenceInfo.enableEnterNotice);
		params.put("enableLeaveNotice", "" + newFenceInfo.enableLeaveNotice);
		params.put("description", newFenceInfo.description);
		
		editDeviceFenceVolleyHttp.addJsonObjectRequest(url, params);
		
		editDeviceFenceVolleyHttp.setListener(new EditDeviceFenceVolleyHttp.EditDeviceFenceVolleyHttpListener(){

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("code");
				// 36410 shows the change-success toast for 3000 ms and 36411 the update-failed
				// toast for 5000 ms; other codes are ignored.
				switch(code){
				case 36410:
					ToastUtil.showToast(context, R.string.change_success, 3000);
					break;
					case 36411:
					ToastUtil.showToast(context, R.string.myset_updateinfo_fale, 5000);
					break;
				}
			}
			
			@Override
			public void onError() {
				LogUtil.i(TAG, "addNewFence - 网络连接失败");
			}
			
		});
	}

	/**
	 * 删除围栏
	 * @param fenceId
	 */
	public void deleteFence(String fenceId){
		String url = "http://api.watchapp.example:8090/hm/device/address/fence/" + fenceId;
		
		DeleteDeviceFenceVolleyHttp deleteDeviceFenceVolleyHttp = new DeleteDeviceFenceVolleyHttp(context, mRequestQueue);
		
		Map<String, String> params = new HashMap<String, String>();
		
		deleteDeviceFenceVolleyHttp.addJsonObjectRequest(url, params);
		
		deleteDeviceFenceVolleyHttp.setListener(new DeleteDeviceFenceVolleyHttp.DeleteDeviceFenceVolleyHttpListener(){

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("code");
				// Only 36513 is treated as failure; every other code, including 0 when "code" is
				// missing, sends MESSAGE_DELETE_FENCE.
				if(code == 36513){
					ToastUtil.showToast(context, R.string.deletefence_fail, 3000);
				}else{					
					handler.sendEmptyMessage(MESSAGE_DELETE_FENCE);
				}
			}
			
			@Override
			public void onError() {
				LogUtil.i(TAG, "deleteFence - 网络连接失败");
			}
			
		});
	}
	/**
	 * 检测设备IMEI号
	 * @param phoneImei
	 * @param userId
	 */
	public void checkDeviceImei(final String phoneImei, String userId) {
		String url = "http://api.watchapp.example:8090/hm/user/check/IMEI";
		LogUtil.i(TAG, "checkDeviceImei - url :: " + url);
		LogUtil.i(TAG, "checkDeviceImei - imei :: " + phoneImei);
		CheckDeviceImeiVolleyHttp checkImeiVolleyHttp = new CheckDeviceImeiVolleyHttp(context, mRequestQueue);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("deviceCode", phoneImei);
		checkImeiVolleyHttp.addJsonObjectRequest(url, params);
		checkImeiVolleyHttp.setListener(new CheckDeviceImeiVolleyHttp.CheckDeviceImeiVolleyHttpListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.i(TAG, "checkDeviceImei - response :: " + response.toString());
				Message msg = Message.obtain();
				int code = response.optInt("code");
				switch(code){
				case 23326:
					msg.what = MESSAGE_IMEI_NO_BIND;
					// phoneImei is final so it can be passed on here as obj for the next binding
					// step.
					msg.obj = phoneImei;
					handler.sendMessage(msg);
					break;
				case 23224:
					msg.what = MESSAGE_IMEI_ERROR;
					msg.obj = context.getString(R.string.apply_join_bind_self);
					handler.sendMessage(msg);
					break;
				case 23323:
					GroupResponse gsp = gson.fromJson(response.toString(), GroupResponse.class);
					ArrayList<Group> groups = gsp.data;
					// A 23323 reply with a null or empty group list sends no message.
					if (null!=groups && groups.size()>0) {
						Message message = Message.obtain();
						message.what = MESSAGE_DEVICE_BINDED_GROUPS;
						message.obj = groups;
						handler.sendMessage(message);
					}
					break;
				case 23321:
					msg.what = MESSAGE_IMEI_ERROR;
					msg.obj = context.getString(R.string.device_notexist);
					handler.sendMessage(msg);
					break;
				}
			}
			
			@Override
			public void onError() {
				LogUtil.i(TAG, "checkDeviceImei - 网络连接失败");
			}
		});
	}
	/**
	 * 检测IMEI是否对应SN,userId：添加设备用户的id
	 * @param params
	 */
	public void  checkWatchRequest(Map<String, String> params){
		final CheckDeviceVolleyHttp mCheckDeviceVolleyHttp = new CheckDeviceVolleyHttp(context, mRequestQueue);
		mCheckDeviceVolleyHttp.setCallBack(new CheckDeviceVolleyHttp.CheckDeviceCallBack() {
			
			/**
			 * 设备未被绑定
			 */
			@Override
			public void deviceNoBindedCallback(String response) {
				LogUtil.d(TAG, " deviceNoBindedCallback response = "+response);
				// The group list is passed on as MESSAGE_JOIN_FAMILY even when it is null or
				// empty, so the handler must allow for both.
				GroupResponse gsp = gson.fromJson(response, GroupResponse.class);
				ArrayList<Group> groups = gsp.data;
				Message msg = Message.obtain();
				msg.what = MESSAGE_JOIN_FAMILY;
				msg.obj = groups;
				handler.sendMessage(msg);
			}
			
			/**
			 * 设备已被绑定，检查用户是否可以申请关联
			 */
			@Override
			public void deviceBindedCallback(String response) {
				LogUtil.d(TAG, " deviceNoBindedCallback response = "+response);
				GroupResponse grupResponse = gson.fromJson(response, GroupResponse.class);
				ArrayList<Group> groups = grupResponse.data;
				// Only the first group is checked, and the user id comes from
				// HeremiCommonConstants.USER_ID, not from the userId in the incoming params; with
				// no groups the chain stops and no message is sent.
				if (null!=groups && groups.size()>0) {
					//检查用户是否可以申请关联
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", HeremiCommonConstants.USER_ID);
					params.put("groupId", groups.get(0).groupId);
					checkUser(groups,params);
				}
			}
		});
		mCheckDeviceVolleyHttp.addJsonObjectRequest(params);
	}
	
	/**
	 * 根据IMEI&SN检测设备是否被绑定
	 * @param userId
	 * @param mImei
	 * @param mSN
	 */
	public void checkSnWithImei(String userId, String mImei, String mSN) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("deviceCode", mImei);
		params.put("snCode", mSN);
		checkWatchRequest(params);
	}
	/**
	 * 检测用户是否可以申请关联
	 */
	public void checkUser(final ArrayList<Group> groups, Map<String, String> params) {
		CheckUserVolleyHttp checkUserVolleyHttp = new CheckUserVolleyHttp(context,mRequestQueue);
		checkUserVolleyHttp.setCallBack(new CheckUserVolleyHttp.CheckUserCallBack() {
			
			@Override
			public void isChecking() {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEVICE_BINDED;
				msg.obj = DeviceService.JOIN_IS_CHECKING;
				handler.sendMessage(msg);
			}
			
			@Override
			public void hadAssociate() {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEVICE_BINDED;
				msg.obj = DeviceService.JOIN_HAD_ASSOCIATE;
				handler.sendMessage(msg);
			}
			
			@Override
			public void gotoAssociate() {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEVICE_BINDED;
				msg.obj = DeviceService.JOIN_GOTO_ASSOCIATE;
				handler.sendMessage(msg);
			}
			
			@Override
			public void contactsFull() {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEVICE_BINDED;
				msg.obj = DeviceService.JOIN_CONTACTS_FULL;
				handler.sendMessage(msg);
			}
			
			@Override
			public void bindSelf() {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEVICE_BINDED;
				msg.obj = DeviceService.JOIN_BIND_SELF;
				handler.sendMessage(msg);
			}
		});
		checkUserVolleyHttp.addJsonObjectRequest(params);
	}
	/**
	 * Values put in msg.obj for MESSAGE_DEVICE_BINDED; each string equals its constant's name, and
	 * the handler should compare against the constants themselves.
	 */
	public static final String JOIN_IS_CHECKING = "JOIN_IS_CHECKING";
	public static final String JOIN_HAD_ASSOCIATE = "JOIN_HAD_ASSOCIATE";
	public static final String JOIN_GOTO_ASSOCIATE = "JOIN_GOTO_ASSOCIATE";
	public static final String JOIN_CONTACTS_FULL = "JOIN_CONTACTS_FULL";
	public static final String JOIN_BIND_SELF = "JOIN_BIND_SELF";
	//获取儿童教育里面的home音乐列表
		public void initSongList(final String Type,String deviceId){
			if(babyEduDBServer == null){
				babyEduDBServer = BabyEduDBDao.getInstants(context);
			}
			String url =  "http://api.watchapp.example:8090/hm/device/cwatch/watchsongslist/" + deviceId + "/"+Type;
			 Map<String, String> map = new HashMap<String, String>();
			 GetEduSongListVolleyHttp getSongListVolleyHttp = new GetEduSongListVolleyHttp(context, mRequestQueue);
			 getSongListVolleyHttp.setCallback(new GetEduSongListVolleyHttp.EduSongListCallBack() {
				@Override
				public void getSongCallback(JSONObject response) {
					try {
						boolean result = response.optBoolean("success");
						if(result){
							LogUtil.i(TAG,"response=="+response.toString());
							// The table is cleared before parsing, so a JSONException thrown
							// partway through the array leaves it empty, because addmusic runs
							// only after the whole loop.
							babyEduDBServer.cleanMusicTable("1",Type);
							JSONArray array = null;
							array = response.getJSONArray("data");
							List<Song> musiclist = new ArrayList<Song>();
	                        // getInt and getString throw on a missing field, so one malformed
	                        // entry aborts the whole list rather than being skipped.
	                        for(int i=0;i<array.length();i++){
	                        	JSONObject jsonObject=array.getJSONObject(i);
	                      		Song song=new Song();
	                      		song.id = jsonObject.getInt("id");
	                      		song.deviceId = jsonObject.getInt("deviceId");
	                      		song.name = jsonObject.getString("name");
	                      		song.createDate = jsonObject.getString("createDate");
	                      		song.type = jsonObject.getString("type");
	                      		// Every song saved here is marked ishome "1", matching the first
	                      		// argument given to cleanMusicTable above.
	                      		song.ishome = "1";
	                      		musiclist.add(song);
	                        }
	                        babyEduDBServer.addmusic(musiclist);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			 getSongListVolleyHttp.addJsonObjectRequest(url, map);
		}
}
