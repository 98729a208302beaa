package com.midalor.util;

/**
 * @Description SharedPreferences 存取 KEY
 */
public class UserInfo {
    
	/** 获取语音通知 */
	public final static String GET_VOICE = "20001";
	/** 有人申请通知 */
	public final static String APPLY = "40001";
	/** 同意申请 */
	public final static String APPLY_AGREE = "40002";
	/** 拒绝申请 */
	public final static String APPLY_REFUSE = "40003";
	/** 低电量 */
	public final static String LOW_POWEN = "30001";
	/** 出围栏 */
	public final static String OUT_FENCE = "30002";
	/** 进围栏 */
	public final static String IN_FENCE = "30003";
	/** sos求救*/
	public final static String SOS = "30004";
	/** 手表离线 */
	public final static String OFF_LINE = "30005";
	// ====================================================
	/** 系统消息 推送 标志 */
	public final static String SYSTEM_PUSH = "10000";
	/** 新推送的 活动 地址 */
	public final static String ACTIVITY_URL = "ACTIVITY_URL";
	/** 语音 信息 有 新通知 */
	public final static String NOTICE_VOICE = "NOTICE_VOICE";
	/** 申请 信息 有 新通知 */
	public final static String NOTICE_APPLY = "NOTICE_APPLY";

	/** 消息 有 新通知 */
	public final static String NOTICE_MESSAGE = "NOTICE_MESSAGE";

	// ==================申请入群 ===================================
	/** 聊吧 申请加入通知 */
	public final static String LIAOBA_CHAT_APPLY = "50010";
	/** 聊吧 连线结果 同意 */
	public final static String LIAOBA_CHAT_CONNECTION_ADOPT = "50020";
	/** 聊吧 连线结果 拒绝 */
	public final static String LIAOBA_CHAT_CONNECTION_FAIL = "50021";
	/** 吧语音对话 退出 提醒 */
	public final static String LIAOBA_CHAT_OUT = "50030";

	/** 声吧 推送消息通知 */
	public final static String NOTICE_NEW = "NOTICE_NEW";

	/** HTTP POST KEY */
	public final static String DEVICE_USERID = "device_userId";
	/**
	 * HeremiCommonConstants.init loads the value stored under this key into DEVICE_TYPE.
	 */
	public final static String DEVICE_MODEL = "device_model";
	/**
	 * These string values are the stored preference names. Changing one leaves values saved under
	 * the old name unreadable.
	 */
	public final static String DEVICE_SIM = "device_sim";
	public final static String LANGUAGE = "language";
	/** 登录TOKEN */
	public final static String TOKEN = "token";
	/**用户ID*/
	public final static String USER_ID = "userid";
	/**是否第一次打开app*/
	public final static String NOTFIRST = "notFirst";
	/**是否登录中*/
	public final static String LOGINING = "logining";
	public final static String PHONE = "userinfo_phone";

	// ==========高德定位 ===========================
	/** 定位城市名 */
	public final static String LOCATION_CITY_NAME = "userInfo_location_city_name";
	/** 定位城市 编码 */
	public final static String LOCATION_CITY_CODE = "userInfo_location_city_code";

	/** 用户 选中的 设备ID */
	public final static String LAST_DEVICE_ID = "last_device_id";
	/** 用户 选中的 联系人 ID */
	public final static String LAST_DEVICE_UERE_NAME = "last_device_user_name";
	/** 用户 上一次登录账号 */
	public final static String LAST_ACCOUT = "LAST_ACCOUT";
	/** 保存登录账号 */
	public final static String LOGIN_ACCOUT = "account_name";
	
	/**
	 * Unlike the other keys, this string carries a "UserInfo." prefix. HeremiCommonConstants.init
	 * reads it, so it must match the name the value was saved under.
	 */
	public final static String DEVICE_INFO_ID = "UserInfo.device_info_id";
	public final static String MANAGER_USER_ID = "userInfo_mangere_user_id";

}
