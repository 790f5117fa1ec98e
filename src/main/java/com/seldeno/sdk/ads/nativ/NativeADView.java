/*
 * Native ad view: builds its manager from NativeAdManager for the activity and key; getType
 * returns 3, the same code as ADRequestType.NATIVE.
 */
package com.seldeno.sdk.ads.nativ;

import android.app.Activity;
import android.content.Context;

import com.seldeno.sdk.comm.managers.NativeAdManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.SoftReference;

/**
 * 原生广告；监听交给 NativeAdManager，适配器从那里取用
 */
public class NativeADView extends BaseAdView {

    public NativeADView(Activity activity, String key) {
        super(activity, key);
        initManager(NativeAdManager.getInstance(new SoftReference<Context>(activity), key));
    }

    /**
     * The listener goes only to the manager; the cast throws ClassCastException if
     * adsConfigManager is not an IAdListenerManager.
     */
    public void setAggAdListener(IAdListener listener) {
        ((IAdListenerManager) adsConfigManager).setAdListener(listener);
    }

    @Override
    public int getType() {
        return 3;
    }
}
