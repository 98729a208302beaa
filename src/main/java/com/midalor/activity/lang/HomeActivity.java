/*
 * Home tab screen hosted inside a MainTabActivity parent. On every resume it asks DeviceService
 * for the user's devices and UserService for a system activity page, and both services reply
 * through the shared handler on the main thread. A device list reply picks the remembered or first
 * device and copies its details into the "preferences_key" SharedPreferences. freshUi then
 * switches the lower area between the education panel and the device's notification list, attaches
 * a map fragment and starts song list loading. saveDeviceInfo must run before freshUi because it
 * sets ifNeedEducatePart, and a device picked in the popup selector comes back through
 * selectorCallback into the same pair. The icons below the map open chat, dial the watch, send a
 * listen request gated by a 30-second countdown, or switch the parent to an education tab.
 */
package com.midalor.activity.lang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.BabyChatActivity;
import com.midalor.activity.MainTabActivity;
import com.midalor.adapter.NotifycationAdapter;
import com.midalor.fragment.map.HomeAmapFragment;
import com.midalor.fragment.map.HomeGoogleMapFragment;
import com.midalor.fragment.map.IMapCallback;
import com.midalor.modle.Device;
import com.midalor.modle.Notifications;
import com.midalor.service.DeviceService;
import com.midalor.service.UserService;
import com.midalor.sqlite.dao.NotificationDao;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.PopupWindowDeviceList;
import com.midalor.view.PopupWindowDeviceList.DeviceListSelectorCallback;
import com.midalor.view.dialog.InputDialog;
import com.midalor.view.dialog.SureAndCancelDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab content activity: getParent() is cast to MainTabActivity in several places, so it has to be
 * started inside that parent.
 */
@SuppressLint("Recycle")
public class HomeActivity extends FragmentActivity implements DeviceListSelectorCallback, OnClickListener {
    protected static final String TAG = "HomeActivity";
    /**
     * Preference key set to true once the first-run guide has been shown; while it is absent or
     * false, onResume calls showLoadDialog.
     */
    public static final String HomeNOTFirst = "home_not_first";

    private ViewTitleBar vtbHome;// 标题栏

    private RelativeLayout flOtherLayout; // 下方的布局
    private ListView notifyListView; // 消息的列表
    private ImageView ivCall; // 打电话图标
    private ImageView ivBabyWord;
    private ImageView ivMusic;
    private ImageView ivStory;
    private ImageView ivListen;
    private TextView tvListenCount;
    private ImageView ivChat;

    private PopupWindowDeviceList deviceListPopWindow;
    private DeviceService deviceService;
    private UserService userService;
    /**
     * Set when the title bar's bind action launches AddWatchActivity and cleared in onPause, so
     * repeated taps before the new screen covers this one start it only once.
     */
    private boolean isBoundClicked = false;// 防止多次点绑定
    /**
     * Current device list, replaced in place by each non-empty reply; the same list object is
     * handed to PopupWindowDeviceList, and updateDeviceList uses index 0 as the fallback
     * selection.
     */
    private ArrayList<Device> devices = new ArrayList<Device>();

    /**
     * Created on the first freshUi and reused by every later call.
     */
    private Fragment mapFragment;
    /**
     * All selected-device state in this class is read from and written to this private preferences
     * file.
     */
    private SharedPreferences sp;
    /**
     * Education panel, shown when ifNeedEducatePart is true; flOtherLayout takes its place
     * otherwise.
     */
    private LinearLayout llw7Layout;

    /**
     * Receives the service replies and drives the listen countdown; what 555 is a tick this
     * handler posts to itself once per second.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UserService.MESSAGE_HAVA_SYSTEM_ACTIVITY:
                // The activity page opens only when the received URL equals the one saved under
                // ACTIVITY_URL, which showActivityDialog writes after opening.
                String activity_url = (String) msg.obj;
                String temp_url=sp.getString("ACTIVITY_URL", "");
                if (activity_url.equals(temp_url)) {
                    showActivityDialog(activity_url);
                }
                break;
            // A non-empty list refreshes the selection and then the screen, in that order. An
            // empty or null one resets the title to the app name, shows the lower layout and
            // offers to bind a watch.
            case DeviceService.MESSAGE_DEVICE_LIST:
                ArrayList<Device> tempList = (ArrayList<Device>) msg.obj;
                if (tempList != null && tempList.size() > 0) {
                    devices.clear();
                    devices.addAll(tempList);
                    updateDeviceList();
                    freshUi();
                } else {
                    vtbHome.setTitle(getString(R.string.app_name));
                    flOtherLayout.setVisibility(View.VISIBLE);
                    llw7Layout.setVisibility(View.INVISIBLE);
                    showAddDialog();
                }
                break;
            case MSG_BUTTON_ENABLE:
                // 监听已发出，开始倒计时
                ifCanListen = false;
                handler.sendEmptyMessage(555);
                break;
            case 555:
                // Dropping any pending tick first keeps a single chain running, so the count
                // cannot fall twice per second.
                handler.removeMessages(555);
                // Trace from listenCount 30: the first tick shows "29s", and each tick one second
                // later shows one less until "0s" leaves the count at 0. The next tick, about 31
                // seconds after the start, hides the label, resets the count to 30 and allows
                // listening again.
                if (listenCount > 0) {
                    tvListenCount.setVisibility(View.VISIBLE);
                    tvListenCount.setText((--listenCount) + "s");
                    handler.sendEmptyMessageDelayed(555, 1000);
                } else {
                    tvListenCount.setVisibility(View.GONE);
                    ifCanListen = true;
                    listenCount = 30;
                }
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_layout_lang);
        sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
        // Both services get this handler, so their replies arrive in handleMessage above.
        deviceService = new DeviceService(handler);
        userService = new UserService(handler);
        LogUtil.i(TAG, HeremiCommonConstants.USER_ID);
        // 最外层父类Activity
        MainTabActivity main_activity = (MainTabActivity) getParent();
        // Puts the parent in its false setTypeW1s state until a device reply decides. initView
        // must run before setListen, which attaches listeners to the views initView finds.
        main_activity.setTypeW1s(false);  
        
       
        // 初始化view
        initView();
        // 添加监听
        setListen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from AddWatchActivity or any other screen refetches
        // the list and reapplies the selection.
        String userId = HeremiCommonConstants.USER_ID;
        // 得到设备列表
        deviceService.getDeviceList(userId);
        // 显示新手指引
        if (!sp.getBoolean(HomeNOTFirst, false)) {
            // showLoadDialog sets the guide flag itself, so later resumes skip the guide.
            showLoadDialog();
        }
        // 获取活动信息
        userService.getSystemActivity();
    }

    private void initView() {
        vtbHome = (ViewTitleBar) findViewById(R.id.viewtitle_home);
        vtbHome.setSureListen(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBoundClicked) {
                    isBoundClicked = true;
                    Intent temp_intent = new Intent();
                    temp_intent.setClass(HomeActivity.this, AddWatchActivity.class);
                    startActivity(temp_intent);
                }
            }
        });

        // 在使用前检测本地是否存在背景图片的文件夹，如果没有则先行创建
        File file1 = new File("/sdcard/Heremi/" + sp.getString("userid", "heremi") + "/");
        // Creates the per-user folder under /sdcard/Heremi, named by the stored userid, or
        // "heremi" when none is stored.
        if (file1.exists() == false) {
            file1.mkdirs();
        }
        // iv_chat,iv_call,iv_listen,tv_listen_time_count,iv_baby_word,iv_music,iv_story
        ivChat = (ImageView) findViewById(R.id.iv_chat);
        ivCall = (ImageView) findViewById(R.id.iv_call);
        ivListen = (ImageView) findViewById(R.id.iv_listen);
        tvListenCount = (TextView) findViewById(R.id.tv_listen_time_count);
        ivBabyWord = (ImageView) findViewById(R.id.iv_baby_word);
        ivMusic = (ImageView) findViewById(R.id.iv_music);
        ivStory = (ImageView) findViewById(R.id.iv_story);
        
        flOtherLayout = (RelativeLayout) findViewById(R.id.other_layout);
        llw7Layout = (LinearLayout) findViewById(R.id.w7_layout);
    }

    private void setListen() {
        // Each view routes to onClick below, which switches on the view id.
        ivChat.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivListen.setOnClickListener(this);
        ivBabyWord.setOnClickListener(this);
        ivMusic.setOnClickListener(this);
        ivStory.setOnClickListener(this);
        tvListenCount.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-arms the bind guard once this screen leaves the foreground.
        isBoundClicked = false;
    }

    /**
     * Wires the device selector into the title bar, sets the red dot and saves the chosen device;
     * devices must be non-empty on entry because index 0 is read.
     */
    private void updateDeviceList() {
        // 设备选择布局
        vtbHome.setImagev_title_right_image(true, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Any earlier popup is dismissed before a new one is built from the current
                // devices, and opening the selector hides the red dot.
                if (deviceListPopWindow != null) {
                    deviceListPopWindow.dismiss();
                    deviceListPopWindow = null;
                }
                vtbHome.setRedDotShow(false);
                deviceListPopWindow = new PopupWindowDeviceList(HomeActivity.this, devices);
                deviceListPopWindow.setCallback(HomeActivity.this);
                // Dropped below the title bar, shifted right by a quarter of the screen width,
                // with the window behind it dimmed.
                deviceListPopWindow.showAsDropDown(vtbHome, AndroidUtil.getScreenWidth(HomeActivity.this) / 4, 0);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        });
        String temp_deviceId = sp.getString("last_device_id", "");
        // The red dot starts hidden and is shown again by the loop if a device carries its marker.
        vtbHome.setRedDotShow(false);
        // Every device is checked for the NOTICE_NEW marker, also those after the remembered one.
        // Falls back to the first device when no remembered id matches. This needs a non-empty
        // list, which only the message 21 branch guarantees by checking size first.
        Device device = devices.get(0);
        // Example: with devices A, B, C and last_device_id equal to B's id, the selection ends as
        // B; with an id that matches none of them, it stays A.
        for (int i = 0; i < devices.size(); i++) {
            if(sp.contains(devices.get(i).deviceId + ","+"NOTICE_NEW")){
                vtbHome.setRedDotShow(true);
            }
            if (!TextUtils.isEmpty(temp_deviceId) && temp_deviceId.equals(devices.get(i).deviceId)) {
                device = devices.get(i);
            }
        }
        // Runs even when the selection is unchanged, so the title and the model flag are rebuilt
        // on every reply.
        saveDeviceInfo(device);
    }

    /**
     * 存储设备的基本信息
     * 
     * @param device
     */
    private void saveDeviceInfo(Device device) {
        // Copies the chosen device into preferences for the rest of the app, then sets the title
        // and the model icon. deviceCode is used only as the title fallback and is not stored.
        String deviceId = device.deviceId;
        String userName = device.userName;
        String mobilenumber = device.mobilePhone;
        String deviceuserid = device.userId;
        String deviceModel = device.deviceModel;
        String deviceManagerId = device.managerUserId;
        String deviceCode = device.deviceCode;
        String deviceInfoId = device.deviceInfoId;

        // commit() writes synchronously, so the values are in the file before
        // HeremiCommonConstants.init runs below.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_device_id", deviceId);
        editor.putString("last_device_user_name", userName);
        editor.putString("device_sim", mobilenumber);
        editor.putString("device_userId", deviceuserid);
        editor.putString("userInfo_mangere_user_id", deviceManagerId);
        editor.putString("UserInfo.device_info_id", deviceInfoId);
        editor.putString("device_model", deviceModel);
        editor.commit();

        // The title falls back to the device code when the device has no user name.
        if (TextUtils.isEmpty(userName)) {
            vtbHome.setTitle(deviceCode);
        } else {
            vtbHome.setTitle(userName);
        }

        // Models at indices 0 and 1 of DEVICE_MODILE get the education panel, and those at 2 and 3
        // get the notification list. Any other model keeps the previous flag and icon.
        if (Device.DEVICE_MODILE[1].equals(deviceModel)) {
            vtbHome.setImagev_title_left_image(true, R.drawable.add_makebaka);
            ifNeedEducatePart = true;
        } else if (Device.DEVICE_MODILE[0].equals(deviceModel)) {
            vtbHome.setImagev_title_left_image(true, R.drawable.w7);
            ifNeedEducatePart = true;
        } else if (Device.DEVICE_MODILE[2].equals(deviceModel)) {
            vtbHome.setImagev_title_left_image(true, R.drawable.w1s);
            ifNeedEducatePart = false;
        } else if (Device.DEVICE_MODILE[3].equals(deviceModel)) {
            vtbHome.setImagev_title_left_image(true, R.drawable.w6);
            ifNeedEducatePart = false;
        }

        // Runs last so that, whatever it loads, the preferences already hold this device.
        HeremiCommonConstants.init(getApplicationContext());
    }

    public interface OnEducationSelecte {
        public void setPosition(int position);
    }

    /**
     * 类型w1s的判断
     */
    public void setTypeW1s() {
        // 先调用父类MainTabActivity的setTypeW1s方法
        MainTabActivity main_activity = (MainTabActivity) getParent();
        // Puts the parent in its false setTypeW1s state and fills the lower layout with the
        // notifications for HeremiCommonConstants.DEVICE_ID and the current user.
        main_activity.setTypeW1s(false);

        flOtherLayout.setVisibility(View.VISIBLE);
        llw7Layout.setVisibility(View.INVISIBLE);
        // Clearing first is needed because notifyListView is reused: adding a view that still has
        // a parent throws IllegalStateException, and repeated calls would otherwise stack
        // children.
        flOtherLayout.removeAllViews();

        List<Notifications> notyfies = getNotyfies();
        // A null or empty result shows a centered no-data text instead of the list.
        if (notyfies == null || notyfies.size() == 0) {
            TextView view = new TextView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setText(getString(R.string.there_is_no_data));
            flOtherLayout.addView(view, params);

        } else {
            NotifycationAdapter adapterNotification = new NotifycationAdapter(this, notyfies);
            // The ListView is built once; later calls only give it a new adapter.
            if (null == notifyListView) {
                notifyListView = new ListView(HomeActivity.this);
            }
            notifyListView.setDivider(getResources().getDrawable(R.color.fen_ge_xian));
            notifyListView.setDividerHeight(1);
            notifyListView.setAdapter(adapterNotification);
            flOtherLayout.addView(notifyListView);
        }

    }

    private List<Notifications> getNotyfies() {
        // Queries stored notifications by the current device id and user id through the DAO
        // obtained from getInstants.
        NotificationDao dao = NotificationDao.getInstants(this);
        return dao.findAllNotic(HeremiCommonConstants.DEVICE_ID, HeremiCommonConstants.USER_ID);
    }

    /**
     * Called by the popup when a device is chosen. It clears that device's new-notice marker,
     * saves the device as the selection, syncs DEVICE_ID from the saved id and redraws. With a
     * null device the previous selection is kept and only the redraw happens.
     */
    @Override
    public void selectorCallback(Device device) {
        if (device != null){
            if(sp.contains(device.deviceId +","+"NOTICE_NEW")){
                sp.edit().remove(device.deviceId + ","+"NOTICE_NEW").commit();
            }
            saveDeviceInfo(device);
        }
        // Read back from preferences rather than from the device, so freshUi and getNotyfies see
        // the same id in both branches.
        HeremiCommonConstants.DEVICE_ID = sp.getString("last_device_id", "");
        freshUi();
    }

    /**
     * Set by saveDeviceInfo from the device model; it starts true, so an unmatched first model
     * shows the education panel.
     */
    private boolean ifNeedEducatePart = true;

    /**
     * Redraws for the selected device; callers run saveDeviceInfo first so that ifNeedEducatePart
     * matches the device.
     */
    private void freshUi() {
        
        // Education models hide the notification layout; the others build the list through
        // setTypeW1s.
        if(ifNeedEducatePart){
            ((MainTabActivity) getParent()).setTypeW1s(true);
            flOtherLayout.setVisibility(View.INVISIBLE);
            llw7Layout.setVisibility(View.VISIBLE);
        }else{
            setTypeW1s();
        }
        
        // commit() throws IllegalStateException once the activity state has been saved, which a
        // late service reply can trigger; the catch keeps that from crashing the screen.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // The map fragment type is chosen once by AndroidUtil.isZh, either HomeAmapFragment or
            // HomeGoogleMapFragment. An existing fragment is asked to refreshMap through
            // IMapCallback before it is replaced into the container again.
            if (mapFragment == null) {
                if (AndroidUtil.isZh(this)) {
                    mapFragment = new HomeAmapFragment();
                } else {
                    mapFragment = new HomeGoogleMapFragment();
                }
            } else if (mapFragment instanceof IMapCallback) {
                ((IMapCallback) mapFragment).refreshMap();
            }

            transaction.replace(R.id.fl_map_content, mapFragment, "map");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Song lists for categories "1", "2" and "3" are requested off the main thread; each
        // freshUi call starts a new thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                deviceService.initSongList("1", HeremiCommonConstants.DEVICE_ID);
                deviceService.initSongList("2", HeremiCommonConstants.DEVICE_ID);
                deviceService.initSongList("3", HeremiCommonConstants.DEVICE_ID);
            }
        }).start();

        // Hides the chat entry only for device type "w6".
        if ("w6".equals(HeremiCommonConstants.DEVICE_TYPE)) {
            findViewById(R.id.ll_chat).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_chat).setVisibility(View.VISIBLE);
        }

        // A stored NOTICE_VOICE marker for the device switches the chat icon to its notice
        // variant.
        if (sp.contains(HeremiCommonConstants.DEVICE_ID + "," + "NOTICE_VOICE")) {
            ivChat.setImageResource(R.drawable.chat_notice);
        } else {
            ivChat.setImageResource(R.drawable.btn_chat);
        }
    }
    /**
     * Message code that starts the listen countdown in the handler.
     */
    private final static int MSG_BUTTON_ENABLE = 7;
    /**
     * Cleared when the countdown starts, and set again when it ends or the listen prompt is
     * cancelled.
     */
    private boolean ifCanListen = true;
    /**
     * Seconds left in the countdown; reset to 30 when it ends.
     */
    private int listenCount = 30;

    @Override
    public void onClick(View v) {
        // The education icons pass tab positions 0, 1 and 2 to the parent.
        switch (v.getId()) {
        case R.id.iv_chat:
            Intent intent_chat = new Intent();
            intent_chat.setClass(this, BabyChatActivity.class);
            startActivity(intent_chat);
            break;
        case R.id.iv_call:
            showCallDialog();
            break;
        case R.id.iv_listen:
            // Acts only while no countdown runs; pending ticks are removed before the prompt
            // opens.
            if (ifCanListen) {
                handler.removeMessages(555);
                showListenDialog();
            }
            break;
        case R.id.iv_baby_word:
            ((MainTabActivity) getParent()).onclickEducation(0);
            break;
        case R.id.iv_music:
            ((MainTabActivity) getParent()).onclickEducation(1);
            break;
        case R.id.iv_story:
            ((MainTabActivity) getParent()).onclickEducation(2);
            break;

        default:
            break;
        }
    }

    /**
     * 显示HelpDialog
     */
    private void showLoadDialog() {
        // First-run guide. The layout follows the device_model already in preferences, and index 2
        // of DEVICE_MODILE gets the w1s layout.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = null;
        if (Device.DEVICE_MODILE[2].equals(sp.getString("device_model", ""))) {
            v = inflater.inflate(R.layout.dialog_iption_load_w1s_layout, null);
        } else {
            v = inflater.inflate(R.layout.dialog_iption_load_layout, null);
        }
        ImageView imagev_i_kown = (ImageView) v.findViewById(R.id.imagev_i_kown);
        ImageView imagev_home_option_help_icon = (ImageView) v.findViewById(R.id.imagev_home_option_help_icon);
        // The image set follows AndroidUtil.isZh; only the non-zh branch replaces the help icon
        // image.
        if (AndroidUtil.isZh(this)) {
            imagev_i_kown.setBackgroundResource(R.drawable.home_option_help);

        } else {
            imagev_i_kown.setBackgroundResource(R.drawable.home_option_help_en);
            imagev_home_option_help_icon.setImageResource(R.drawable.home_option_help_icon_en);
        }
        final Dialog loadingDialog = new Dialog(this, R.style.style_dialog_full_screen_transparent);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(true);
        // Either image dismisses the guide and switches the parent to its baby care tab.
        imagev_i_kown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                MainTabActivity tabActivity = (MainTabActivity) getParent();
                tabActivity.onclickBabyCare();
            }
        });
        imagev_home_option_help_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                MainTabActivity tabActivity = (MainTabActivity) getParent();
                tabActivity.onclickBabyCare();
            }
        });
        loadingDialog.show();
        // Width is set after show(), once the dialog window exists, so that the guide spans the
        // screen.
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.width = AndroidUtil.getScreenWidth(this);
        loadingDialog.getWindow().setAttributes(lp);
        // The flag is written as soon as the guide appears, so dismissing it with back still
        // counts as seen.
        sp.edit().putBoolean(HomeNOTFirst, true).commit();
    }

    /**
     * Shows the activity page full screen in a WebView with JavaScript on; the WebViewClient keeps
     * link navigation inside the WebView instead of handing it to a browser. The URL is saved
     * afterwards for the comparison in the handler.
     */
    private void showActivityDialog(String url) {
        final Dialog dialog = new Dialog(this, R.style.Dialogstyle);
        dialog.setContentView(R.layout.dialog_activity_window);
        ImageView iv_activity_delete = (ImageView) dialog.findViewById(R.id.iv_activity_delete);
        iv_activity_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        WebView webv_show_activity = (WebView) dialog.findViewById(R.id.webv_show_activity);
        webv_show_activity.getSettings().setJavaScriptEnabled(true);
        webv_show_activity.setWebViewClient(new WebViewClient());
        webv_show_activity.loadUrl(url);
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = AndroidUtil.getScreenHeight(this); // 高度设置为屏幕高度
        p.width = AndroidUtil.getScreenWidth(this); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p); // 设置生效
        if (sp != null)
            sp.edit().putString("ACTIVITY_URL", url).commit();
    }

    /**
     * 电话窗口
     */
    private void showCallDialog() {
        // Requires a saved device info id. With a stored SIM number it opens the dialer; otherwise
        // it asks for the watch number, sends it with changeWatchNumber and then opens the dialer
        // with it.
        String device_sim = sp.getString("device_sim", "");
        final String deviceInfoId = sp.getString("UserInfo.device_info_id", "");
        if (TextUtils.isEmpty(deviceInfoId)) {
            ToastUtil.showToast(this, R.string.no_device, 3000);
        } else if (!TextUtils.isEmpty(device_sim)) {
            try {
                // ACTION_DIAL only fills in the dialer and the user still places the call; a
                // failure to start it is caught and printed.
                Uri uri = Uri.parse("tel:" + device_sim);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Accepts digits only, at most 15 characters.
            final InputDialog dialog_number = new InputDialog(this, R.layout.dialog_input_dialog, R.style.Theme_dialog);
            dialog_number.input.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters = { new InputFilter.LengthFilter(15) };
            dialog_number.input.setFilters(filters);
            dialog_number.setdialog_input_title(getResources().getString(R.string.please_input_phonenumber));
            dialog_number.setCancleListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_number.dismiss();
                }
            });
            dialog_number.setSureListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_number.dismiss();
                    String deviceNumber = dialog_number.input.getText().toString().trim();
                    LogUtil.d(TAG, "number = " + deviceNumber+"  deviceInfoId = "+deviceInfoId);
                    // An empty entry only shows a toast, and nothing is sent.
                    if (TextUtils.isEmpty(deviceNumber)) {
                        ToastUtil.showToast(HomeActivity.this, R.string.number_is_null, 3000);
                    } else {
                        deviceService.changeWatchNumber(deviceNumber, deviceInfoId);
                        Uri uri = Uri.parse("tel:" + deviceNumber);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);

                    }
                }
            });
            dialog_number.show();
            dialog_number.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 监听窗口
     */
    private void showListenDialog() {
        // Asks before sending a listen request. Confirming does not itself start the countdown;
        // that begins when the what 7 message arrives in the handler.
        final SureAndCancelDialog dialog_sure = new SureAndCancelDialog(this, R.layout.dialog_sure_and_cancel,
                R.style.Theme_dialog);
        dialog_sure.setsure_and_cancel_title_text(getResources().getString(R.string.home_hint_listen));
        dialog_sure.setCancleListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_sure.dismiss();
                // Cancel re-enables the listen icon.
                ifCanListen = true;
            }
        });
        dialog_sure.setSureListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_sure.dismiss();
                String phone = sp.getString("userinfo_phone", "");
                String deviceId = sp.getString("last_device_id", "");
                LogUtil.d(TAG, "myphone = " + phone);
                // Needs both a selected device and the user's phone; the request sent is
                // "MONITOR," followed by that phone.
                if (TextUtils.isEmpty(deviceId)) {
                    ToastUtil.showToast(HomeActivity.this, R.string.please_choose_device, 3000);
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(HomeActivity.this, R.string.phone_null, 3000);
                } else {
                    userService.instruction(deviceId, "MONITOR," + phone);
                }
            }

        });
        dialog_sure.show();
    }

    /**
     * 添加手表提示窗口
     */
    private void showAddDialog() {
        // Offered when the device list reply is empty; confirming opens AddWatchActivity without
        // the isBoundClicked guard that the title bar uses.
        final SureAndCancelDialog sureandcanceldialog = new SureAndCancelDialog(this, R.layout.dialog_sure_and_cancel,
                R.style.Theme_dialog);
        sureandcanceldialog.setsure_and_cancel_title_text(getResources().getString(R.string.no_device) + "，"
                + getResources().getString(R.string.goto_bind_now) + "？");
        sureandcanceldialog.setSureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent add_intent = new Intent();
                add_intent.setClass(HomeActivity.this, AddWatchActivity.class);
                startActivity(add_intent);
                sureandcanceldialog.dismiss();
            }
        });
        sureandcanceldialog.setCancleListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sureandcanceldialog.dismiss();
            }
        });
        sureandcanceldialog.show();
    }

    /**
     * 退出程序
     */
    private long mExitTime;

    /**
     * Back is consumed: a first press shows a toast and records the time, and a second press
     * within 2000 ms finishes and ends the process. Example: presses at 10000 and 11500 ms differ
     * by 1500, so the second exits; at 10000 and 12500 the second only shows the toast again.
     * mExitTime starts at 0, so the first press never exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.showToast(this, R.string.one_more_exit, 3000);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
