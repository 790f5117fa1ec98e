/*
 * Interstitial ad view: builds its manager from InterstitialAdManager for the activity and key;
 * getType returns 4, the same code as ADRequestType.INTERSTITIAL.
 */
package com.seldeno.sdk.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.seldeno.sdk.comm.managers.InterstitialAdManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.SoftReference;

/**
 * 插屏广告；监听交给 InterstitialAdManager，适配器从那里取用
 */
public class InterstitialView extends BaseAdView {

    public InterstitialView(Activity activity, String key) {
        super(activity, key);
        initManager(InterstitialAdManager.getInstance(new SoftReference<Context>(activity), key));
    }

    /**
     * The listener goes only to the manager, not to the base view; the cast throws
     * ClassCastException if adsConfigManager is not an IAdListenerManager.
     */
    public void setAggAdListener(IAdListener listener) {
        ((IAdListenerManager) adsConfigManager).setAdListener(listener);
    }

    @Override
    public int getType() {
        return 4;
    }
}
