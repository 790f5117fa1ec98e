/*
 * Loads and shows an interstitial through the openadsdk library for one ration from the
 * aggregation layer. It follows the same steps as CSJBannerAdapter but builds a different request
 * and displays the ad differently. On the activity's UI thread, handle sets up the library with
 * key1 and requests one interaction express ad. When the ad loads, handle binds callbacks and
 * renders it. Render success shows the ad as a popup over the activity instead of adding it to the
 * layout. Dismissal reports onADDismissed and marks the view closed. A load or render failure
 * reports onNoAD and rotates at once.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Activity;
import android.view.View;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 插屏广告
 */
public class CSJInterstitialAdapter extends AdNetworkAdapter {
    /**
     * The last loaded ad; onRenderSuccess shows it and clean destroys it.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Set in handle and passed to showInteractionExpressAd when rendering succeeds.
     */
    private Activity activity;
    private TTAdNative mTTAdNative;
    private IAdListener iAdListener;
    private boolean mHasShowDownloadActive = false;

    @Override
    public void load(AdLoadRequest adLoadRequest) {
        try {
            // Skips super.load, logging instead, when the library class cannot be found.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(adLoadRequest);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJInterstitial load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ Interstitial");
        final BaseAdView adsLayout = adsLayoutReference.get();
        // If the view or activity lookup yields null, no request is made and no listener is
        // notified.
        if (adsLayout == null) {
            return;
        }
        activity = adsLayout.activityReference.get();
        if (null == activity) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdManagerHolder.init(activity, ration.getKey1());
                //创建TTAdNative对象,用于调用广告请求接口
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                // The slot built next requests a single ad with an express width equal to the
                // ration width and a height of 0; a 600-wide ration gives 600 by 0.
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                //创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setAdCount(1) //请求广告数量为1
                        .setExpressViewAcceptedSize(ration.getWidth(), 0) //期望模板广告view的size
                        .build();
                //请求广告,调用插屏广告异步请求接口
                mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d(" CSJ Interstitial Failed to load ad. code = " + code + " message =" + message);
                        // A failure rotates to the next network whether or not a listener exists.
                        if (checkAggAdListener()) {
                            iAdListener.onNoAD(new AdMessage(10000, "onAdLoadFailed"));
                        }
                        if (adsLayout != null) {
                            adsLayout.rotateThreadedPri(0);
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        LogUtil.d("CSJ Interstitial onNativeExpressAdLoad");
                        // A null or empty result returns without rotating or notifying the
                        // listener.
                        if (ads == null || ads.size() == 0) {
                            return;
                        }
                        // Only the first ad is used, and its callbacks are bound before render()
                        // so render results are caught.
                        mTTAd = ads.get(0);
                        bindAdListener(mTTAd);
                        mTTAd.render();
                        if (adsLayout != null) {
                            pushOnFill(adsLayout, ration);
                        }
                    }
                });
            }
        });

    }

    private void bindAdListener(TTNativeExpressAd ad) {
        final BaseAdView adsLayout = adsLayoutReference.get();
        // adsLayout is read once here for the dismiss, click, show and render-fail callbacks; if
        // it was null at bind time, their layout steps are skipped.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {

            @Override
            public void onAdDismiss() {
                LogUtil.d("CSJ Interstitial onADClosed");
                if (checkAggAdListener()) {
                    iAdListener.onADDismissed();
                }
                if (adsLayout != null) {
                    // The view is marked closed even when no app listener exists.
                    adsLayout.setClosed(true);
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.d("CSJ Interstitial onClick");
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                    if (adsLayout != null) {
                        pushOnclick(adsLayout, ration);
                    }
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.d("CSJ Interstitial onShow");
                if (checkAggAdListener()) {
                    iAdListener.onADPresent();
                    if (adsLayout != null) {
                        pushOnShow(adsLayout, ration);
                    }
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.d("CSJ Interstitial NoAd code= " + code + " msg=" + msg);
                if (checkAggAdListener()) {
                    iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                }
                if (adsLayout != null) {
                    adsLayout.rotateThreadedPri(0);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.d("CSJ Interstitial onRenderSuccess");
                if (checkAggAdListener()) {
                    iAdListener.onADReceive();
                }
                // Showing waits for render success and uses the stored mTTAd with the activity
                // saved in handle as host.
                mTTAd.showInteractionExpressAd(activity);
            }
        });

        // Only ads of interaction type 4 get the download listener; any other type returns here.
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {
                LogUtil.e("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag is not reset anywhere in this class, so this message is logged once per
                // adapter instance.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    LogUtil.e("下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.e("下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.e("下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtil.e("安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtil.e("点击安装");
            }
        });

    }

    @Override
    public void clean() {
        // The base clean runs before the loaded ad is released; if no ad ever loaded, nothing is
        // destroyed.
        super.clean();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    /**
     * 获取聚合广告监听
     *
     * @return 存在监听时返回 true
     */
    private boolean checkAggAdListener() {
        // The listener comes from the view's adsConfigManager, which must implement
        // IAdListenerManager or the cast throws. A found listener is cached, but a null result is
        // not, so the lookup repeats.
        if (iAdListener == null) {
            BaseAdView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            }
            iAdListener = ((IAdListenerManager) adsLayout.adsConfigManager).getAdListener();
            return iAdListener != null;
        }
        return true;
    }


    /**
     * Does nothing; setup happens in handle.
     */
    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {

    }

    @Override
    public int networkType() {
        return 141004;
    }

}
