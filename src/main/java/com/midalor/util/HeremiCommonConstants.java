/*
 * Caches the current user and selected-device values as mutable static strings. init loads them
 * from the private SharedPreferences file, and clear or clearDeviceInfo blanks them. The fields
 * are null until init runs, and after that they hold the stored value, or an empty string for a
 * missing key.
 */
package com.midalor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.midalor.application.MyApplication;

/**
 * @Description 客户端公用变量
 */
public class HeremiCommonConstants {

    public static String DEVICE_ID;
    public static String USER_ID;
    public static String DEVICE_USER_ID;
    public static String DEVICE_TYPE;
    public static String DEVICE_NAME;
    public static String DEVICE_SIM;
    public static String DEVICE_INFO_ID;
    
    /** 上下文 */
    public static Context context = MyApplication.getContext();

    private HeremiCommonConstants(){}

    /**
     * Only reads and never writes back, so values assigned directly to the fields are overwritten
     * by the next init.
     */
    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constats.SHARED_PREFERENCES_KEY,Context.MODE_PRIVATE);
        DEVICE_ID = sp.getString(UserInfo.LAST_DEVICE_ID,"");
        USER_ID = sp.getString(UserInfo.USER_ID,"");
        DEVICE_USER_ID = sp.getString(UserInfo.DEVICE_USERID,"");
        DEVICE_TYPE = sp.getString(UserInfo.DEVICE_MODEL,"");
        DEVICE_NAME = sp.getString(UserInfo.LAST_DEVICE_UERE_NAME,"");
        DEVICE_SIM = sp.getString(UserInfo.DEVICE_SIM, "");
        DEVICE_INFO_ID = sp.getString(UserInfo.DEVICE_INFO_ID,"");
    }

    public static void clear(){
        DEVICE_ID = "";
        USER_ID = "";
        DEVICE_USER_ID = "";
        DEVICE_TYPE = "";
        DEVICE_NAME = "";
        DEVICE_SIM = "";
        DEVICE_INFO_ID = "";
    }
    
    /**
     * Leaves USER_ID untouched, so the user stays identified while every device field resets;
     * clear blanks USER_ID as well.
     */
    public static void clearDeviceInfo(){
        DEVICE_ID = "";
        DEVICE_USER_ID = "";
        DEVICE_TYPE = "";
        DEVICE_NAME = "";
        DEVICE_SIM = "";
        DEVICE_INFO_ID = "";
    }
}
