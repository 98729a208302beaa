/*
 * Lists the stored notifications, or shows an empty-state image and text when there are none, and
 * clears pending notifications on entry. The device id comes from the intent extra or the last
 * stored one. That id is used to cancel system notifications and to drop its NOTICE_MESSAGE
 * preference key. The list itself is queried with HeremiCommonConstants.DEVICE_ID and USER_ID.
 */
package com.midalor.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.adapter.NotifycationAdapter;
import com.midalor.modle.Notifications;
import com.midalor.sqlite.dao.NotificationDao;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;

import java.util.List;

/**
 * 婴儿守护通知页面
 */
public class BabyCareNoticeActivity extends BaseActivity {

    /**
     * Extra key for the device id; when it is absent or empty, the last_device_id preference is
     * used instead.
     */
    public static final String INTENT_DEVICEID = "INTENT_DEVICEID";
    private static final String TAG = BabyCareNoticeActivity.class.getSimpleName();
    private ViewTitleBar viewtitle_baby_notifcation; //标头
    private ListView listv_notification;
    private ImageView iv_no_data;
    private TextView notic_nodata_text;
    private String deviceId;
    private NotifycationAdapter adapterNotification;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_care_notification);

        sp = this.getSharedPreferences("preferences_key", MODE_PRIVATE);
        deviceId = this.getIntent().getStringExtra(INTENT_DEVICEID);
        if (TextUtils.isEmpty(deviceId)) {
            // The id may still be empty, in which case clearNotifycation cancels nothing.
            deviceId = sp.getString("last_device_id", "");
        }

        //清空通知栏数据
        clearNotifycation();
        // The key is the device id followed by ",NOTICE_MESSAGE" and is removed once this page
        // opens; commit writes synchronously.
        if (sp.contains(deviceId + "," + "NOTICE_MESSAGE")) {
            sp.edit().remove(deviceId + "," + "NOTICE_MESSAGE").commit();
        }

        initView();

        // Queried with the HeremiCommonConstants ids rather than the local deviceId.
        List<Notifications> lists = NotificationDao.getInstants(BabyCareNoticeActivity.this)
                .findAllNotic(HeremiCommonConstants.DEVICE_ID, HeremiCommonConstants.USER_ID);

        // A null result and an empty list both take the empty-state branch.
        if (lists != null && lists.size() != 0) {
            listv_notification.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.INVISIBLE);
            notic_nodata_text.setVisibility(View.INVISIBLE);
            adapterNotification = new NotifycationAdapter(BabyCareNoticeActivity.this, lists);
            listv_notification.setAdapter(adapterNotification);
        } else {
            listv_notification.setVisibility(View.INVISIBLE);
            iv_no_data.setVisibility(View.VISIBLE);
            notic_nodata_text.setVisibility(View.VISIBLE);
            notic_nodata_text.setText(getResources().getString(R.string.there_is_no_data));
        }
    }

    private void initView() {
        /**********************
         * 标头信息
         */
        viewtitle_baby_notifcation = (ViewTitleBar) this.findViewById(R.id.viewtitle_baby_notifcation);
        viewtitle_baby_notifcation.setCancleListen(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        /**
         * 通知列表
         */
        listv_notification = (ListView) findViewById(R.id.listv_notification);
        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        // Sets the image width to half the screen width; because only the params change, it takes
        // effect at the next layout pass.
        iv_no_data.getLayoutParams().width = AndroidUtil.getScreenWidth(this) / 2;
        notic_nodata_text = (TextView) findViewById(R.id.notic_nodata_text);
    }

    /**
     * 清除通知
     */
    private void clearNotifycation() {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Each id is the numeric device id plus an offset, so device 12 gives 30013 through
            // 30017; a non-numeric or empty deviceId throws NumberFormatException at the first
            // parse and the catch skips all five cancels.
            int _id = Integer.valueOf(deviceId) + Integer.valueOf("30001");
            notificationManager.cancel(_id);
            _id = Integer.valueOf(deviceId) + Integer.valueOf("30002");
            notificationManager.cancel(_id);
            _id = Integer.valueOf(deviceId) + Integer.valueOf("30003");
            notificationManager.cancel(_id);
            _id = Integer.valueOf(deviceId) + Integer.valueOf("30004");
            notificationManager.cancel(_id);
            _id = Integer.valueOf(deviceId) + Integer.valueOf("30005");
            notificationManager.cancel(_id);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
