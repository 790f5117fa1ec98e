/*
 * Process-wide entry point for the SDK, created once from an application context. init() does
 * one-time setup through AppInitializer: it reads the user agent, creates ReqManager and its
 * executor, then sets up the WebView user agent, and the initialized flag stops this from
 * repeating. Each get...View method builds a new ad view per call and can attach a listener.
 * InitInApplication registers the lifecycle callbacks that feed AppInitializer's activity count
 * and callback. The setup methods return the singleton so calls can be chained.
 */
package com.seldeno.sdk.comm.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.seldeno.sdk.ads.banner.BannerView;
import com.seldeno.sdk.ads.interstitial.InterstitialView;
import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.ads.splash.SplashView;
import com.seldeno.sdk.comm.constants.RunMode;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;

public class ADManager {

    private Context mApp;

    @SuppressLint("StaticFieldLeak")
    private static ADManager instance = null;

    private ADManager(Context context) {
        // The application context is stored instead of the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        mApp = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used; contexts passed to later calls are ignored.
     */
    public static ADManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ADManager.class) {
                if (instance == null) {
                    instance = new ADManager(context);
                }
            }
        }
        return instance;
    }

    public ADManager setDebug(RunMode mode) {
        // The run mode is stored in PluginManager's static state, not in this object.
        PluginManager.setRunMode(mode);
        return instance;
    }

    public ADManager init(Activity activity) {
        AppInitializer initializer = AppInitializer.getInstance(activity);
        // ReqManager must be created before setupUserAgent, which passes the user agent to
        // ReqManager.getExecutor(); that executor stays null until a ReqManager exists.
        if (!initializer.initialized) {
            initializer.userAgent = DeviceInfoUtil.getUserAgent(initializer.context);
            ReqManager.getInstance(initializer.context);
            initializer.setupUserAgent();
            initializer.initialized = true;
        }

        return instance;
    }

    public BannerView getBannerView(Activity activity, String key) {
        return new BannerView(activity, key);
    }

    public BannerView getBannerView(Activity activity, String key, IAdListener listener) {
        BannerView bannerView = new BannerView(activity, key);
        bannerView.setAggListener(listener);
        return bannerView;
    }

    public SplashView getSplashAdView(Activity activity, String key, ISplashAdListener listener) {
        SplashView splashView = new SplashView(activity, key);
        splashView.setSplashAdListener(listener);
        return splashView;
    }

    public InterstitialView getInterstitialView(Activity activity, String key) {
        return new InterstitialView(activity, key);
    }

    public InterstitialView getInterstitialView(Activity activity, String key, IAdListener listener) {
        InterstitialView interstitialView = new InterstitialView(activity, key);
        interstitialView.setAggAdListener(listener);
        return interstitialView;
    }

    public NativeADView getNativeView(Activity activity, String key) {
        return new NativeADView(activity, key);
    }

    public NativeADView getNativeView(Activity activity, String key, IAdListener listener) {
        NativeADView nativeADView = new NativeADView(activity, key);
        nativeADView.setAggAdListener(listener);
        return nativeADView;
    }

    public void InitInApplication(Application application) {
        AppInitializer initializer = AppInitializer.getInstance(application);
        // The callbacks count started activities and forward resume, pause and destroy to
        // AppInitializer's callback for every activity in the application.
        application.registerActivityLifecycleCallbacks(new AppLifecycleCallbacks(initializer));
    }

    public ReWardVideoHandler getReWardVideoHandler() {
        return ReWardVideoHandler.getInstance();
    }

    public ReWardVideoHandler getReWardVideoHandler(RewardVideoListener rewardVideoListener) {
        return ReWardVideoHandler.getInstance();
    }

}
