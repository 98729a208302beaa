/*
 * Holds compile-time constants for server traffic: base addresses, relative API paths, request
 * parameter names, numeric result codes, notification extra keys, storage names and web page
 * addresses. Every field is public static final, and the String and int ones set from literals are
 * constant expressions, so the compiler inlines them into callers; a changed value only takes
 * effect in callers that are recompiled. The relative paths start without a slash, so appending
 * one to a base that ends in '/' gives a complete address.
 */
package com.midalor.util;

public class Constats {

	/**
	 * Ends with '/', so the relative paths below, which start without a slash, can join onto it by
	 * plain string concatenation.
	 */
	public final static String HEREMI_HTTP_URL = "http://d.service.example:8090/";
	/**
	 * Unlike the other bases this names a single endpoint with no trailing slash, so appending a
	 * relative path directly would not form a separate path segment.
	 */
	public final static String HTTP_URL = "http://d.service.example:8080/OpenAPIV3.asmx";

	/**
	 * Shares its host with the absolute page addresses further down, which are stored whole and
	 * need no base prepended.
	 */
	public final static String HEREMI_WEB_HTTP_URL = "http://e.service.example/";

	public final static String AES_KEY = "YOUR_AES_KEY";
	/** 注册 */
	public final static String REGIEST = "hm/user/register";
	/** email */
	public final static String SING_UP_EMAIL = "hm/user/register/email";
	/** 检测验证码 */
	public final static String REGIST_CHECK_CODE = "hm/user/SMS/check";
	/** 风铃铛新功能 */
	public final static String WEB_FEED_BACK = "oms/feedback/postMessage";
	/** 风铃铛反馈故障 */
	public final static String WEB_FEED_BACK_INFO = "oms/feedback/getFeedbacks/";
	/** 分享步数排行 */
	public final static String WEB_STEP_SHARE = "oms/stepshare/";
	/** 获取验证码 */
	public final static String GET_SMS_CODE = "hm/user/SMS";
	/** 登录 */
	public final static String LOGIN = "hm/user/login";
	/** emial登录 */
	public final static String SING_IN_EMAIL = "hm/user/login/email";
	/** 退出登录 */
	public final static String LOGOUT = "hm/user/outLogin";
	/** 验证 用户登录 */
	public final static String CHECK_NUMBER = "hm/user/logincheck";
	/** 添加设备 */
	public final static String ADD_DEVICE = "hm/user/cwatch";
	/** 检查 设备是否绑定 */
	public final static String CHECK_DEVICE = "hm/user/check/cwatch";
	/** 绑定时检查设备序列号 */
	public final static String CHECK_DEVICE_IMEI = "hm/user/check/IMEI";
	/** 修改 设备信息 */
	public final static String CHANGE_DEVICE_INFO = "hm/user/device/info";
	/** 查询 设备 绑定的人 */
	public final static String CHECK_USER = "hm/group/check/user";
	/** 获取手表列表 */
	public final static String GET_DEVICELIST = "hm/user/deviceList";
	/** 忘了密码 */
	public final static String FORGET_PASSWOR = "hm/user/forgetpassword";
	/** 修改密码 */
	public final static String CHANGE_PASSWORD = "hm/user/revise";
	/** 验证码 修改密码 */
	public final static String FORGET_PASSWOR_EMAIL = "hm/user/revise/email";
	/** 立即绑定 */
	public final static String JOIN_GROUP = "hm/group/cwatch/contactList/active";
	/** 获取手表详情 */
	public final static String GET_DEVICE_DETAIL = "hm/user/device/info";
	/** 获取最新 活动 */
	public final static String GET_ACTIVITY = "hm/activity";
	/** 获取app升级信息 */
	public final static String GET_VERSION = "hm/version";
	/** 获取联系人 列表 */
	public final static String GET_CONTACTSLIST = "hm/user/cwatch/contactList";
	/** 获取 Im 图片 */
	public final static String GET_IMAGE = "hm/user/faceimg";
	/** 修改 上传 头像 */
	public final static String UP_LOAD_IMG = "hm/user/uploadimg/";
	/** 修改 联系人 和SOS */
	public final static String CHANGE_CONTACTS = "hm/group/contacts";
	/** 删除 联系人 */
	public final static String DELETE_CONTACTSLIST = "hm/user/cwatch/contactList";
	/** 手表 同步服务器电话本 */
	public final static String UPDATE_CONSTACTS = "hm/device/cwatch/synchrocontact";
	/** 获取 页面地址 */
	public final static String PAGER_URL = "hm/page";
	/** 更新 个人资料 */
	public final static String UPDATE_PERSONAL_DATA = "hm/user/info/";
	/** 获取 个人资料 */
	public final static String PERSONAL_INFO = "hm/user/personal/info/";
	/** 手表 指令 */
	public final static String POST_INSTRUCTION = "hm/device/cwatch/instruction";
	/** 文字 语音 */
	public final static String VOICE_INSTRUCTION = "hm/device/cwatch/voice";
	/** 添加 围栏 */
	public final static String ADD_FENCE = "hm/device/address/fence";
	/** 修改 围栏 */
	public final static String EDIT_FENCE = "hm/device/address/fence";
	/** 删除围栏 */
	public final static String DELETE_FENCE = "hm/device/address/fence/";
	/** 围栏 列表 */
	public final static String GET_FENCE_LIST = "hm/device/address/fence/";
	/** 获取用户组群 */
	public final static String GET_GROUPS = "hm/user/userGroup";
	/** 历史定位 */
	public final static String GET_HISTORY_LOCATION = "hm/device/address/history";
	/** 最新位置 */
	public final static String GET_CURRENT_LOCATION = "hm/device/address/current/";
	/** 申请列表 */
	public final static String APPLY_LIST = "hm/group/examineList";
	/** 同意 拒绝 */
	public final static String CHECK_APPLICANT = "hm/group/examine";
	/** 删除设备 */
	public final static String REMOVE_DEVICE = "hm/user/device";
	
	/**
	 * Same path string as GET_CONTACTSLIST and DELETE_CONTACTSLIST, so the three are equal as
	 * values and the path alone cannot tell them apart. The same holds for CHANGE_DEVICE_INFO and
	 * GET_DEVICE_DETAIL, ADD_FENCE and EDIT_FENCE, and DELETE_FENCE and GET_FENCE_LIST. Paths that
	 * end in '/' make any concatenated suffix its own path segment.
	 */
	public final static String ADD_CONTACTS = "hm/user/cwatch/contactList";

	/** 家长助手 */
	public final static String WATCH_SONG_LIST = "hm/device/cwatch/watchsongslist";
	/** 修改 手表指令 */
	public final static String HOME_SONG_LIST = "hm/device/cwatch/watchsongs/";

	/** 婴儿模块 */
	public static final String BABYCARE_SETSTATE = "hm/device/cwatch/instruction/";

	/** 提交 用户反馈 */
	public final static String FEED_BACK = "hm/feedback";
	/** 获取 手表步数 */
	public final static String BABY_STEPS = "hm/device/steps/";

	// ==============声吧模块====================
	/** 声吧 上传语音 */
	public final static String BABY_CHAT_UOLOAD_VOICE = "hm/user/voice/upload/";
	/** 声吧 获取 语音记录 */
	public final static String BABY_CHAT_GET_NEW_VOICE = "hm/user/voice/listone/";
	/** 声吧 获取 语音 记录 ，返回历史 语音 */
	public final static String BABY_CHAT_VOICE_LIST = "hm/user/voice/list/";
	/** 聊吧 语音列表 */
	public final static String LIAOBA_CHAT_VOICE_LIST = "hm/device/voice/list";

	/** 聊吧 上传 语音 */
	public final static String LIAOBA_CHAT_RECODER = "hm/device/voice/record/";
	/** 聊吧 部分用户列表 */
	public final static String LIAOBA_PERSON_LIST = "hm/device/online/";
	/** 聊吧 同意 申请 */
	public final static String LIAOBA_CHAT_EXAMINE = "hm/device/voice/examine";
	/** 聊吧 申请对话 */
	public final static String LIAOBA_APPLY_CHAT = "hm/device/voice/apply";
	/** 聊吧 拒绝 对话 */
	public final static String LIAOBA_OUT_CHAT = "hm/device/voice/out/";
	/** 设备 静音 ，返回关闭和开启时间 */
	public final static String LIAOBA_STOP_STATUS = "hm/user/chat/stop/";

	// ==============HTTP KEY ===================
	public final static String DEVICE_ID = "deviceId";
	public final static String INSTRUCTION = "instruction";
	/**
	 * The values are lowercase with underscores and differ from the field names, so anything
	 * matching on them must use the string values exactly as written here.
	 */
	public final static String BABY_CARE_DEVICES_DISABLE = "devices_disable";
	public final static String BABY_CARE_OPEN_LISTEN = "open_listen";
	public final static String BABY_CARE_ALARM_LOW_BATTELY = "alarm_low_battely";

	/**
	 * Kept as int, unlike the String notification codes in UserInfo, so they compare by value with
	 * == rather than equals.
	 */
	public final static int OTHER_LOGIN = 2204;// 别的设备登录
	public final static int TOKEN_FAIL = 2205;// token 超时

	/**
	 * Each key's value is identical to its field name, so renaming a field leaves the stored key
	 * unchanged unless the string is edited too.
	 */
	public final static String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public final static String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public final static String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	public final static String NOTIFICATION_IDS = "NOTIFICATION_IDS";
	public final static String NOTIFICATION_GROUPID = "NOTIFICATION_GROUPID";
	public final static String NOTIFICATION_COUTACTID = "NOTIFICATION_COUTACTID";
	public final static String NOTIFICATION_DEVICEID = "NOTIFICATION_DEVICEID";
	public final static String NOTIFICATION_RECORDID = "NOTIFICATION_RECORDID";
	public final static String NOTIFICATION_URI = "NOTIFICATION_URI";
	public final static String NOTIFICATION_PUSH_TYPE = "NOTIFICATION_PUSH_TYPE";
	public final static String NOTIFICATION_ID = "NOTIFICATION_ID";

	// =================== 用户相关 KEY ======================================
	/** 文件目录KEY */
	public final static String FILE_DIR = "heremi";
	/**
	 * Name of the private SharedPreferences file that HeremiCommonConstants.init reads; changing
	 * it opens a different file, so values saved under the old name are no longer found.
	 */
	public final static String SHARED_PREFERENCES_KEY = "preferences_key";

	// ============110 系统消息=======================
	public final static String ABOUT_APP = "http://e.service.example/midalor/about.html?v=";
	/**
	 * These addresses are complete and have no query string, unlike ABOUT_APP above, which ends in
	 * '?v=' so that a value can be appended to it.
	 */
	public final static String MATTERS_ATTENTION = "http://e.service.example/midalor/notices.html";
	public final static String HELP_LIST = "http://e.service.example/midalor/help_list.html";
	public final static String EQUIPMENT_BINDING = "http://e.service.example/midalor/help_device_select.html";
	public final static String ACCOUNT_PROBLEM = "http://e.service.example/midalor/accout_promber.html";
	public final static String USER_AGREEMENT = "http://e.service.example/midalor/user_property.html";
	public final static String THE_MANUAL = "http://e.service.example/midalor/manual.html";
	public final static String HOW_TO_INSTALL_CARD = "http://e.service.example/midalor/install_smi.html";
	/**
	 * The long literal is joined at compile time, so the query value is fixed text, not the time
	 * at which the request is made.
	 */
	public final static String USER_PROTOCOL = "hm/page/agreement.html?timestrap="
			+ 1447372800000L;

}
