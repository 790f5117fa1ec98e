/*
 * Loads a full-screen splash ad through the openadsdk splash API and passes its callbacks to the
 * host's splash listener and to the fill, show and click reporting of AdNetworkAdapter. load hands
 * the request to the base class only when the SDK's TTAdNative class can be found. handle then
 * works on the UI thread: it initialises the SDK with the ration's first key, requests an ad with
 * its second key, and waits up to AD_TIME_OUT ms. A loaded splash view is wrapped in an inflated
 * layout that replaces the BaseAdView's children; on error or timeout the host is told there is no
 * ad and the BaseAdView rotates to its next choice.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.ISplashManager;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class CSJSplashAdapter extends AdNetworkAdapter {
    /**
     * Cached host listener that stays null until checkSplashAdListener resolves it from the
     * BaseAdView's config manager; once found it is reused for every later callback.
     */
    private ISplashAdListener iSplashAdListener = null;
    /**
     * Set in handle from the BaseAdView's weak activity reference; the load callback uses it to
     * inflate the wrapper layout.
     */
    private Activity activity;

    /**
     * Inner container of layout_csj_fullscreen that holds the SDK's splash view; it is reassigned
     * on each successful load.
     */
    private LinearLayout splashView;

    /**
     * Timeout in milliseconds, passed as the last argument of loadSplashAd; when it runs out the
     * SDK reports through onTimeout.
     */
    private static final int AD_TIME_OUT = 3500;

    /**
     * Created on the UI thread in handle from the shared TTAdManagerHolder instance.
     */
    private TTAdNative mTTAdNative;

    /**
     * Class.forName probes for the SDK first; if the class is absent, the ClassNotFoundException
     * is only logged and the request never reaches super.load.
     */
    @Override
    public void load(AdLoadRequest request) {
        try{
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(request);
        }catch(ClassNotFoundException  e){
            LogUtil.e("CSJSplashAdapter load failed e = "  + e.toString());
        }
    }

    /**
     * Only logs; all setup for this network happens in handle.
     */
    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {
        LogUtil.d( "initAdapter");
    }

    /**
     * Returns quietly, with no callback and no rotation, if either the BaseAdView or its Activity
     * has already been collected. Otherwise all SDK work runs inside runOnUiThread, because the
     * splash view is attached to the view hierarchy from there.
     */
    @Override
    public void handle() {
        LogUtil.d("Into CSJ splash");
        final BaseAdView baseAdView = adsLayoutReference.get();
        if (baseAdView == null) {
            return;
        }
        activity = baseAdView.activityReference.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SDK初始化 appid
                TTAdManagerHolder.init(activity, ration.getKey1());

                // 创建TTAdNative对象
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                // 申请部分权限
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                //创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(DeviceInfoUtil.getScreenWidth(activity), DeviceInfoUtil.getScreenHeight(activity))
                        .build();

                // The three callbacks of this listener carry the outcome of the request: a
                // failure, a timeout or a loaded ad.
                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @MainThread
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d( "CSJ splash Failed to load ad. code= " + code + " msg= " + message);

                        // A no-fill is reported when a splash listener can be resolved;
                        // rotateThreadedPri(0) moves on either way.
                        if(checkSplashAdListener()){
                            iSplashAdListener.onNoAD(new AdMessage(10000, "onAdLoadFailed"));
                        }
                        if(baseAdView != null)  baseAdView.rotateThreadedPri(0);
                    }

                    @Override
                    @MainThread
                    public void onTimeout() {
                        // Unlike onError, a timeout also marks the BaseAdView closed before it
                        // reports no-fill and rotates.
                        LogUtil.d( "CSJ onTimeout");
                        if(baseAdView != null)  baseAdView.setClosed(true);
                        if(checkSplashAdListener()){
                            iSplashAdListener.onNoAD(new AdMessage(10000, "onAdLoadFailed"));
                        }
                        if(baseAdView != null)  baseAdView.rotateThreadedPri(0);
                    }

                    @MainThread
                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        // A null ad is dropped here without reporting no-fill and without
                        // rotating.
                        if (ad == null) {
                            return;
                        }
                        if(baseAdView != null){
                            View view = ad.getSplashView();
                            // The wrapper is inflated without a parent. Its fullscreen_view
                            // container is then cleared and given the SDK's splash view, so
                            // repeated loads don't stack views inside it.
                            View fullScreenView = LayoutInflater.from(activity).inflate(R.layout.layout_csj_fullscreen, null, false);
                            splashView = (LinearLayout) fullScreenView.findViewById(R.id.fullscreen_view);
                            splashView.setVisibility(View.VISIBLE);
                            splashView.removeAllViews();
                            splashView.addView(view);

                            // The BaseAdView's old children are removed so that only the wrapper
                            // shows, and the fill is reported only after the view is attached.
                            baseAdView.removeAllViews();
                            baseAdView.addView(fullScreenView);
                            pushOnFill(baseAdView,ration);

                            //设置SplashView的交互监听器
                            ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                // Click and show reach the host only when a listener can be
                                // resolved; without one, pushOnclick and pushOnShow are skipped as
                                // well.
                                @Override
                                public void onAdClicked(View view, int type) {
                                    if(checkSplashAdListener()){
                                        iSplashAdListener.onADClicked();
                                        pushOnclick(baseAdView,ration);
                                    }
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    if(checkSplashAdListener()){
                                        iSplashAdListener.onADPresent();
                                        pushOnShow(baseAdView,ration);
                                    }
                                }

                                // A skip and a natural time-over both end the splash through
                                // onADDismissed, and neither is reported to the network.
                                @Override
                                public void onAdSkip() {
                                    if(checkSplashAdListener()){
                                        iSplashAdListener.onADDismissed();
                                    }
                                }

                                @Override
                                public void onAdTimeOver() {
                                    if(checkSplashAdListener()){
                                        iSplashAdListener.onADDismissed();
                                    }
                                }
                            });
                            // 4: download-type ad
                            if(ad.getInteractionType() == 4){
                                // hasShow is set on the first onDownloadActive and then stays
                                // true; the other download callbacks have empty bodies.
                                ad.setDownloadListener(new TTAppDownloadListener() {
                                    boolean hasShow = false;
                                    @Override
                                    public void onIdle() {

                                    }

                                    @Override
                                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                        if(!hasShow){
                                            hasShow = true;
                                        }
                                    }

                                    @Override
                                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                    }

                                    @Override
                                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                    }

                                    @Override
                                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                    }

                                    @Override
                                    public void onInstalled(String fileName, String appName) {

                                    }
                                });
                            }
                        }
                    }
                },AD_TIME_OUT);
            }
        });
    }


    @Override
    public int networkType() {
        // Fixed network-type code through which the base class identifies this adapter.
        return 141002;
    }

    /**
     * Returns true when a listener is cached or can be fetched now. It returns false when the
     * BaseAdView is gone or its manager returns null, and the next call then tries again. The
     * config manager must implement ISplashManager, or the cast throws ClassCastException.
     */
    private boolean checkSplashAdListener(){
        if (iSplashAdListener == null) {
            BaseAdView view = adsLayoutReference.get();
            if(view == null) return false;
            iSplashAdListener = ((ISplashManager) view.adsConfigManager).getSplashAdListener();

            if (iSplashAdListener == null) {
                return false;
            }
            return true;
        }
        return true;
    }
}
