/*
 * Static helper: init guards one-time setup of TTAdSdk, and get returns its ad manager without
 * checking that init ran.
 */
package com.seldeno.sdk.channel_csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲 SDK 的初始化与管理对象：init 以 app id 初始化 SDK 一次，之后的调用不再重复初始化
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static synchronized void init(Context context, String appId) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
            // The flag is set only after TTAdSdk.init returns, so if init throws, a later call
            // tries again; appIds passed after a successful init are ignored.
            sInit = true;
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
