/*
 * Forwards messages to android.util.Log at info, debug, error and verbose levels, under either the
 * fixed tag or a tag the caller supplies. Every method first checks isDebug, a false compile-time
 * constant, so all calls currently do nothing, and the compiler can drop the guarded Log calls
 * entirely.
 */
package com.midalor.util;

/**
 * Description: 自定义日志打印工具类
 */
public class LogUtil {
    /**
     * Used by the one-argument overloads; the two-argument ones take the caller's tag instead.
     */
    private static final String TAG = "com.midalor";

    // set isDebug to false if you want to block all log
    private static final boolean isDebug = false;

    /**
     * Throwing here also stops reflective instantiation; the class is used only through its static
     * methods.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {

        if (isDebug)
            android.util.Log.i(TAG, msg);
    }


    public static void d(String msg) {

        if (isDebug)
            android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {

        if (isDebug)
            android.util.Log.e(TAG, msg);
    }

    public static void v(String msg) {

        if (isDebug)
            android.util.Log.v(TAG, msg);
    }

    public static void i(String tag, String msg) {

        if (isDebug)
            android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {

        if (isDebug)
            android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {

        if (isDebug)
            android.util.Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {

        if (isDebug)
            android.util.Log.v(tag, msg);
    }
}
