/*
 * String.valueOf turns a null message into the text "null", since android.util.Log rejects a null
 * message.
 */
package com.seldeno.sdk.comm.util;

import android.util.Log;

/**
 * SDK 日志，统一使用 agg_sdk 标签
 */
public final class LogUtil {
    private static final String TAG = "agg_sdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
