/*
 * Splash ad view: builds its manager from SplashAdManager for the activity and key; getType
 * returns 2, the same code as ADRequestType.SPLASH.
 */
package com.seldeno.sdk.ads.splash;

import android.app.Activity;
import android.content.Context;

import com.seldeno.sdk.comm.managers.SplashAdManager;
import com.seldeno.sdk.comm.pi.ISplashManager;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.SoftReference;

/**
 * 开屏广告；监听交给 SplashAdManager，适配器从那里取用
 */
public class SplashView extends BaseAdView {

    public SplashView(Activity activity, String key) {
        super(activity, key);
        initManager(SplashAdManager.getInstance(new SoftReference<Context>(activity), key));
    }

    /**
     * Splash callbacks differ from IAdListener, so the manager is cast to ISplashManager instead;
     * any other type throws ClassCastException.
     */
    public void setSplashAdListener(ISplashAdListener listener) {
        ((ISplashManager) adsConfigManager).setSplashAdListener(listener);
    }

    @Override
    public int getType() {
        return 2;
    }
}
