/*
 * Banner ad view: builds its manager from DefaultAdManager for the activity and key; getType
 * returns 1, the same code as ADRequestType.BANNER.
 */
package com.seldeno.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;

import com.seldeno.sdk.comm.managers.DefaultAdManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.SoftReference;

/**
 * 横幅广告；监听交给 DefaultAdManager，适配器从那里取用
 */
public class BannerView extends BaseAdView {

    public BannerView(Activity activity, String key) {
        super(activity, key);
        initManager(DefaultAdManager.getInstance(new SoftReference<Context>(activity), key));
    }

    @Override
    public void setAggListener(IAdListener listener) {
        // Unlike the other views, the listener goes to the base view first and then to the
        // manager; the manager must be an IAdListenerManager or the cast throws
        // ClassCastException.
        super.setAggListener(listener);
        ((IAdListenerManager) adsConfigManager).setAdListener(listener);
    }

    @Override
    public int getType() {
        return 1;
    }
}
