/*
 * Loads and shows a banner through the openadsdk library for one ration supplied by the
 * aggregation layer. On the activity's UI thread, handle sets up the library with key1 and
 * requests an express banner, using key2 as the code id. When the ad loads, handle binds
 * interaction callbacks and renders it. Render success puts the ad view inside the BaseAdView. A
 * load or render failure reports onNoAD and asks the view to rotate to the next network at once.
 * Picking a dislike reason closes the banner, and clean destroys the ad.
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
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 横幅广告
 */
public class CSJBannerAdapter extends AdNetworkAdapter {

    /**
     * The ad from the last successful load, kept so clean can destroy it.
     */
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    /**
     * Set in handle and reused by bindDislike for the dislike callback and dialog.
     */
    private Activity activity;
    /**
     * Stays null until checkAggAdListener finds a listener, then holds it for later callbacks.
     */
    private IAdListener iAdListener = null;
    /**
     * Shared by all download callbacks of this adapter, so the active-download message is logged
     * once rather than on every progress update.
     */
    private boolean mHasShowDownloadActive = false;

    @Override
    public void load(AdLoadRequest adLoadRequest) {
        try {
            // Probing for TTAdNative by name skips super.load and only logs when the library class
            // is absent.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(adLoadRequest);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJBanner load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ banner.");
        final BaseAdView adsLayout = adsLayoutReference.get();
        // If either lookup yields null, no request is made and nothing is reported to the
        // listener.
        if (adsLayout == null) {
            return;
        }
        activity = adsLayout.activityReference.get();
        if (null == activity) {
            return;
        }

        // Library setup and the request both run inside this Runnable on the UI thread, so handle
        // returns before the ad is requested.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdManagerHolder.init(activity, ration.getKey1());
                //创建TTAdNative对象，用于调用广告请求接口
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                //创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(ration.getWidth() / 2, ration.getHeight() / 2)
                        .setImageAcceptedSize(ration.getWidth(), ration.getHeight())
                        .build();
                // The slot asks for an express view half the ration's width and height, while the
                // image size uses them in full. Integer division rounds down, so a 640 by 101
                // ration gives an express size of 320 by 50 and an image size of 640 by 101.
                mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d("CSJ banner onError  code= " + code + " message= " + message);
                        // A failure rotates to the next network whether or not a listener exists.
                        if (checkAggAdListener()) {
                            iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                        }
                        if (adsLayout != null) {
                            adsLayout.rotateThreadedPri(0);
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty result returns without rotating or notifying the
                        // listener.
                        if (ads == null || ads.size() == 0) {
                            return;
                        }
                        // Only the first ad is used. render() comes after bindAdListener so that
                        // render success and failure reach the callbacks set there.
                        mTTAd = ads.get(0);
                        bindAdListener(mTTAd);
                        mTTAd.render();

                        if (adsLayout != null) {
                            // Fill is reported as soon as the ad loads, before rendering finishes,
                            // so a later render failure still follows a recorded fill.
                            pushOnFill(adsLayout, ration);
                        }
                    }
                });

            }
        });
    }

    /**
     * adsLayout is read once here and captured by the click, show and render-fail callbacks, while
     * onRenderSuccess reads the reference again when it fires.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        final BaseAdView adsLayout = adsLayoutReference.get();
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Clicks, and shows below, are pushed for reporting only when an app listener
                // exists.
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                    if (adsLayout != null) {
                        pushOnclick(adsLayout, ration);
                    }
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.d("CSJ banner onAdShow ");
                if (checkAggAdListener()) {
                    iAdListener.onADPresent();
                    if (adsLayout != null) {
                        pushOnShow(adsLayout, ration);
                    }
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.d("CSJ banner onRenderFail code=  " + code + " msg= " + msg);
                if (checkAggAdListener()) {
                    iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                }
                if (adsLayout != null) {
                    adsLayout.rotateThreadedPri(0);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.d("CSJ banner onADReceive ");
                if (checkAggAdListener()) {
                    //表示广告资源加载成功
                    iAdListener.onADReceive();
                }
                final BaseAdView adsLayout = adsLayoutReference.get();
                if (adsLayout == null) {
                    return;
                }
                //渲染成功将广告添加到自定义的布局中
                adsLayout.removeAllViews();
                adsLayout.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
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

    /**
     * 获取聚合广告监听
     *
     * @return 存在监听时返回 true
     */
    private boolean checkAggAdListener() {
        // The listener comes from the view's adsConfigManager, which must implement
        // IAdListenerManager or the cast throws. A found listener is cached, but a null result is
        // not, so the lookup repeats on later calls.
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
     * With customStyle true, this builds a DislikeDialog from the ad's filter words and returns if
     * there are none; otherwise it registers a callback with the activity. In both paths a chosen
     * reason marks the view closed, empties it and sends onADClose when a listener exists.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(activity, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //点击选项后的处理
                    LogUtil.e("点击 " + filterWord.getName());
                    final BaseAdView adsLayout = adsLayoutReference.get();
                    if (adsLayout == null) {
                        return;
                    }
                    adsLayout.setClosed(true);
                    adsLayout.removeAllViews();
                    if (checkAggAdListener()) {
                        iAdListener.onADClose();
                    }
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }



        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                LogUtil.e("点击 点击 " + value);
                final BaseAdView adsLayout = adsLayoutReference.get();
                if (adsLayout == null) {
                    return;
                }
                adsLayout.setClosed(true);
                adsLayout.removeAllViews();
                if (checkAggAdListener()) {
                    iAdListener.onADClose();
                }

            }

            @Override
            public void onCancel() {
                // Cancelling only logs; the banner stays in place.
                LogUtil.e("点击取消");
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

    @Override
    public int networkType() {
        return 141001;
    }

    /**
     * Does nothing; this adapter does its setup in handle.
     */
    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {

    }


}
