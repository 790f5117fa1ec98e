/*
 * Small Android helpers: a main-thread test that compares loopers, a deeplink test on a URL's
 * scheme, and a check that some activity can take an intent.
 */
package com.seldeno.sdk.comm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

public final class AndroidUtil {

    public static boolean isOnMainThread() {
        // myLooper is null on a thread without a looper, which yields false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 非 http(s) 协议的地址视为 deeplink
     */
    public static boolean isDeepLink(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        // Flags 0 matches any resolving activity without requiring the default category.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
