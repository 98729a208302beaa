/*
 * Runs a settings screen for the bound watch. Each time it resumes it fetches the device's stored
 * settings, keys them by business name, and shows them in the row toggles and labels. User actions
 * become instruction strings such as FORBIDDON, ANTILOST, LBS_MODE, FACTORY, POWEROFF and DT,
 * which are POSTed with the device id. The bound id is read from shared preferences under
 * last_device_id, and several actions return early or offer binding when it is empty. The
 * forbidden-time schedule is passed between the fetch, the dialog and the toggle through instruct,
 * morning_time, affternoon_time, seven day flags, the static weekstate and the static seekbar
 * positions. Unbinding clears the stored device keys and jumps to the main tab screen, and a guide
 * overlay appears once on the first visit.
 */
package com.midalor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.midalor.LeftImageRightArrowItem;
import com.midalor.LeftImageRightButtonItem;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.lang.AddWatchActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.GetBabyCareSetStateListVolleyHttp;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.http.RemoveBindVolleyHttp;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.modle.BabyCareSetState;
import com.midalor.task.TaskService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.StringUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.BabyCareSetForbidAffternoonSeekbar;
import com.midalor.view.BabyCareSetForbidDialog;
import com.midalor.view.BabyCareSetForbidMorningSeekbar;
import com.midalor.view.CustomDialog;
import com.midalor.view.NetLoadingDialog;
import com.midalor.view.Position_ModeDialog;
import com.midalor.view.ReloginDialog;
import com.midalor.view.dialog.SureAndCancelDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some schedule fields here are public static, and so are the slider positions written into the
 * seekbar classes. They outlive this instance, so values survive recreate() and are visible to the
 * seekbar views.
 */
public class BabyCareSetActivity extends BaseActivity implements View.OnClickListener {
	//是否已经显示过引导图
	public static final String CARESETNOFirst = "CARESETNOFirst";
	private static final String TAG="BabyCareSetActivity";
	private LeftImageRightArrowItem babyset_positionmode;
	private LeftImageRightArrowItem leftimage_set_contacts,
	leftimage_set_alarm_clock,
	leftimage_set_normal_question;
	private LeftImageRightArrowItem leftimage_update_time;
	private ImageView updateTimeImageView;
	private Animation operatingAnim; 	// 动画效果
	
	private LeftImageRightButtonItem leftimage_set_disable;
	private LeftImageRightButtonItem leftimage_set_bluetooth_unlost;//蓝牙防丢
	private LeftImageRightButtonItem leftimage_set_low_battery;
	
	private TextView tv_remothly_close;
	private TextView tv_nomety;
	private TextView tv_restore_factory;
	
	private ViewTitleBar viewtitle_baby_care_set;
	
	private Dialog mAddDeviceDialog = null;
	/**
	 * Read once in onCreate; the position-mode confirm refreshes it from preferences, but the
	 * toggle, restore-factory and schedule paths use whatever value it holds.
	 */
	private String deviceId;
	private SharedPreferences sp;
	private Activity mActivity;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Created per activity in onCreate; every request method checks or uses it, and requests are
	 * queued only when it is non-null.
	 */
	private RequestQueue mRequestQueue;
	
	/** 标记一个蓝牙请求 */
	private final int REQUES_BT_ENABLE_CODE = 123;
	/** 选择设备回调*/
	private final int REQUES_SELECT_BT_CODE = 222;
	
	/**
	 * Filled by getBabyCareSetState with one entry per businessName (FORBIDDON, ANTILOST,
	 * LBS_MODE, REMIND are read). It is never cleared, so a name missing from a later response
	 * keeps its earlier entry.
	 */
	private Map<String, BabyCareSetState> setStateMap = new HashMap<String,BabyCareSetState>();
	/**
	 * Schedule text in the layout HHMM-HHMM,HHMM-HHMM,ddddddd (27 characters), for example
	 * 0800-1200,1330-1600,1111100. It comes from the FORBIDDON entry or is rebuilt on save, and
	 * both parsers rely on the fixed character offsets.
	 */
	private String instruct;
	/**
	 * Filled from the REMIND entry or the clock screen's result, and passed back to that screen as
	 * an extra so it can show the current alarms.
	 */
	private String alarmcontent;//时钟的闹钟内容
	//时间段弹出框七天的标志位（0为关，1为开）
	private String mondayFlag = "1";
	/**
	 * Each day flag is the text "1" or "0", Monday through Sunday. The day buttons show and toggle
	 * these flags, and weekstate is always rebuilt from all seven in that order.
	 */
	private String tuesdayFlag = "1";
	private String wednesdayFlag = "1";
	private String thursdayFlag = "1";
	private String fridayFlag = "1";
	private String saturdayFlag = "0";
	private String sundayFlag = "0";
	/**
	 * Seven characters, one per day starting with Monday; the default 1111100 means Monday to
	 * Friday on. It is static, so a value set before recreate() is still there afterwards.
	 */
	public static String weekstate ="1111100";
	//点击Dialog保存之后的时间段
	private String morning_time = "0800-1200";
	/**
	 * Both windows use the HHMM-HHMM form, for example 1330-1600. They are sent inside FORBIDDON
	 * commands and rewritten live by the seekbar listeners.
	 */
	private String affternoon_time ="1330-1600";
	/**
	 * Two-character hour and minute pieces cut from instruct, or the defaults from the fetch path;
	 * getBabyCareSetState joins them into the row's HH:MM summary.
	 */
	public static String morning_start_hour ;
	public static String morning_start_minu ;
	public static String morning_end_hour ;
	public static String morning_end_minu ;
	public static String affternoon_start_hour ;
	public static String affternoon_start_minu ;
	public static String affternoon_end_hour ;
	public static String affternoon_end_minu ;
	//上边两个时间段的Seekbar
	private BabyCareSetForbidMorningSeekbar morningSeekbar;
	/**
	 * Taken from the freshly built dialog each time showsettimedialog runs, so they always refer
	 * to the dialog currently open.
	 */
	private BabyCareSetForbidAffternoonSeekbar affternoonSeekbar;
	//点击Dialog里边的按钮
	private Button monBtn,tueBtn,wedBtn,thuBtn,friBtn,satBtn,sunBtn;
		
	/**
	 * 0, 1 and 2 map to the standard, realtime and powersave labels; other values leave the label
	 * unchanged and preselect nothing in the dialog.
	 */
	private int positionmode = 0;	//定位模式标志位
	/**
	 * Reads the bound device id once and builds the request queue before initView, because
	 * initView may open the guide, which reads the title bar. For DEVICE_TYPE w6, the
	 * forbidden-time row and the FAQ row are hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_set_layout);
		sp = getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		mActivity = this;
		deviceId = sp.getString("last_device_id", "");
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
		if("w6".equals(HeremiCommonConstants.DEVICE_TYPE)){
			leftimage_set_disable.setVisibility(View.GONE);
			leftimage_set_normal_question.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Refetches device settings on every resume, including after returning from child screens and
	 * after recreate(), so the toggles reflect the server state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getBabyCareSetState(deviceId);
	}
	
	/**
	 * Binds every row to its click handler and loads the rotate animation for the time row. The
	 * two toggle rows also get a separate toggle-click listener that sends commands, while their
	 * checked-change listeners do nothing.
	 */
	private void initView() {
		viewtitle_baby_care_set = (ViewTitleBar)findViewById(R.id.viewtitle_baby_care_set);
		viewtitle_baby_care_set.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		leftimage_set_contacts = (LeftImageRightArrowItem) findViewById(R.id.leftimage_set_contacts);
		leftimage_set_contacts.setOnClickListener(this);
		
		leftimage_set_alarm_clock = (LeftImageRightArrowItem) findViewById(R.id.leftimage_set_alarm_clock);
		leftimage_set_alarm_clock.setOnClickListener(this);
		
		leftimage_set_normal_question = (LeftImageRightArrowItem) findViewById(R.id.leftimage_set_normal_question);
		leftimage_set_normal_question.setOnClickListener(this);
		
		babyset_positionmode = (LeftImageRightArrowItem)findViewById(R.id.babyset_positionmode);//定位模式	
		babyset_positionmode.setOnClickListener(this);
		
		//更新手表时间动画
		leftimage_update_time = (LeftImageRightArrowItem) findViewById(R.id.leftimage_update_time);
		leftimage_update_time.setOnClickListener(this);
		updateTimeImageView = leftimage_update_time.getRightImageView();
		// The linear interpolator makes the update-time icon spin at a constant speed instead of
		// easing in and out.
		operatingAnim = AnimationUtils.loadAnimation(this,R.anim.update_time_rotate_anime);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		leftimage_set_disable = (LeftImageRightButtonItem) findViewById(R.id.leftimage_set_disable);
		// Makes the secondary text visible so getBabyCareSetState can write the schedule summary
		// into it.
		leftimage_set_disable.setvisiblity_tv_left_image_right_content(true);//显示时间段的TextView
		leftimage_set_disable.setOnClickListener(this);
		leftimage_set_disable.setOnToggleListen(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		//开关添加监听事件
		leftimage_set_disable.setOnToggleclickListen(new View.OnClickListener() {
			// Sends the schedule with the toggle's new on/off flag plus the stored windows and
			// days. With the defaults, switching on sends FORBIDDON,1,0800-1200,1330-1600,1111100,
			// and switching off sends the same with 0.
			@Override
			public void onClick(View v) {
				if(leftimage_set_disable.toggleb_right_buttonischecked()){
					//已经选中
					Instruction(deviceId,"FORBIDDON,1"+","+morning_time+","+affternoon_time+","+weekstate);
				}else{
					//已经关闭的情况
					Instruction(deviceId, "FORBIDDON,0"+","+morning_time+","+affternoon_time+","+weekstate);
				}
			}
		});
		
		//蓝牙防丢
		leftimage_set_bluetooth_unlost = (LeftImageRightButtonItem) findViewById(R.id.leftimage_set_blue_tooth);
		leftimage_set_bluetooth_unlost.setOnClickListener(this);
		leftimage_set_bluetooth_unlost.setOnToggleListen(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		//开关添加监听事件
		leftimage_set_bluetooth_unlost.setOnToggleclickListen(new View.OnClickListener() {
			// Turning on sends ANTILOST,1 and then asks for Bluetooth. Turning off only asks for
			// confirmation; nothing is sent until the user confirms.
			@Override
			public void onClick(View v) {
				if(leftimage_set_bluetooth_unlost.toggleb_right_buttonischecked()){
					//已经选中发送开的指令
					Instruction(deviceId, "ANTILOST,1");
					// When Bluetooth is already on, openBluetooth does nothing, so the device
					// picker opens only after an enable request succeeds.
					openBluetooth();	//开启蓝牙
				}else{
					
					final CustomDialog dialog = new CustomDialog(BabyCareSetActivity.this, R.layout.without_input_dialog,
							R.style.Theme_dialog);
					dialog.setCustomTitle(getResources().getString(R.string.close_bluetooth_lost_hint));
					dialog.setCancleListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Cancelling puts the toggle back to checked, because no ANTILOST,0
							// was sent and the device is still on.
							leftimage_set_bluetooth_unlost.toggleb_right_setchecked_true();
						}
					});
					dialog.setSureListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							//关闭的情况发送关的指令
							Instruction(deviceId, "ANTILOST,0");
							closeBluetooth();
							TaskService.stop(MyApplication.getContext());
						}
					});
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
				}
			}
		});
		
		tv_remothly_close = (TextView) findViewById(R.id.tv_remothly_close);
		tv_remothly_close.setOnClickListener(this);
		
		tv_nomety = (TextView) findViewById(R.id.tv_nomety);
		tv_nomety.setOnClickListener(this);
		
		tv_restore_factory = (TextView) findViewById(R.id.tv_restore_factory);
		tv_restore_factory.setOnClickListener(this);
		// The guide appears only while the preference flag is unset; showLoadDialog sets the flag
		// as soon as it shows.
		if(!sp.getBoolean(CARESETNOFirst, false)){
			showLoadDialog();
		}
	}
	
	/**
	 * Request 1 is the alarm screen started from onClick, and its extras are read only when it
	 * returns result code 1. The Bluetooth enable request goes on to the device picker only when
	 * the user allowed it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//闹钟设置和打开蓝牙的回调
		if(requestCode == 1 && resultCode == 1){
			alarmcontent = data.getExtras().getString("alarmcontent");
		}else if (requestCode == REQUES_BT_ENABLE_CODE && Activity.RESULT_OK == resultCode) {
			// 跳转到选择设备界面
			Intent intent = new Intent(this,SelectDevice.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches on the view id. Rows that need a bound device check preferences themselves;
		// Instruction-based rows do not check.
		int id = view.getId();
		Intent intent ;
		switch (id) {
		case R.id.leftimage_set_contacts:	//紧急联系人
			// Without a bound device id, the contacts screen is replaced by the offer to bind a
			// watch.
			if(!TextUtils.isEmpty(sp.getString("last_device_id", ""))){
				intent = new Intent(this, BabyCareSetContactsActivity.class);
				startActivity(intent);
			}else{
				showAddDialog();
			}
			break;
		case R.id.leftimage_set_disable://禁用设置
			// Opens the forbidden-time editor, not the toggle; the toggle has its own listener in
			// initView.
			showsettimedialog();
			break;
		case R.id.babyset_positionmode://定位模式
			showdialog_set_positionmode();
			break;
		case R.id.leftimage_set_blue_tooth:// 蓝牙防丢
			 intent = new Intent(this,SelectDevice.class);
			startActivity(intent);
			break;
		case R.id.leftimage_update_time://更新手表时间
			updateTime();
			break;
		case R.id.leftimage_set_alarm_clock://闹钟
			// Passes the current alarm text so the clock screen starts from the fetched or last
			// returned REMIND value.
			intent = new Intent();
			intent.putExtra("alarmcontent", alarmcontent);
			intent.setClass(this,BabyCareSetClockActivity.class);
			// Request code 1 is the one onActivityResult checks to pick up the edited alarm
			// content.
			startActivityForResult(intent, 1);
			break;
		case R.id.leftimage_set_normal_question:
			String url = "http://server.example:8090/hm/page/faq.html?model=w7";
			// Opens the FAQ page in WebViewActivity, with the title and address passed as extras.
			// The page address always asks for model w7.
			Intent questionintent = new Intent(getApplicationContext(), WebViewActivity.class);
			questionintent.putExtra("web_view_title", getResources().getString(R.string.nomal_question));
			questionintent.putExtra("web_view_url", url);
			startActivity(questionintent);
			break;
		case R.id.tv_remothly_close://远程关闭
			// Remote power-off needs confirmation; remothlyClose runs only from the sure button.
			SureAndCancelDialog dialog1 = new SureAndCancelDialog(this,R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
			dialog1.setsure_and_cancel_title_text(this.getResources().getString(R.string.babycare_set_Shutdown_to_remind));
			dialog1.setCancleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			
			dialog1.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					remothlyClose();
				}
			});
			
			dialog1.show();
			dialog1.setCanceledOnTouchOutside(false);
			break;
		case R.id.tv_nomety://解绑定位挂失
			// Unbinding also needs confirmation; removeBind clears local device data only after
			// the server call succeeds.
			SureAndCancelDialog dialog3 = new SureAndCancelDialog(this,R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
			dialog3.setsure_and_cancel_title_text(getResources().getString(R.string.unbind_device_hint));
			dialog3.setCancleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog3.dismiss();
				}
			});
			dialog3.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog3.dismiss();
					removeBind();//删除设备
				}
			});
			dialog3.show();
			dialog3.setCanceledOnTouchOutside(false);
			break;
		case R.id.tv_restore_factory://恢复出厂
			SureAndCancelDialog dialog4 = new SureAndCancelDialog(this,R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
			if(dialog4.isShowing()){
				dialog4.dismiss();
			}
			dialog4.setsure_and_cancel_title_text(getResources().getString(R.string.restory_factory_hint));
			dialog4.setCancleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog4.dismiss();
				}
			});
			// Confirming restore-factory sends the FACTORY command for the field deviceId, with no
			// check for an empty id.
			dialog4.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog4.dismiss();
					Instruction(deviceId, "FACTORY");
				}
			});
			dialog4.show();
			dialog4.setCanceledOnTouchOutside(false);
			break;
		default:
			break;
		}
	}
	//定位模式dialog的弹出
	private void showdialog_set_positionmode() {
		// Preselects the dialog option that matches positionmode: 0 marks standard, 1 realtime, 2
		// powersave. The dialog's own mode is seeded too, so getmode returns the current value if
		// the user confirms without changing it.
		final Position_ModeDialog dialog1 = new Position_ModeDialog(this,R.layout.position_mode_dialog,R.style.Theme_dialog);
		dialog1.mode = positionmode;
		if(positionmode==0){
			dialog1.setunseleted(dialog1.realtime);
			dialog1.setseleted(dialog1.standard);
			dialog1.setunseleted(dialog1.powersave);
		}else if(positionmode==1){
			dialog1.setseleted(dialog1.realtime);
			dialog1.setunseleted(dialog1.standard);
			dialog1.setunseleted(dialog1.powersave);
		}else if(positionmode==2){
			dialog1.setunseleted(dialog1.realtime);
			dialog1.setunseleted(dialog1.standard);
			dialog1.setseleted(dialog1.powersave);
		}
		
		// Cancel dismisses without touching positionmode or the label.
		dialog1.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();//取消dialog
			}
		});
		dialog1.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the bound id so a device bound after onCreate is the one that receives
				// the command.
				deviceId = sp.getString("last_device_id", "");
				// The label is updated before the server answers; the next resume overwrites it
				// with the server's LBS_MODE value.
				positionmode = dialog1.getmode();
				if(positionmode==0){
					babyset_positionmode.settv_left_image_right_arrow_content(getResources().getString(R.string.babyset_positionmode_standard));
				}else if(positionmode==1){
					babyset_positionmode.settv_left_image_right_arrow_content(getResources().getString(R.string.babyset_positionmode_realtime));
				}else if(positionmode==2){
					babyset_positionmode.settv_left_image_right_arrow_content(getResources().getString(R.string.babyset_positionmode_powersave));
				}
				// For example, choosing power save sends LBS_MODE,2.
				Instruction(deviceId, "LBS_MODE,"+positionmode);
				dialog1.dismiss();//取消dialog
			}
		});
		dialog1.show();
		dialog1.setCanceledOnTouchOutside(false);
	}

	//发送相应指令
	public void Instruction(String deviceId,String instruction) {
		// Shared sender for the simple commands (FORBIDDON, ANTILOST, LBS_MODE, FACTORY). It POSTs
		// deviceId and instruction and reports the result as a toast. Nothing is sent if the queue
		// is missing.
		if(mRequestQueue!=null){
			// The false argument is passed through to InstructionVolleyHttp unchanged.
			InstructionVolleyHttp instructionvolleyhttp = new InstructionVolleyHttp(this, mRequestQueue, false);
			String call_httpUrl ="http://server.example:8090/hm/device/cwatch/instruction";
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId",deviceId);
			params.put("instruction",instruction);
			// Success shows the generic success toast. Of the failure codes, only 31112 gets its
			// own message (the not-manager text); all others stay silent here.
			instructionvolleyhttp.setCallback(new InstructionVolleyHttp.InstructionCallback() {
				@Override
				public void successCallback() {
					ToastUtil.showToast(BabyCareSetActivity.this, getResources().getString(R.string.babycare_set_instructions_success), 3000);
				}
				@Override
				public void responseCallback() {
				}
				@Override
				public void faileCallbakc(int code) {
					if(31112 == code){
						ToastUtil.showToast(BabyCareSetActivity.this, getResources().getString(R.string.isnot_manager_send_faile), 3000);
					}
				}
			});
			// Method 1 is Volley's POST code.
			instructionvolleyhttp.addJsonObjectRequest(1, call_httpUrl, params);
		}	
	}

	//解绑定位挂失
	private void removeBind() {
		// The loading dialog is shown before validation, so it is also dismissed on the early
		// return for a missing id.
		final NetLoadingDialog dialog = new NetLoadingDialog(BabyCareSetActivity.this);//进入该界面的loaddialog
		dialog.show();
		String userId = sp.getString("userid", "");
		String deviceId = sp.getString("last_device_id", "");
		// Both the user id and the device id are required, because both go into the request path;
		// without either, only the bind hint toast appears.
		if(TextUtils.isEmpty(userId)||TextUtils.isEmpty(deviceId)){
			dialog.dismiss();
			ToastUtil.showToast(BabyCareSetActivity.this, getResources().getString(R.string.babycare_set_hint_bind_device), 3000);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://server.example:8090/hm/user/device/"+userId+"/"+deviceId;
		// Uses mActivity as the context, which is the same object as this.
		RemoveBindVolleyHttp bindVolleyHttp = new RemoveBindVolleyHttp(mActivity, mRequestQueue);
		bindVolleyHttp.setCallback(new RemoveBindVolleyHttp.RemoveBindCallback() {
			@Override
			public void onSuccess() {
				// On success, wipes the five device keys one commit at a time. last_device_id
				// becomes empty, so the other checks on this screen treat the user as unbound.
				sp.edit().putString("device_userId", "").commit();
				sp.edit().putString("last_device_id", "").commit();
				sp.edit().putString("last_device_user_name", "").commit();
				sp.edit().putString("userInfo_mangere_user_id","").commit();
				sp.edit().putString("device_sim","").commit();
				// The application-level exit runs first; then the main tab screen starts, this
				// activity finishes, and the shared constants are cleared last.
				MyApplication.getApp().exit();
				
				Intent intent = new Intent();
				intent.setClass(BabyCareSetActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
				
				HeremiCommonConstants.clear();
			}
			
			@Override
			public void onPre() {
				// The loading dialog is dismissed only in onPre and onError; onSuccess does not
				// dismiss it.
				if(dialog!=null){
					dialog.dismiss();
				}
			}
			
			@Override
			public void onError() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		// Sends a string request with empty params to the path built from userId and deviceId.
		bindVolleyHttp.addStringRequest(url, params);
	}
	
	//手动关机，远程关机
	public void remothlyClose() {
	    // Returns silently when no device is bound, without a toast.
	    if(TextUtils.isEmpty(sp.getString("last_device_id", ""))){
             return;
        }
	    LogUtil.d(TAG, "id = "+sp.getString("last_device_id", ""));
		// The CustomDialog is created but never shown; both callbacks dismiss it when they run.
		final CustomDialog dialog1 = new CustomDialog(this, R.layout.without_input_dialog, R.style.Theme_dialog);
		
		String call_httpUrl = "http://server.example:8090/hm/device/cwatch/instruction";
		LogUtil.d(TAG, "url = "+call_httpUrl);
		Map<String, String> params = new HashMap<String, String>();
		// The device id comes straight from preferences instead of the deviceId field.
		params.put("deviceId",sp.getString("last_device_id", ""));
		params.put("instruction", "POWEROFF");
		// Builds a JSON POST of POWEROFF through VolleyJsonUtil. Unlike Instruction, it handles
		// the response inline so it can show relogin dialogs.
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(1,call_httpUrl,params,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response = "+response);
						if (dialog1!=null) {
							dialog1.dismiss();
						}
						// optBoolean returns false when success is missing, so an empty response
						// counts as a failure.
						boolean success = response.optBoolean("success");
						if (success) {
							ToastUtil.showToast(BabyCareSetActivity.this,getResources().getString(R.string.success), 3000);
						} else {
							int code = response.optInt("code");
							// Codes 2205 and 2204 open a relogin dialog with different titles, and
							// the failure toast below still appears for them.
							if (2205 == code) {// Token过期
								ReloginDialog dialog = new ReloginDialog(mActivity).new Builder(mActivity).setTitle(R.string.relogin_token_fail).create();
								dialog.show();
							} else if (2204 == code) {// 重新登录
								ReloginDialog dialog = new ReloginDialog(mActivity).new Builder(mActivity).setTitle(R.string.relogin_other_login).create();
								dialog.show();
							}
							ToastUtil.showToast(BabyCareSetActivity.this,getResources().getString(R.string.faile), 3000);
						}
					}
				}, 
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged and the dialog dismissed; the user sees
						// no toast.
						LogUtil.d(TAG, "error = "+error);
						if(dialog1!=null){
							dialog1.dismiss();
						}
					}
				});
		// The request is queued only when the queue exists; otherwise nothing is sent.
		if(mRequestQueue != null){
			mRequestQueue.add(jsonRequest);
		}
	}


	//更新手表时间
	public void updateTime() {
		// Returns silently when no device is bound.
		if(TextUtils.isEmpty(sp.getString("last_device_id", ""))){
              return;
        }
		// Time.setToNow fills the fields in the device's local time zone.
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		// Keeps the last two digits of a four-digit year.
		String year=String.valueOf(t.year).substring(2);
		// Time.month counts from 0, so 1 is added to get the calendar month.
		String month=StringUtil.converI2Date(t.month+1);
		String date=StringUtil.converI2Date(t.monthDay);
		String hour=StringUtil.converI2Date(t.hour);
		String minute=StringUtil.converI2Date(t.minute);
		// Joins year, month, day, hour and minute in that order, with no separators.
		String formattime = new StringBuilder(String.valueOf(year)).append(month).append(date).append(hour).append(minute).toString();
		Log.d(TAG, "time = "+formattime);
		// 开始旋转动画
		if (updateTimeImageView != null && operatingAnim != null) {
			// A second tap while spinning clears the running animation first, so it restarts from
			// the beginning.
			if (operatingAnim.hasStarted()) {
				updateTimeImageView.clearAnimation();
			} 
			updateTimeImageView.startAnimation(operatingAnim);
		}
			if(mRequestQueue != null){
				String call_httpUrl = "http://server.example:8090/hm/device/cwatch/instruction";
				Map<String, String> params = new HashMap<String, String>();
				params.put("deviceId",sp.getString("last_device_id", ""));
				// Sends DT, followed by the timestamp, for example DT, plus the ten-character
				// yyMMddHHmm value when each part has two digits.
				params.put("instruction", "DT,"+formattime);
				JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(1,call_httpUrl,params,new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d(TAG, "response = "+response);
								try {
									// Any response stops the spin before the result is checked;
									// exceptions in this block are caught and ignored.
									if (updateTimeImageView != null && operatingAnim != null && operatingAnim.hasStarted()) {
										updateTimeImageView.clearAnimation();
									}
									// Response handling is the same as in remothlyClose: a toast
									// on success, or relogin dialogs for 2205/2204 plus a failure
									// toast.
									boolean success = response.optBoolean("success");
									if (success) {
										ToastUtil.showToast(BabyCareSetActivity.this,getResources().getString(R.string.success), 3000);
									} else {
										int code = response.optInt("code");
										if (2205 == code) {// Token过期
											ReloginDialog dialog = new ReloginDialog(mActivity).new Builder(mActivity).setTitle(R.string.relogin_token_fail).create();
											dialog.show();
										} else if (2204 == code) {// 重新登录
											ReloginDialog dialog = new ReloginDialog(mActivity).new Builder(mActivity).setTitle(R.string.relogin_other_login).create();
											dialog.show();
										}
										ToastUtil.showToast(BabyCareSetActivity.this,getResources().getString(R.string.faile), 3000);
									}
								} catch (Exception e) {
									
								}
							}
						}, 
						new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d(TAG, "error = "+error);
								// A network error stops the spin but shows no toast.
								if (updateTimeImageView != null && operatingAnim != null && operatingAnim.hasStarted()) {
									updateTimeImageView.clearAnimation();
								}
							}
						});
				mRequestQueue.add(jsonRequest);
			}	
		}
	
	 /**
	  * Opens the forbidden-time editor. If instruct holds a complete schedule, it reparses it into
	  * the times, slider statics and day flags; then it wires the seekbars and day buttons to
	  * those fields and sends the schedule on save. An instruct containing (null) skips parsing
	  * and keeps the current field values.
	  */
	 @SuppressLint("NewApi")
    public void showsettimedialog(){
	        //把刚获取的时间段传到时间段两个滚动条里
	        if(!TextUtils.isEmpty(instruct)&&!instruct.equals("(null),(null),(null)")&&instruct.indexOf("(null)")==-1){
	            //不为空的时候，进行解析
	            morning_start_hour = instruct.substring(0, 2);
	            // Fixed offsets into the 27-character layout: for 0800-1200,1330-1600,1111100,
	            // [0,2)=08, [2,4)=00, [5,7)=12, [7,9)=00.
	            morning_start_minu = instruct.substring(2,4);
	            morning_end_hour = instruct.substring(5,7);
	            morning_end_minu = instruct.substring(7, 9);
	            //把上午的时间段给滚动条
	            if(!TextUtils.isEmpty(morning_start_hour)&&!TextUtils.isEmpty(morning_start_minu)&&!TextUtils.isEmpty(morning_end_hour)&&!TextUtils.isEmpty(morning_end_minu)){
    	            // The morning slider counts 10-minute steps from 06:00, so 08:00 is
    	            // (8-6)*6+0/10 = 12 and 12:00 is (12-6)*6 = 36. Minutes are divided by 10 with
    	            // the remainder dropped.
    	            BabyCareSetForbidMorningSeekbar.mornig_start = (Integer.parseInt(morning_start_hour)-6)*6+Integer.parseInt(morning_start_minu)/10;
    	            BabyCareSetForbidMorningSeekbar.morning_end = (Integer.parseInt(morning_end_hour)-6)*6+Integer.parseInt(morning_end_minu)/10;
    	            morning_time = new StringBuilder(String.valueOf(morning_start_hour)).append(morning_start_minu)+"-"+new StringBuilder(String.valueOf(morning_end_hour)).append(morning_end_minu);
	            }
	              //下午的时间段
	            affternoon_start_hour = instruct.substring(10,12);
	            // Afternoon pieces: [10,12)=13, [12,14)=30, [15,17)=16, [17,19)=00 in the example.
	            affternoon_start_minu = instruct.substring(12, 14);
	            affternoon_end_hour = instruct.substring(15,17);
	            affternoon_end_minu =instruct.substring(17,19);
	            if(!TextUtils.isEmpty(affternoon_start_hour)&&!TextUtils.isEmpty(affternoon_start_minu)&&!TextUtils.isEmpty(affternoon_end_hour)&&!TextUtils.isEmpty(affternoon_end_minu)){
        	            //把下午的时间段给滚动条
        	            BabyCareSetForbidAffternoonSeekbar.affternoon_start =  (Integer.parseInt(affternoon_start_hour)-12)*6+Integer.parseInt(affternoon_start_minu)/10;
        	            // The afternoon slider counts 10-minute steps from 12:00, so 13:30 is
        	            // (13-12)*6+30/10 = 9 and 16:00 is (16-12)*6 = 24.
        	            BabyCareSetForbidAffternoonSeekbar.affternoon_end = (Integer.parseInt(affternoon_end_hour)-12)*6+Integer.parseInt(affternoon_end_minu)/10;
        	         
        	            affternoon_time = new StringBuilder(String.valueOf(affternoon_start_hour)).append(affternoon_start_minu)+"-"+new StringBuilder(String.valueOf(affternoon_end_hour)).append(affternoon_end_minu);
	            }
	            //把星期状态符标志位分到七个变量中
	            mondayFlag = instruct.substring(20,21);
                // Characters 20 to 26 hold one flag per day from Monday to Sunday, for example
                // 1111100.
                tuesdayFlag = instruct.substring(21,22);
                wednesdayFlag = instruct.substring(22,23);
                thursdayFlag = instruct.substring(23,24);
                fridayFlag = instruct.substring(24,25);
                saturdayFlag = instruct.substring(25,26);
                sundayFlag = instruct.substring(26,27);
                weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString();     
	        }
	        
	        //定义一个Dialog
	        BabyCareSetForbidDialog dialog1 = new BabyCareSetForbidDialog(this,R.layout.babycare_setforbid_dialog, R.style.Theme_dialog);
	        
	        //取得Dialog里的按钮和滚动条
	        monBtn = dialog1.monBtn;
	        // The buttons and sliders are kept in fields so the click listeners below can restyle
	        // the buttons of the dialog currently open.
	        tueBtn = dialog1.tueBtn;
	        wedBtn = dialog1.wedBtn;
	        thuBtn = dialog1.thuBtn;
	        friBtn = dialog1.friBtn;
	        satBtn = dialog1.satBtn;
	        sunBtn = dialog1.sunBtn;
	        morningSeekbar = dialog1.morningSeekbar;
	        affternoonSeekbar = dialog1.affternoonSeekbar;
	        
	        //滚动条的事件
	        morningSeekbar.setOnSeekBarChangeListener(new BabyCareSetForbidMorningSeekbar.OnSeekBarChangeListener() {
                // Turns the slider steps back into HHMM-HHMM text and stores it in morning_time.
                // The value stays there even if the dialog is cancelled, so a later toggle click
                // sends it.
                @Override
                public void onProgressChanged(BabyCareSetForbidMorningSeekbar seekBar, double progressLow, double progressHigh) {
                    // The progress values are doubles; casting to int drops any fraction, so a
                    // position snaps down to a whole 10-minute step.
                    int temp_progressLow = (int)progressLow;
                    String morning_time_start_hour;
                    // Hour = step/6+6, zero-padded below 10; minute = (step%6)*10, with "00" for a
                    // whole hour. Step 15 gives 2+6 = 8, "08", and 3*10 = "30", so "0830"; step 36
                    // gives "1200".
                    if(temp_progressLow/6+6>9){
                        morning_time_start_hour = (temp_progressLow/6+6)+"";
                    }
                    else{
                        morning_time_start_hour = "0"+(temp_progressLow/6+6);
                    }
                    String morning_time_start_minute;
                    if(temp_progressLow%6==0){
                        morning_time_start_minute = "00";
                    }else{
                        morning_time_start_minute = (temp_progressLow%6)*10+"";
                    }
                    int temp_progressHigh = (int)progressHigh;
                    String morning_time_end_hour;
                    if(temp_progressHigh/6+6>9){
                        morning_time_end_hour = (temp_progressHigh/6+6)+"";
                    }
                    else{
                        morning_time_end_hour = "0"+(temp_progressHigh/6+6);
                    }
                    String morning_time_end_minute;
                    if(temp_progressHigh%6==0){
                        morning_time_end_minute = "00";
                    }else{
                        morning_time_end_minute = (temp_progressHigh%6)*10+"";
                    }
                    morning_time = new StringBuilder(String.valueOf(morning_time_start_hour)).append(morning_time_start_minute)+"-"+new StringBuilder(String.valueOf(morning_time_end_hour)).append(morning_time_end_minute);
                    
                    
                }

                @Override
                public void onProgressBefore() {
                    
                }

                @Override
                public void onProgressAfter() {
                }
            
            });
	    
	        affternoonSeekbar.setOnSeekBarChangeListener(new BabyCareSetForbidAffternoonSeekbar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(BabyCareSetForbidAffternoonSeekbar seekBar, double progressLow, double progressHigh) {
                    // The afternoon conversion is the same but counts from 12, so hours never need
                    // padding. Step 9 gives 9/6+12 = 13 and (9%6)*10 = 30, so "1330".
                    int temp_progressLow = (int)progressLow;
                    String morning_time_start_hour;
                    morning_time_start_hour = (temp_progressLow/6+12)+"";
                    String morning_time_start_minute;
                    if(temp_progressLow%6==0){
                        morning_time_start_minute = "00";
                    }else{
                        morning_time_start_minute = (temp_progressLow%6)*10+"";
                    }
                    int temp_progressHigh = (int)progressHigh;
                    String morning_time_end_hour;
                    morning_time_end_hour = (temp_progressHigh/6+12)+"";
                    String morning_time_end_minute;
                    if(temp_progressHigh%6==0){
                        morning_time_end_minute = "00";
                    }else{
                        morning_time_end_minute = (temp_progressHigh%6)*10+"";
                    }
                    // The local names say morning, but the result goes into affternoon_time.
                    affternoon_time = new StringBuilder(String.valueOf(morning_time_start_hour)).append(morning_time_start_minute)+"-"+new StringBuilder(String.valueOf(morning_time_end_hour)).append(morning_time_end_minute);
                    
                    
                }

                @Override
                public void onProgressBefore() {
                    
                }

                @Override
                public void onProgressAfter() {
                }
            
            });
	        // Sets the Monday button's starting look: "1" gets the filled background with white
	        // text, "0" the outline background with the title-bar color. Other values leave the
	        // button as the layout made it.
	        if(mondayFlag.equals("1")){
	            mondayFlag ="1";
	            monBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
	            monBtn.setTextColor(Color.WHITE);
	        }else if(mondayFlag.equals("0")){
	            mondayFlag ="0";
	            monBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
	            monBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
	        }
	        //监听事件
	        dialog1.setmonBtnListener(new View.OnClickListener() {
                // Each tap flips the flag and the style, then rebuilds weekstate from all seven
                // flags. Turning Monday off in 1111100 gives 0111100. The other six days follow
                // the same pattern at their own position.
                @Override
                public void onClick(View v) {
                    if(mondayFlag.equals("1")){
                        mondayFlag ="0";
                        monBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
                        monBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
                    }else if(mondayFlag.equals("0")){
                        mondayFlag ="1";
                        monBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
                        monBtn.setTextColor(Color.WHITE);
                    }
                    weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString(); 
                    
                }
            });
	        //按钮
	        if(tuesdayFlag.equals("1")){
	            tuesdayFlag ="1";
	            tueBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
	            tueBtn.setTextColor(Color.WHITE);
	        }else if(tuesdayFlag.equals("0")){
	            tuesdayFlag ="0";
	            tueBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
	            tueBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
	        }
	        //监听事件
	        dialog1.settueBtnListener(new View.OnClickListener() {
                // Same as Monday, for the second character of weekstate.
                @Override
                public void onClick(View v) {
                    if(tuesdayFlag.equals("1")){
                        tuesdayFlag ="0";
                        tueBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
                        tueBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
                    }else if(tuesdayFlag.equals("0")){
                        tuesdayFlag ="1";
                        tueBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
                        tueBtn.setTextColor(Color.WHITE);
                    }
                    weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString(); 
                    
                }
            });
	        //按钮
	        if(wednesdayFlag.equals("1")){
	            wednesdayFlag ="1";
	            wedBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
	            wedBtn.setTextColor(Color.WHITE);
	        }else if(wednesdayFlag.equals("0")){
	            wednesdayFlag ="0";
	            wedBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
	            wedBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
	        }
	        //监听事件
	        dialog1.setwedBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(wednesdayFlag.equals("1")){
                        wednesdayFlag ="0";
                        wedBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
                        wedBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
                    }else if(wednesdayFlag.equals("0")){
                        wednesdayFlag ="1";
                        wedBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
                        wedBtn.setTextColor(Color.WHITE);
                    }
                    weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString(); 
                    
                }
            });
	        //按钮
	        if(thursdayFlag.equals("1")){
	            thursdayFlag ="1";
	            thuBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
	            thuBtn.setTextColor(Color.WHITE);
	        }else if(thursdayFlag.equals("0")){
	            thursdayFlag ="0";
	            thuBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
	            thuBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
	        }
	        //监听事件
	        dialog1.setthuBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(thursdayFlag.equals("1")){
                        thursdayFlag ="0";
                        thuBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
                        thuBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
                    }else if(thursdayFlag.equals("0")){
                        thursdayFlag ="1";
                        thuBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
                        thuBtn.setTextColor(Color.WHITE);
                    }
                    weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString(); 
                    
                }
            });
	        //按钮
	        if(fridayFlag.equals("1")){
	            fridayFlag ="1";
	            friBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
	            friBtn.setTextColor(Color.WHITE);
	        }else if(fridayFlag.equals("0")){
	            fridayFlag ="0";
	            friBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
	            friBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
	        }
	        //监听事件
	        dialog1.setfriBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fridayFlag.equals("1")){
                        fridayFlag ="0";
                        friBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
                        friBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
                    }else if(fridayFlag.equals("0")){
                        fridayFlag ="1";
                        friBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
                        friBtn.setTextColor(Color.WHITE);
                    }
                    weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString(); 
                    
                }
            });
	        //按钮
	        if(saturdayFlag.equals("1")){
	            saturdayFlag ="1";
	            satBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
	            satBtn.setTextColor(Color.WHITE);
	        }else if(saturdayFlag.equals("0")){
	            saturdayFlag ="0";
	            satBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
	            satBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
	        }
	        //监听事件
	        dialog1.setsatBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(saturdayFlag.equals("1")){
                        saturdayFlag ="0";
                        satBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
                        satBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
                    }else if(saturdayFlag.equals("0")){
                        saturdayFlag ="1";
                        satBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
                        satBtn.setTextColor(Color.WHITE);
                    }
                    weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString(); 
                    
                }
            });
	        //按钮
	        if(sundayFlag.equals("1")){
	            sundayFlag ="1";
	            sunBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
	            sunBtn.setTextColor(Color.WHITE);
	        }else if(sundayFlag.equals("0")){
	            sundayFlag ="0";
	            sunBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
	            sunBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
	        }
	        //监听事件
	        dialog1.setsunBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sunday is the last character, so turning it on in 1111100 gives 1111101.
                    if(sundayFlag.equals("1")){
                        sundayFlag ="0";
                        sunBtn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
                        sunBtn.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
                    }else if(sundayFlag.equals("0")){
                        sundayFlag ="1";
                        sunBtn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
                        sunBtn.setTextColor(Color.WHITE);
                    }
                    weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString(); 
                    
                }
            });
	        //Dialog的cancel和确定按钮的监听事件
		    dialog1.setCancleListener(new View.OnClickListener() {
				// Cancel shows a toast and closes. Times and day flags already changed in the
				// dialog are not restored.
				@Override
				public void onClick(View v) {
					ToastUtil.showToast(BabyCareSetActivity.this, R.string.cancel, 3000);
					dialog1.dismiss();//取消dialog
				}
			});
		    //保存按钮
			dialog1.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving always sends the schedule as enabled, with the current windows and
					// days, and checks the toggle to match.
					Instruction(deviceId, "FORBIDDON,1"+","+morning_time+","+affternoon_time+","+weekstate);
					leftimage_set_disable.toggleb_right_button.setChecked(true);
					// Rebuilds instruct in the 27-character layout the parsers expect, for example
					// 0800-1200,1330-1600,1111100.
					instruct = new StringBuilder(String.valueOf(morning_time)).append(",").append(affternoon_time).append(",").append(weekstate).toString();
					// recreate() rebuilds the activity, so the new instance starts from field
					// defaults and onResume refetches from the server. The static weekstate, hour
					// pieces and slider positions carry over.
					recreate();
					dialog1.dismiss();//取消dialog
				}
			});
			
			dialog1.show();
			dialog1.setCanceledOnTouchOutside(false);
	}
	//请求相应指令get请求
	public void getBabyCareSetState(String deviceId) {
		// The callback decodes the response into setStateMap, then updates the schedule summary,
		// the two toggles, the position-mode label and the alarm text from it.
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://server.example:8090/hm/device/cwatch/instruction/"+deviceId;
		// The request helper is built with the activity's queue, which onCreate has already
		// created.
		GetBabyCareSetStateListVolleyHttp getBabyCareSetStateListVolleyHttp = new GetBabyCareSetStateListVolleyHttp(this,mRequestQueue);

		getBabyCareSetStateListVolleyHttp.setCallback(new GetBabyCareSetStateListVolleyHttp.BabyCareSetStateCallBack() {
			
			@Override
			public void getBabyCareSetStateCallback(JSONObject response) {
				try {
				    // The code is read before the success check but used only in the failure
				    // branch.
				    int code = response.optInt("code");
					boolean success = response.optBoolean("success");
					if(success){
						BabyCareSetState state = null;
						// getJSONArray throws when data is missing or not an array; the catch at
						// the end only prints it, and no UI changes.
						JSONArray array = response.getJSONArray("data");
						for (int i = 0; i < array.length();i++) {
							JSONObject item = array.getJSONObject(i);
							state = new BabyCareSetState();
							state.id = item.optInt("id");
							state.deviceId = item.optInt("deviceId");
							state.businessName = item.optString("businessName");
							state.switchType = item.optInt("switchType");
							state.instruction = item.optString("instruction");
						    // Keyed by business name, so a later item with the same name replaces
						    // an earlier one.
						    setStateMap.put(state.businessName, state);
						}
						if (setStateMap != null) {
							//时间段设置的值
							if (setStateMap.containsKey("FORBIDDON")&&null!= setStateMap.get("FORBIDDON")) {
								// Taking the schedule here means showsettimedialog can reparse it
								// when the dialog opens.
								instruct = setStateMap.get("FORBIDDON").getInstruction();
						    //把刚获取的时间段传到时间段两个滚动条里
		    		            if(!TextUtils.isEmpty(instruct)&&!instruct.equals("(null),(null),(null)")&&instruct.indexOf("(null)")==-1){
		    		                //不为空的时候，进行解析
		        		            morning_start_hour = instruct.substring(0, 2);
		        		            // The same fixed-offset parse as in showsettimedialog, done
		        		            // here so the slider statics and time strings are ready before
		        		            // the dialog is first opened.
		        		            morning_start_minu = instruct.substring(2,4);
		        		            morning_end_hour = instruct.substring(5,7);
		        		            morning_end_minu = instruct.substring(7, 9);
	    		                //把上午的时间段给滚动条
    		                    if(!TextUtils.isEmpty(morning_start_hour)&&!TextUtils.isEmpty(morning_start_minu)&&!TextUtils.isEmpty(morning_end_hour)&&!TextUtils.isEmpty(morning_end_minu)){
                	                // Same 10-minute step formula from 06:00: 0800 becomes 12.
                	                BabyCareSetForbidMorningSeekbar.mornig_start = (Integer.parseInt(morning_start_hour)-6)*6+Integer.parseInt(morning_start_minu)/10;
                	                BabyCareSetForbidMorningSeekbar.morning_end = (Integer.parseInt(morning_end_hour)-6)*6+Integer.parseInt(morning_end_minu)/10;
                	                morning_time = new StringBuilder(String.valueOf(morning_start_hour)).append(morning_start_minu)+"-"+new StringBuilder(String.valueOf(morning_end_hour)).append(morning_end_minu);
	    		                }
	        		                //下午的时间段
	        		            affternoon_start_hour = instruct.substring(10,12);
	        		            // Afternoon offsets 10–19, same as in the dialog path.
	        		            affternoon_start_minu = instruct.substring(12, 14);
	        		            affternoon_end_hour = instruct.substring(15,17);
	        		            affternoon_end_minu =instruct.substring(17,19);
	        		            if(!TextUtils.isEmpty(affternoon_start_hour)&&!TextUtils.isEmpty(affternoon_start_minu)&&!TextUtils.isEmpty(affternoon_end_hour)&&!TextUtils.isEmpty(affternoon_end_minu)){
	            	                    //把下午的时间段给滚动条
	            	                    BabyCareSetForbidAffternoonSeekbar.affternoon_start =  (Integer.parseInt(affternoon_start_hour)-12)*6+Integer.parseInt(affternoon_start_minu)/10;
	            	                    // Same step formula from 12:00: 1600 becomes 24.
	            	                    BabyCareSetForbidAffternoonSeekbar.affternoon_end = (Integer.parseInt(affternoon_end_hour)-12)*6+Integer.parseInt(affternoon_end_minu)/10;
	            	                    
	            	                    affternoon_time = new StringBuilder(String.valueOf(affternoon_start_hour)).append(affternoon_start_minu)+"-"+new StringBuilder(String.valueOf(affternoon_end_hour)).append(affternoon_end_minu);
	        		            }
	        		            //把星期状态符标志位分到七个变量中
	        		            mondayFlag = instruct.substring(20,21);
	                            // Day flags at offsets 20–26, Monday first.
	                            tuesdayFlag = instruct.substring(21,22);
	                            wednesdayFlag = instruct.substring(22,23);
	                            thursdayFlag = instruct.substring(23,24);
	                            fridayFlag = instruct.substring(24,25);
	                            saturdayFlag = instruct.substring(25,26);
	                            sundayFlag = instruct.substring(26,27);
	                            weekstate = new StringBuilder(String.valueOf(mondayFlag)).append(tuesdayFlag).append(wednesdayFlag).append(thursdayFlag).append(fridayFlag).append(saturdayFlag).append(sundayFlag).toString();     
		    		        }else{
		    		            //给默认的时间段
		    		            morning_start_hour = "08";
		    		            // An empty instruct, or one containing (null), falls back to
		    		            // display defaults of 08:00-12:00 and 13:30-16:00. Only these
		    		            // pieces change; morning_time, affternoon_time, the day flags and
		    		            // weekstate keep their current values.
		    		            morning_start_minu = "00";
		    		            morning_end_hour = "12";
		    		            morning_end_minu = "00";
		    		            affternoon_start_hour = "13";
	        		            affternoon_start_minu = "30";
	        		            affternoon_end_hour = "16";
	        		            affternoon_end_minu ="00";
		    		        }
                            // Concatenates the localized names of the enabled days in week order,
                            // with no separator; all flags at "0" give an empty list.
                            StringBuilder week = new StringBuilder();
                            if(mondayFlag.equals("1")){
                                week.append(getString(R.string.monday));
                            }
                            if(tuesdayFlag.equals("1")){
                                week.append(getString(R.string.tuesday));
                            }
                            if(wednesdayFlag.equals("1")){
                                week.append(getString(R.string.wednesday));
                            }
                            if(thursdayFlag.equals("1")){
                                week.append(getString(R.string.thursday));
                            }
                            if(fridayFlag.equals("1")){
                                week.append(getString(R.string.friday));
                            }
                            if(saturdayFlag.equals("1")){
                                week.append(getString(R.string.saturday));
                            }
                            if(sundayFlag.equals("1")){
                                week.append(getString(R.string.sunday));
                            }
		    		            // Builds the row summary as HH:MM-HH:MM,HH:MM-HH:MM, followed by
		    		            // the day names, for example 08:00-12:00,13:30-16:00, then the
		    		            // names for Monday to Friday.
		    		            String content = new StringBuilder(String.valueOf(morning_start_hour)).append(":").append(morning_start_minu).append("-").append(morning_end_hour).append(":").append(morning_end_minu)
		                                              .append(",").append(affternoon_start_hour).append(":").append(affternoon_start_minu).append("-").append(affternoon_end_hour).append(":").append(affternoon_end_minu)
		                                              .append(",").append(week.toString()).toString();
		                    leftimage_set_disable.settext_tv_left_image_right_content(content);
							}
							//禁用开关状态
							if (setStateMap.containsKey("FORBIDDON")&&null!= setStateMap.get("FORBIDDON")
									&&setStateMap.get("FORBIDDON").getSwitchType() == 1) {// 开
								// The toggle is on only when FORBIDDON exists with switchType 1; a
								// missing entry shows it off.
								leftimage_set_disable.toggleb_right_button.setChecked(true);
							} else {// 关
								leftimage_set_disable.toggleb_right_button.setChecked(false);
							}
							//防丢开关状态
							if (setStateMap.containsKey("ANTILOST")&&null!= setStateMap.get("ANTILOST")
									&&setStateMap.get("ANTILOST").getSwitchType() == 1) {// 开
								// Anti-lost follows the same rule: on only for switchType 1.
								leftimage_set_bluetooth_unlost.toggleb_right_button.setChecked(true);
							} else {// 关
								leftimage_set_bluetooth_unlost.toggleb_right_button.setChecked(false);
							}
							//定位模式设置的值
							if (setStateMap.containsKey("LBS_MODE")&&null!= setStateMap.get("LBS_MODE")) {
								// The LBS_MODE instruction must be a plain integer; anything else
								// is logged and the previous positionmode is kept.
								try {
									positionmode = Integer.parseInt(setStateMap.get("LBS_MODE").getInstruction());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								// Only 0, 1 and 2 change the label; other numbers are stored but
								// not shown.
								if(positionmode==0){
									babyset_positionmode.settv_left_image_right_arrow_content(getResources().getString(R.string.babyset_positionmode_standard));
								}else if(positionmode==1){
									babyset_positionmode.settv_left_image_right_arrow_content(getResources().getString(R.string.babyset_positionmode_realtime));
								}else if(positionmode==2){
									babyset_positionmode.settv_left_image_right_arrow_content(getResources().getString(R.string.babyset_positionmode_powersave));
								}
							}
							// Only a non-empty REMIND instruction replaces alarmcontent, so an
							// empty one keeps the value returned by the clock screen.
							if (setStateMap.containsKey("REMIND")&&null!= setStateMap.get("REMIND")&&!setStateMap.get("REMIND").getInstruction().equals("")) {
								alarmcontent = setStateMap.get("REMIND").getInstruction();
							}
					}
				}else{
					// When the fetch fails, only codes 2205 and 2204 produce feedback, each a
					// relogin dialog; other codes leave the screen as it was.
					if(2205 == code){//Token过期
						ReloginDialog dialog = new ReloginDialog(BabyCareSetActivity.this).new Builder(BabyCareSetActivity.this).setTitle(R.string.relogin_token_fail).create();
						dialog.show();
					}else if(2204 == code){//重新登录
						ReloginDialog dialog = new ReloginDialog(BabyCareSetActivity.this).new Builder(BabyCareSetActivity.this).setTitle(R.string.relogin_other_login).create();
						dialog.show();
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Sends the fetch with empty params; the device id is already in the path.
		getBabyCareSetStateListVolleyHttp.addJsonObjectRequest(url, params);
	}
	//引导图显示
	private void showLoadDialog() {
		// Builds the full-screen guide overlay from its own layout. Tapping either image closes it
		// and continues to contacts.
		View v = LayoutInflater.from(this).inflate( R.layout.dialog_care_set_layout, null);
		ImageView imagev_care_set_load = (ImageView) v.findViewById(R.id.imagev_care_set_load);
		// Outside a Chinese locale the guide picture is swapped for the English one.
		if (!AndroidUtil.isZh(mActivity)) {
			imagev_care_set_load.setImageResource(R.drawable.byby_care_set_load_en);
		}
		final ImageView imagev_care_set_load_icon = (ImageView) v.findViewById(R.id.imagev_care_set_load_icon);
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagev_care_set_load_icon.getLayoutParams();
		// Posted to the title bar so the code runs after layout, when getHeight returns the
		// measured height.
		viewtitle_baby_care_set.post(new Runnable() {
			
			@Override
			public void run() {
				if (viewtitle_baby_care_set!=null) {
					// Places the icon 1.7 title-bar heights from the top: a 100-pixel bar gives a
					// 170-pixel margin.
					lp.topMargin = (int) (viewtitle_baby_care_set.getHeight()*1.7);
				}
			}
		});
		
		final Dialog loadingDialog = new Dialog(this, R.style.style_dialog_full_screen);
		loadingDialog.setContentView(v);
		// Back or an outside tap can also close the guide, and in that case it does not go on to
		// contacts.
		loadingDialog.setCancelable(true);
		imagev_care_set_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
				}
				// Either tap leads to the contacts screen or, with no bound device, to the bind
				// offer.
				goSetContacts();
			}
		});
		
		imagev_care_set_load_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
				}
				goSetContacts();
			}
		});
		loadingDialog.show();
		// The width is set after show() so the window exists, then stretched to the full screen
		// width.
		WindowManager.LayoutParams wlp = loadingDialog.getWindow().getAttributes();
		wlp.width = AndroidUtil.getScreenWidth(mActivity);
		loadingDialog.getWindow().setAttributes(wlp);
		// The flag is stored as soon as the guide appears, so it never returns even if the user
		// backs out of it.
		sp.edit().putBoolean(CARESETNOFirst, true).commit();
	}
	/**
	 * Uses the same check as the contacts row in onClick, so the guide and the row lead to the
	 * same place.
	 */
	private void goSetContacts() {
		if(!TextUtils.isEmpty(sp.getString("last_device_id", ""))){
			Intent	intent = new Intent(this, BabyCareSetContactsActivity.class);
			startActivity(intent);
		}else{
			showAddDialog();
		}
	}
	
	/**
	 * 开启蓝牙
	 */
	public void openBluetooth(){
        /** 获取蓝牙适配器 */
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 1.校验蓝牙设备
        if (mBluetoothAdapter == null) {
            // When the phone has no Bluetooth adapter, a toast appears and nothing else happens.
            // When the adapter is off, the system enable prompt opens with REQUES_BT_ENABLE_CODE,
            // and onActivityResult opens the device picker if the user accepts.
            Toast.makeText(this, "该设备没有蓝牙设备", Toast.LENGTH_LONG).show();
        }else if(!mBluetoothAdapter.isEnabled()){
            //2.没有打开蓝牙，提示其打开蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUES_BT_ENABLE_CODE);
        }
    } 
	/**
     * 关闭蓝牙方法
     */
    public void closeBluetooth() {
        // Turns the adapter off only if it is on, and shows the no-adapter toast when the phone
        // has none.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Device does not support Bluetooth
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "该设备没有蓝牙设备", Toast.LENGTH_LONG).show();
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
    }
    /**
     * Offers binding: confirm opens AddWatchActivity and closes the dialog, cancel just closes it.
     */
    private void showAddDialog(){
		final SureAndCancelDialog sureandcanceldialog = new SureAndCancelDialog(this, R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
		sureandcanceldialog.setsure_and_cancel_title_text(getResources().getString(R.string.no_device)+"，"+getResources().getString(R.string.goto_bind_now)+"？");
		sureandcanceldialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent add_intent = new Intent();
				add_intent.setClass(BabyCareSetActivity.this, AddWatchActivity.class);
				startActivity(add_intent);
				sureandcanceldialog.dismiss();
			}
		});
		sureandcanceldialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureandcanceldialog.dismiss();
			}
		});
		sureandcanceldialog.show();
	}
}
