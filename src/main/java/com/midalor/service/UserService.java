/*
 * Wraps the app's account, profile, device-instruction, feedback and step-share HTTP calls. Each
 * method builds a parameter map, creates a one-shot Volley request helper on the shared request
 * queue and registers a callback. Results reach the caller only through the Handler given to the
 * constructor, as Message objects whose what field is one of the constants below, or as toasts.
 * Context, user id, request queue and preferences are read from app-wide statics when the object
 * is created. Login and logout share the same preference keys: login writes them and starts the
 * push service, while clearUserInfo resets them, disconnects push and restarts at StartActivity.
 */
package com.midalor.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.midalor.R;
import com.midalor.activity.StartActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.ChangeUserBirthdayVolleyHttp;
import com.midalor.http.ChangeUserNickVolleyHttp;
import com.midalor.http.ChangeUserSexVolleyHttp;
import com.midalor.http.CheckPhoneVolleyHttp;
import com.midalor.http.FeedbackVolleyHttp;
import com.midalor.http.GetActivityVolleyHttp;
import com.midalor.http.GetFeedBackMessageVolleyHttp;
import com.midalor.http.GetPersonInfoListVolleyHttp;
import com.midalor.http.GetSmsVolleyHttp;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.http.LoginVolleyHttp;
import com.midalor.http.LogoutVolleyHttp;
import com.midalor.http.RegiestVolleyHttp;
import com.midalor.http.RegistCheckCodeVolleyHttp;
import com.midalor.http.StepShareVolleyHttp;
import com.midalor.modle.Feedback;
import com.midalor.modle.User;
import com.midalor.util.AESOperator;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidpn.client.NotificationService;
import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

public class UserService {
	/*---------------------常量---------------------------*/
	protected static final String TAG = "UserService";
	/**
	 * These what values are the whole contract with the receiving Handler. Depending on the value,
	 * obj holds a User, a URL string, a feedback list, a localized error string, an Integer share
	 * id, or nothing, and several outcomes send no message at all.
	 */
	public static final int SUCCESS_USER_DATA_RETURN = 1; // 获取数据成功
	public static final int FAIL_USER_DATA_RETURN = 2; // 获取数据失败
	public static final int MESSAGE_HAVA_SYSTEM_ACTIVITY = 3; // 系统活动
	public static final int MESSAGE_REGIST_PHONE_CAN_REGIST = 4; // 该手机没有没注册可以进行注册
	public static final int MESSAGE_REGIST_PHONE_IS_REGIST = 5; // 该手机号已经注册
	public static final int MESSAGE_REGIST_GET_SMS_SUCC = 6; // 请求验证码成功
	public static final int MESSAGE_INSTRUCTION_SUCC = 7; // 指令操作成功
	public static final int MESSAGE_FEEDBACK_INFOS = 8; // 反馈信息
	public static final int MESSAGE_REGIST_CHECK_CODE_SUCC = 9; // 验证注册验证码成功
	public static final int MESSAGE_REGIST_CHECK_CODE_FAIL = 10; // 验证注册验证码错误
	public static final int MESSAGE_REGIST_SUCC = 11; // 注册成功
	public static final int MSSAGE_LOGIN_SUCC = 12; // 账号登录成功
	public static final int MESSAGE_SHARE_SUCC_DAY = 13; // 日分享 
	public static final int MESSAGE_SHARE_SUCC_WEEK = 14; // 周分享
	public static final int MESSAGE_SHARE_SUCC_MONTH = 15; // 月分享

	/*---------------------成员变量---------------------------*/
	private Handler handler;
	/**
	 * Holds the time in milliseconds of the last accepted MONITOR instruction. Starting at 0 lets
	 * the first one through, because the current time is far more than 30 seconds past zero.
	 */
	private long preMonnitorTime = 0; // 监听时间

	/*---------------------构造方法---------------------------*/
	public UserService(Handler handler) {
		// The handler must be non-null, because every callback below calls it without checking.
		this.handler = handler;
	}

	/*---------------------获取个人信息---------------------------*/
	private Gson gson = new Gson();
	/**
	 * Java runs these field initializers before the constructor body even though they appear after
	 * it. HeremiCommonConstants.context must therefore already be set when a UserService is
	 * created, or the getSharedPreferences call on the last of these lines throws. USER_ID is
	 * copied once here, so a later login does not change the id this instance sends.
	 */
	private Context context = HeremiCommonConstants.context;
	private String userId = HeremiCommonConstants.USER_ID;
	private RequestQueue mRequestQueue = MyApplication.getRequestQueue();
	private SharedPreferences sp = context.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);

	public void getUserData(String userId) {
		String url = null;
		// Uses the argument when it is non-empty and otherwise falls back to the id captured at
		// construction.
		if (!TextUtils.isEmpty(userId)) {
			url = "http://d.service.example:8090/hm/user/personal/info/" + userId;
		} else {
			url = "http://d.service.example:8090/hm/user/personal/info/" + this.userId;
		}
		LogUtil.i(TAG, "url:" + url);
		Map<String, String> params = new HashMap<String, String>();
		GetPersonInfoListVolleyHttp getPersonInfoListVolleyHttp = new GetPersonInfoListVolleyHttp(context,
				mRequestQueue);
		// The callback is registered before the request is queued at the end of the method.
		getPersonInfoListVolleyHttp.setCallback(new GetPersonInfoListVolleyHttp.PersonInfoListCallBack() {

			@Override
			public void getPersonInfoCallback(JSONObject response) {
				try {
					// optBoolean and optInt return false and 0 when keys are missing, so a
					// malformed reply falls into the failure branch with code 0 and shows the
					// generic toast.
					boolean success = response.optBoolean("success");
					int code = response.optInt("code");
					Message message = Message.obtain();
					if (success) {
						// When success is true, only code 23100 produces a message, and any other
						// code is dropped silently.
						if (code == 23100) {
							JSONObject data = response.getJSONObject("data");
							LogUtil.i(TAG, response.toString());
							User userInfo = gson.fromJson(data.toString(), User.class);
							// Keeps only the text before the first space, so a birthday holding a
							// date plus a time of day is cut down to the date. A value without a
							// space is left unchanged.
							if (!TextUtils.isEmpty(userInfo.birthday) && userInfo.birthday.contains(" ")) {
								userInfo.birthday = userInfo.birthday.split(" ")[0];
							}
							message.what = SUCCESS_USER_DATA_RETURN;
							message.obj = userInfo;
							handler.sendMessage(message);
						}
					} else {
						// Both session errors send FAIL_USER_DATA_RETURN with a localized string
						// in obj, which the receiver can show. Other error codes only show a
						// toast.
						if (2205 == code) { // token过期
							message.obj = context.getResources().getString(R.string.relogin_token_fail);
							message.what = FAIL_USER_DATA_RETURN;
							handler.sendMessage(message);
						} else if (2204 == code) { // 账号在其他地方登录
							message.obj = context.getResources().getString(R.string.relogin_other_login);
							message.what = FAIL_USER_DATA_RETURN;
							handler.sendMessage(message);
						} else { // 获取个人资料失败
							ToastUtil.showToast(context, R.string.get_personalinfo_fales, 3000);
						}
					}
				} catch (Exception e) {
					// JSON or Gson parsing failures land here, including a missing data object,
					// and show the same toast as an unknown error code.
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.get_personalinfo_fales, 3000);
				}
			}
		});

		getPersonInfoListVolleyHttp.addJsonObjectRequest(url, params);
	}

	/** 修改昵称 */
	public void changeNickName(String nick) {
		// All three profile edits post to the same endpoint and differ only in the field sent with
		// userId. Success shows a toast, and the handler is never told.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("userName", nick);
		String url = "http://d.service.example:8090/hm/user/info/";
		ChangeUserNickVolleyHttp changeNickVolleyHttp = new ChangeUserNickVolleyHttp(context, mRequestQueue);
		changeNickVolleyHttp.setCallback(new ChangeUserNickVolleyHttp.ChangeNickCallback() {

			@Override
			public void onSuccess() {
				ToastUtil.showToast(context, R.string.change_success, 5000);
			}
		});
		changeNickVolleyHttp.addStringRequest(url, params);
	}

	/** 修改性别 */
	public void changeUserSex(String sex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sex", sex);
		String url = "http://d.service.example:8090/hm/user/info/";
		ChangeUserSexVolleyHttp changeSexVolleyHttp = new ChangeUserSexVolleyHttp(context, mRequestQueue);
		changeSexVolleyHttp.setCallback(new ChangeUserSexVolleyHttp.ChangeSexCallback() {

			@Override
			public void onSuccess() {
				ToastUtil.showToast(context, R.string.change_success, 5000);
			}
		});
		changeSexVolleyHttp.addStringRequest(url, params);
	}

	/** 修改生日信息 */
	public void changeBirthday(String currentBirthday) {
		// Delegates without change, so the birthday string is sent exactly as given, with no
		// reformatting.
		changeBirthdayHttp(currentBirthday);
	}

	/** 修改生日网络请求方法 */
	private void changeBirthdayHttp(String birthday) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("birthday", birthday);
		String url = "http://d.service.example:8090/hm/user/info/";
		ChangeUserBirthdayVolleyHttp changeBirthdayVolleyHttp = new ChangeUserBirthdayVolleyHttp(context, mRequestQueue);
		changeBirthdayVolleyHttp.setCallback(new ChangeUserBirthdayVolleyHttp.ChangeBirthdayCallback() {
			@Override
			public void onSuccess() {
				ToastUtil.showToast(context, R.string.change_success, 5000);
			}
		});

		changeBirthdayVolleyHttp.addStringRequest(url, params);
	}

	/**
	 * 获取系统活动
	 */
	public void getSystemActivity() {
		Map<String, String> params = new HashMap<String, String>();
		GetActivityVolleyHttp activityVolleyHttp = new GetActivityVolleyHttp(context, mRequestQueue);
		activityVolleyHttp.setCallback(new GetActivityVolleyHttp.GetActivityCallBack() {

			@Override
			public void getSuccess(JSONObject response) {
				try {
					// optString yields an empty string when data is absent, which the check below
					// treats as no activity, so nothing is sent.
					String url = response.optString("data");
					if (!TextUtils.isEmpty(url)) {
						Message message = Message.obtain();
						message.what = MESSAGE_HAVA_SYSTEM_ACTIVITY;
						message.obj = url;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		activityVolleyHttp.addJsonObjectRequest(params);
	}

	/**
	 * 当前设备上传指令操作
	 * 
	 * @param deviceId
	 * @param instruction
	 */
	public void instruction(String deviceId, String instruction) {
		// Any instruction containing MONITOR is limited to one per 30 seconds. For example, if the
		// last one was accepted at 100000 ms, a call at 120000 is 20000 ms later and returns
		// without a request, while a call at 131000 is 31000 ms later and proceeds. Other
		// instructions are never throttled.
		if (instruction.contains("MONITOR")) {
			long timeTemp = System.currentTimeMillis();
			if (timeTemp - preMonnitorTime < 30 * 1000) {
				return;
			}
			// The time is recorded before the request is sent, so a request that then fails still
			// holds back the next MONITOR for the full 30 seconds.
			preMonnitorTime = timeTemp;
		}

		String listen_httpUrl = "http://d.service.example:8090/hm/device/cwatch/instruction";
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("instruction", instruction);
		InstructionVolleyHttp instructionVolleyHttp = new InstructionVolleyHttp(context, mRequestQueue, true);
		instructionVolleyHttp.setCallback(new InstructionVolleyHttp.InstructionCallback() {

			@Override
			public void successCallback() {
				// Success both shows a wait-for-response toast and signals
				// MESSAGE_INSTRUCTION_SUCC with no payload, while failure only shows a toast.
				ToastUtil.showToast(context, R.string.homeactivity_listen_dialog_waitrespon, 5000);
				handler.sendEmptyMessage(MESSAGE_INSTRUCTION_SUCC);
			}

			@Override
			public void responseCallback() {

			}

			@Override
			public void faileCallbakc(int code) {
				ToastUtil.showToast(context, R.string.network_faile, 3000);
			}
		});
		instructionVolleyHttp.addJsonObjectRequest(1, listen_httpUrl, params);
	}

	/**
	 * 退出登录
	 */
	public void logout(String userID) {
		// Local data is cleared only from the success listener, so this method itself does not
		// sign the user out locally.
		String url = "http://d.service.example:8090/hm/user/outLogin/" + userID;
		LogoutVolleyHttp logoutVolleyHttp = new LogoutVolleyHttp(context, mRequestQueue);
		Map<String, String> params = new HashMap<String, String>();
		logoutVolleyHttp.addJsonObjectRequest(url, params);

		logoutVolleyHttp.setListen(new LogoutVolleyHttp.LogoutVolleyHttpListener() {

			@Override
			public void onSucc() {
				// 成功
				clearUserInfo();
			}

		});
	}

	/**
	 * 退出账户，清除数据信息
	 */
	public void clearUserInfo() {
		// 断开Push服务器连接
		try {
			// The disconnect is wrapped in its own try so that a push failure cannot stop the
			// local data below from being cleared.
			NotificationService.getNotificationService().disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// commit writes synchronously, so the reset values are stored before the app exit below.
		// LAST_ACCOUT, written by loginSaveData, is not among the reset keys and survives logout.
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("logining", false);
			editor.putString("account_name", null);
			editor.putString("userid", null);
			editor.putString("last_device_id", null);
			editor.putString("device_sim", null);
			editor.putString("UserInfo.device_info_id", null);
			editor.putString("device_model", null);
			editor.putString("userinfo_phone", null);
			editor.putString("token", null);
			editor.commit();
		}

		// The in-memory constants are cleared after the preferences, so neither store keeps the
		// old session when StartActivity is launched.
		HeremiCommonConstants.clear();
		MyApplication.getApp().exit();
		// Starting an activity from a context that is not an Activity requires NEW_TASK. CLEAR_TOP
		// removes any activities above StartActivity if it is already in the task.
		Intent logout = new Intent();
		logout.setClass(context, StartActivity.class);
		logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(logout);
	}

	/** 注册手机号验证 */
	public void registCheckPhone(String mNumber) {
		// The phone number is sent as a path segment. The two callbacks turn the server's answer
		// into a can-register or an already-registered message, neither with a payload.
		String url = "http://d.service.example:8090/hm/user/logincheck/" + mNumber;
		Map<String, String> params = new HashMap<String, String>();
		CheckPhoneVolleyHttp checkPhoneVolleyHttp = new CheckPhoneVolleyHttp(context, mRequestQueue);
		checkPhoneVolleyHttp.setCallBack(new CheckPhoneVolleyHttp.CheckPhoneCallBack() {

			@Override
			public void checkPhoneNoExist() {
				handler.sendEmptyMessage(MESSAGE_REGIST_PHONE_CAN_REGIST);
			}

			@Override
			public void checkPhoneExist() {
				handler.sendEmptyMessage(MESSAGE_REGIST_PHONE_IS_REGIST);
			}
		});
		checkPhoneVolleyHttp.addJsonObjectRequest(url, params);
	}

	/** 注册请求验证码----type1代表注册验证码 */
	public void registGetSmsCode(String phone) {
		// The trailing 1 selects the registration code type, matching the type value that
		// registCheckSmsCode sends.
		String url = "http://d.service.example:8090/hm/user/SMS/" + phone + "/1";
		Map<String, String> params = new HashMap<String, String>();
		GetSmsVolleyHttp smshttp = new GetSmsVolleyHttp(context, mRequestQueue);
		smshttp.setCallback(new GetSmsVolleyHttp.SmsCodeCallBack() {

			@Override
			public void getSmsSuccess() {
				handler.sendEmptyMessage(MESSAGE_REGIST_GET_SMS_SUCC);
			}

			@Override
			public void getSmsFaile() {
				ToastUtil.showToast(context, R.string.get_code_faile, 3000);
			}
		});
		smshttp.addJsonObjectRequest(url, params);
	}

	/** 获取反馈信息 */
	public void getFeedbackInfo(String userId) {
		String url = "http://e.service.example/oms/feedback/getFeedbacks/" + userId;
		LogUtil.i(TAG, "getFeedbackInfo:" + url);
		GetFeedBackMessageVolleyHttp getfeedbackmessagevolleyhttp = new GetFeedBackMessageVolleyHttp(context, mRequestQueue);
		getfeedbackmessagevolleyhttp.setCallback(new GetFeedBackMessageVolleyHttp.FeedBackCallBack() {

			@Override
			public void getInfoCallback(JSONObject response) {
				LogUtil.i(TAG, response.toString());
				// 解析
				Feedback feedback = gson.fromJson(response.toString(), Feedback.class);
				// Only a non-empty list reaches the handler, as obj, and an empty or missing data
				// field sends nothing.
				if (feedback.data != null && feedback.data.size() > 0) {
					Message msg = Message.obtain();
					msg.what = MESSAGE_FEEDBACK_INFOS;
					msg.obj = feedback.data;
					handler.sendMessage(msg);
				}
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		getfeedbackmessagevolleyhttp.addJsonObjectRequest(url, params);
	}

	/** 验证注册验证码 */
	public void registCheckSmsCode(String phone, String code) {
		String url = "http://d.service.example:8090/hm/user/SMS/check";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", phone);
		// Type 1 marks a registration code. findPasswordCheckSmsCode sends 2 but reports through
		// the same two message values, so the receiver must track which check it started.
		params.put("type", "1");
		params.put("randomCode", code);
		RegistCheckCodeVolleyHttp http = new RegistCheckCodeVolleyHttp(context, mRequestQueue);
		http.addJsonObjectRequest(url, params);
		http.setListener(new RegistCheckCodeVolleyHttp.RegistCheckCodeHttpListener() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(MESSAGE_REGIST_CHECK_CODE_SUCC);
			}

			@Override
			public void onFail() {
				handler.sendEmptyMessage(MESSAGE_REGIST_CHECK_CODE_FAIL);
			}
		});
	}

	/** 找回密码验证验证码 */
	public void findPasswordCheckSmsCode(String phone, String code) {
		String url = "http://d.service.example:8090/hm/user/SMS/check";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", phone);
		params.put("type", "2");
		params.put("randomCode", code);
		RegistCheckCodeVolleyHttp http = new RegistCheckCodeVolleyHttp(context, mRequestQueue);
		http.addJsonObjectRequest(url, params);
		http.setListener(new RegistCheckCodeVolleyHttp.RegistCheckCodeHttpListener() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(MESSAGE_REGIST_CHECK_CODE_SUCC);
			}

			@Override
			public void onFail() {
				handler.sendEmptyMessage(MESSAGE_REGIST_CHECK_CODE_FAIL);
			}
		});
	}

	/**
	 * 用户反馈
	 * 
	 * @param userId
	 * @param msg
	 *            反馈内容
	 */
	public void feedback(String userId, String msg) {
		// The reply is only logged, and the caller gets no message or toast for either success or
		// failure.
		String FEEDBACK_URL = "http://e.service.example/oms/feedback/postMessage";
		LogUtil.i(TAG, "feedback " + FEEDBACK_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("msg_content", msg);
		params.put("msg_type", "1");
		params.put("parent_id", "0");
		FeedbackVolleyHttp feedbackVolleyHttp = new FeedbackVolleyHttp(context, mRequestQueue);
		feedbackVolleyHttp.setListener(new FeedbackVolleyHttp.FeedbackVolleyHttpListener() {

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.i(TAG, "feedback response" + response.toString());
			}

			@Override
			public void onError() {
				LogUtil.i(TAG, "联网失败");
			}
		});

		feedbackVolleyHttp.addJsonObjectRequest(FEEDBACK_URL, params);
	}

	/**
	 * 日步数分享
	 * 
	 * @param userId
	 *            用户id
	 * @param deviceId
	 *            设备id
	 * @param day
	 *            日期
	 */
	public void stepShareDay(String userId, String deviceId, String day) {
		// Day, week and month sharing differ only in the URL, the type value 1, 2 or 3, the date
		// fields and the message value. Each sends the id from the data field as an Integer in
		// obj, and optInt gives 0 when data is missing or not numeric.
		StepShareVolleyHttp http = new StepShareVolleyHttp(context, mRequestQueue);
		String url = "http://e.service.example/oms/stepshare/day";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("type", "1");
		params.put("day", day);
		params.put("device_id", deviceId);
		http.addJsonObjectRequest(url, params);
		http.setCallback(new StepShareVolleyHttp.StepShareCallBack() {

			@Override
			public void onSucc(JSONObject response) {
				if (!TextUtils.isEmpty(response.toString())) {
					LogUtil.i(TAG, "stepShareDay:" + response.toString());
					int id = response.optInt("data");
					Message message = Message.obtain();
					message.what = MESSAGE_SHARE_SUCC_DAY;
					message.obj = id;
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Sends the range as the startDay and endDay strings in whatever format the caller supplies.
	 */
	public void stepShareWeek(String userId, String deviceId, String startDay, String endDay) {
		StepShareVolleyHttp http = new StepShareVolleyHttp(context, mRequestQueue);
		String url = "http://e.service.example/oms/stepshare/week";
		LogUtil.i(TAG, "url:" + url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("type", "2");
		params.put("device_id", deviceId);
		params.put("startDay", startDay);
		params.put("endDay", endDay);
		http.addJsonObjectRequest(url, params);
		http.setCallback(new StepShareVolleyHttp.StepShareCallBack() {

			@Override
			public void onSucc(JSONObject response) {
				if (!TextUtils.isEmpty(response.toString())) {
					LogUtil.i(TAG, "stepShareDay:" + response.toString());
					int id = response.optInt("data");
					Message message = Message.obtain();
					message.what = MESSAGE_SHARE_SUCC_WEEK;
					message.obj = id;
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Sends a single month string and reports with MESSAGE_SHARE_SUCC_MONTH.
	 */
	public void stepShareMonth(String userId, String deviceId, String month) {
		StepShareVolleyHttp http = new StepShareVolleyHttp(context, mRequestQueue);
		String url = "http://e.service.example/oms/stepshare/month";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("type", "3");
		params.put("month", month);
		params.put("device_id", deviceId);
		http.addJsonObjectRequest(url, params);
		http.setCallback(new StepShareVolleyHttp.StepShareCallBack() {

			@Override
			public void onSucc(JSONObject response) {
				if (!TextUtils.isEmpty(response.toString())) {
					LogUtil.i(TAG, "stepShareDay:" + response.toString());
					int id = response.optInt("data");
					Message message = Message.obtain();
					message.what = MESSAGE_SHARE_SUCC_MONTH;
					message.obj = id;
					handler.sendMessage(message);
				}
			}
		});
	}

	/** 用户注册功能 */
	public void regist(final String phone, final String code, final String psw) {
		try {
			// The password is encrypted for the registration request, but the plain psw is kept
			// for the callback so that login can encrypt it again. Any exception from encryption
			// or setup is caught and printed, and the caller is not notified.
			String aes_password = AESOperator.getInstance().encrypt(psw);
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobilePhone", phone);
			params.put("randomCode", code);
			params.put("passWord", aes_password);
			params.put("type", "1");
			RegiestVolleyHttp regiestVolleyHttp = new RegiestVolleyHttp(context, mRequestQueue);
			regiestVolleyHttp.setCallBack(new RegiestVolleyHttp.RegiestCallBack() {

				@Override
				public void regiestSuccess(JSONObject response) {
					// Registration success chains straight into login, so the handler receives
					// MSSAGE_LOGIN_SUCC, never MESSAGE_REGIST_SUCC.
					login(phone, psw);
				}
			});

			regiestVolleyHttp.addJsonObjectRequest(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 用户登录功能--手机号码登录 */
	public void login(final String phone, final String psw) {
		try {
			String aes_password = AESOperator.getInstance().encrypt(psw);
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobilePhone", phone);
			params.put("password", aes_password);
			LoginVolleyHttp loginHttp = new LoginVolleyHttp(context, mRequestQueue);
			loginHttp.setCallBack(new LoginVolleyHttp.LoginCallBack() {

				@Override
				public void loginSuccess(JSONObject response) {
					try {
						// The order matters: credentials are saved before the push service starts
						// and before the handler is told, so code reacting to MSSAGE_LOGIN_SUCC
						// can read them. If data, userId or token is missing, loginSaveData
						// throws, push is not started and no message is sent.
						loginSaveData(sp, response);
						startPushService();
						handler.sendEmptyMessage(MSSAGE_LOGIN_SUCC);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			loginHttp.addJsonObjectRequest(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 登录成功保存数据 */
	private void loginSaveData(SharedPreferences sp, JSONObject response) throws Exception {
		// getJSONObject, getInt and getString throw on a missing or mistyped key, and login
		// catches the exception. mobilePhone uses optString and becomes an empty string when
		// absent.
		JSONObject data = response.getJSONObject("data");
		// The numeric id is stored as text, so 42 becomes "42", under the same userid key that
		// clearUserInfo resets.
		String userId = data.getInt("userId") + "";
		String token = data.getString("token");
		String mobilePhone = data.optString("mobilePhone");
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("account_name", mobilePhone);
		edit.putString("userinfo_phone", mobilePhone);
		edit.putString("userid", userId);
		edit.putString("token", token);
		edit.putBoolean("logining", true);
		edit.putString("LAST_ACCOUT", mobilePhone);
		edit.commit();
	}

	/** 开启推送服务 */
	private void startPushService() {
		// Builds a new ServiceManager on each login with the app logo as the notification icon,
		// and clearUserInfo later disconnects it through NotificationService.
		ServiceManager serviceManager = new ServiceManager(context);
		serviceManager.setNotificationIcon(R.drawable.applogo);
		serviceManager.startService();
	}
}
