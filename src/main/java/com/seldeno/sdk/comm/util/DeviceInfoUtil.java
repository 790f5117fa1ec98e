/*
 * Static helpers that read device, network, telephony and package information through Android
 * system services, plus SharedPreferences access and macro substitution in click tracking URLs.
 * Several lookups turn a missing service, permission or package into an empty value instead of
 * throwing, but getUniqueDeviceId, getWifiMacAddress and the package listings pass on what the
 * platform returns. getUrlEncodedAppLabel is the one instance method, so it needs an object to
 * call it on.
 */
package com.seldeno.sdk.comm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebSettings;

import com.seldeno.sdk.comm.models.ClickEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备与应用信息
 */
public class DeviceInfoUtil {

    public static String getUserAgent(Context context) {
        // Takes a context because the string comes from the system WebView's default settings.
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * 应用 meta-data 中名为 name 的值
     */
    public static List<String> getMetaDataValues(Context context, String name) {
        // The result has at most one element; it is empty when the key is absent or the package
        // lookup fails.
        List<String> values = new ArrayList<>();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(name) != null) {
                // String.valueOf lets non-string meta-data through as text, so an integer value
                // 123 becomes "123".
                values.add(String.valueOf(metaData.get(name)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getMetaDataValues e = " + e);
        }
        return values;
    }

    public static boolean isNetworkAvailable(Context context) {
        // True means the active network reports isConnected, not that any server is reachable.
        return connectedNetwork(context) != null;
    }

    /**
     * 当前已连接的网络，没有时为 null
     */
    private static NetworkInfo connectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static int getScreenWidth(Context context) {
        // Taken from the current configuration's metrics, so width and height swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipToPx(Context context, int dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates toward zero: 10 dip at density 2.75 is 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    /**
     * 运营商：1 中国移动, 2 中国联通, 3 中国电信, 0 未知
     */
    public static int getSimOperatorType(TelephonyManager telephonyManager) {
        // A null manager is treated like a SIM with no operator code.
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        if (StringUtil.isEmpty(operator)) {
            return 0;
        }
        // The operator string is the SIM's MCC+MNC, matched exactly; for example 46001 gives 2,
        // and any code not listed gives 0.
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * 联网方式：1 WiFi, 2 2G, 3 3G, 4 4G, 5 5G, 0 未知；移动网络按 SIM 所在网络的制式
     */
    public static int getNetworkType(Context context, TelephonyManager telephonyManager) {
        NetworkInfo info = connectedNetwork(context);
        if (info == null) {
            return 0;
        }
        // Wi-Fi is identified by type before subtypes are read; other non-cellular types such as
        // Ethernet report subtype 0 and end at 0 in the switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Cellular subtypes not listed, such as TD-SCDMA or IWLAN, fall through to 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA: case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * 设备 IMEI；未授予 READ_PHONE_STATE 或系统不提供时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceImei(Context context) {
        // The permission check runs first, so the denied case returns without touching
        // TelephonyManager.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // Even with the permission granted, newer platforms can refuse IMEI access with
            // SecurityException, which the catch turns into an empty string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getUniqueDeviceId(Context context) {
        // Returned unchanged from Settings.Secure, without the empty-string fallback the IMEI
        // lookup has.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress(Context context) {
        // Taking the service from the application context keeps it from referencing an Activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return "";
        }
        // Recent platforms may return a constant value here instead of the hardware address.
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getAppLabel(Context context) {
        // loadLabel falls back to the package name when the app has no label, and String.valueOf
        // turns the CharSequence into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Labels any installed package, not only this app, and URL-encodes the result; a label such as
     * My App becomes My+App.
     */
    public String getUrlEncodedAppLabel(String packageName, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return URLEncoder.encode(String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0))), "utf-8");
        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
            LogUtil.e("getUrlEncodedAppLabel e = " + e);
            // An unknown package gives an empty string, which callers cannot tell apart from an
            // empty label.
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        // Includes system apps; getNonSystemPackageNames applies the filter that this method
        // skips.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static List<String> getNonSystemPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // FLAG_SYSTEM stays set on preinstalled apps even after they are updated, so those are
            // excluded along with the rest of the system image.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    public static int getSharedInt(Context context, String name, String key, int defValue) {
        // name selects the preferences file and key the entry inside it; defValue comes back when
        // the entry is missing.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putSharedInt(Context context, String name, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        editor.commit();
    }

    /**
     * 替换点击宏：__DOWN_X__ __DOWN_Y__ __UP_X__ __UP_Y__ 为屏幕坐标，__REL_X__ __REL_Y__ 为广告内坐标，
     * __DOWN_TIME__ __UP_TIME__ 为按下、抬起的毫秒时间
     */
    public static String replaceEventPlaceholders(String url, ClickEvent event) {
        // A null url passes through as null; event and its three points must be non-null, or the
        // calls below throw NullPointerException.
        if (url == null) {
            return null;
        }
        // Each macro is replaced wherever it occurs: with a down point of (120, 340),
        // x=__DOWN_X__&y=__DOWN_Y__ becomes x=120&y=340.
        return url.replace("__DOWN_X__", String.valueOf(event.getStartPoint().x))
                .replace("__DOWN_Y__", String.valueOf(event.getStartPoint().y))
                .replace("__UP_X__", String.valueOf(event.getEndPoint().x))
                .replace("__UP_Y__", String.valueOf(event.getEndPoint().y))
                .replace("__REL_X__", String.valueOf(event.getActionPoint().x))
                .replace("__REL_Y__", String.valueOf(event.getActionPoint().y))
                .replace("__DOWN_TIME__", String.valueOf(event.getStartTime()))
                .replace("__UP_TIME__", String.valueOf(event.getEndTime()));
    }

    /**
     * 各监测地址替换点击宏后的列表，跳过空地址
     */
    public static List<String> buildEventUrls(String[] urls, ClickEvent event) {
        // Always returns a list, never null; a null array gives an empty one.
        List<String> result = new ArrayList<>();
        if (urls == null) {
            return result;
        }
        for (String url : urls) {
            // Null and empty entries are dropped, so the result can be shorter than urls: {"a",
            // "", null} yields one URL.
            if (!StringUtil.isEmpty(url)) {
                result.add(replaceEventPlaceholders(url, event));
            }
        }
        return result;
    }
}
