/*
 * Loads one template-rendered native ad through the openadsdk library and places its rendered view
 * in the hosting BaseAdView. load checks that the library class exists before delegating to the
 * superclass. handle switches to the UI thread, initializes the shared TTAdManagerHolder and
 * requests a single ad; when it arrives, it binds listeners, starts rendering and pushes a fill
 * event. A render success swaps the view in, while a load or render error reports onNoAD and calls
 * rotateThreadedPri(0). The callbacks share a lazily fetched iAdListener and the isShow/isClick
 * flags, so each of pushOnShow and pushOnclick runs at most once per adapter instance.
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

public class CSJNativeADAdapter extends AdNetworkAdapter {
    /**
     * Fetched lazily by checkAggAdListener from the view's config manager and kept once it is
     * non-null.
     */
    private IAdListener iAdListener;
    private TTAdNative mTTAdNative;
    /**
     * The single ad taken from the load result; clean destroys it.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Makes the "downloading" log line print only on the first progress callback.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Set in handle from the view's weak reference; bindDislike passes it to the dislike popup, so
     * it is only valid after handle has run.
     */
    private Activity activity;
    /**
     * Guards pushOnShow so repeated show callbacks push once; it is set only when the view still
     * exists.
     */
    private boolean isShow=false;
    /**
     * Guards pushOnclick so repeated clicks push once, while onADClicked is still forwarded every
     * time.
     */
    private boolean isClick=false;

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {

    }

    @Override
    public int networkType() {
        return 141003;
    }

    @Override
    public void load(AdLoadRequest loadRequest) {
        try {
            // Probes for the library class; if it is missing, the exception is logged and
            // super.load is skipped, so the adapter does nothing instead of failing later on the
            // library types.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
                super.load(loadRequest);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJNativeAD load failed e = " + e.toString());
        }

    }


    @Override
    public void handle() {
        LogUtil.d("Into CSJ NativeAD");

        // Either weak reference may have been cleared; returning here notifies no listener and
        // does not rotate.
        BaseAdView adView = adsLayoutReference.get();
        if (adView == null) return;

        activity = adView.activityReference.get();
        if(activity == null)return;


        // Library init, ad creation and the load request all run on the UI thread; the callbacks
        // below use the adView read at the start of handle.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs on every handle with the ration's first key, and must happen before get()
                // is used to create the native loader.
                TTAdManagerHolder.init(activity, ration.getKey1());
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                // Asks for exactly one ad; the width comes from the ration and the height is
                // passed as 0.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setAdCount(1) //请求广告数量
                        .setExpressViewAcceptedSize(ration.getWidth(), 0) //期望模板广告view的size
                        .build();

                mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d("CSJ NativeAD Failed to load ad. code= " + code + " msg= " + message);
                        // The listener is told only if it can be resolved, but
                        // rotateThreadedPri(0) runs either way so the host view moves on.
                        if(checkAggAdListener()){
                            iAdListener.onNoAD(new AdMessage(10000,"onAdLoadFailed"));
                        }
                        if(adView != null)
                            adView.rotateThreadedPri(0);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        LogUtil.d("CSJ NativeAD onNativeExpressAdLoad");
                        // A null or empty result returns here without onNoAD or rotation.
                        if (ads == null || ads.size() == 0) {
                            return;
                        }
                        mTTAd = ads.get(0);
                        // Listeners are bound before render() so that the render success or
                        // failure callback is received.
                        bindAdListener(mTTAd);
                        mTTAd.render();

                        // Fill is pushed as soon as the ad object exists, before rendering
                        // finishes, so a fill is counted even if the render later fails and
                        // rotates.
                        if(adView != null)
                            pushOnFill(adView,ration);

                    }
                });
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        // Read once at bind time and used by the click, show and render-fail callbacks;
        // onRenderSuccess reads the reference again.
        BaseAdView adView = adsLayoutReference.get();

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.d("CSJ NativeAD onAdClicked ");
                // Both the forward and the one-time click push depend on the listener resolving;
                // with no listener the click is not pushed.
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                    if(!isClick){
                        if(adView != null){
                            pushOnclick(adView,ration);
                        }
                        isClick = true;
                    }
                }

            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.d("CSJ NativeAD onAdShow ");
                if (checkAggAdListener()) {
                    iAdListener.onADPresent();
                    if(!isShow){

                        if(adView != null){
                            pushOnShow(adView,ration);
                            isShow = true;
                        }
                    }
                }

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.d("CSJ NativeAD onRenderFail code= " + code + " msg= " + msg);
                // Mirrors the load-error path: optional onNoAD, then rotation to the next source.
                if(checkAggAdListener()) {
                    iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                }
                if(adView != null)
                    adView.rotateThreadedPri(0);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.d("CSJ NativeAD onADReceive ");
                if (checkAggAdListener()) {
                    iAdListener.onADReceive();
                }

                BaseAdView adView = adsLayoutReference.get();
                if (null == adView) return;

                // Clearing first leaves the rendered express view as the container's only child.
                adView.removeAllViews();
                adView.addView(view);
            }
        });

        // Passing false selects the template's built-in dislike popup.
        bindDislike(ad, false);
        // 4: 下载类广告
        if (ad.getInteractionType() != 4) {
            return;
        }
        // 下载状态回调
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.e("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // onDownloadActive repeats as progress changes; the flag limits the log to the
                // first call.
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

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom branch needs filter words; with null or none it returns without attaching a
        // dialog.
        if(customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if(words == null || words.isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(activity,words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    LogUtil.d("点击 " + filterWord.getName());

                    BaseAdView adView = adsLayoutReference.get();
                    if (null == adView) return;

                    // Marking the view closed before clearing it, then reporting onADClose, is the
                    // same sequence used by the default popup below.
                    adView.setClosed(true);
                    adView.removeAllViews();

                    if (checkAggAdListener()) {
                        iAdListener.onADClose();
                    }
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                LogUtil.e("点击 点击 " + value);

                BaseAdView adView = adsLayoutReference.get();
                if (null == adView) return;

                adView.setClosed(true);
                adView.removeAllViews();
                if (checkAggAdListener()) {
                    iAdListener.onADClose();
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("点击取消");
            }
        });
    }


    @Override
    public void clean() {
        super.clean();

        // super.clean runs first; the ad is destroyed only if a load ever succeeded.
        if(mTTAd != null) {
            mTTAd.destroy();
        }
    }



    /**
     * Returns true once a listener is cached; otherwise it casts the view's config manager to
     * IAdListenerManager and caches what it returns. A cleared view or a null listener yields
     * false, and the lookup is retried on the next call.
     */
    private boolean checkAggAdListener() {
        if (iAdListener == null) {
            BaseAdView adView = adsLayoutReference.get();
            if (null == adView) return false;

            iAdListener = ((IAdListenerManager) adView.adsConfigManager).getAdListener();
            if (iAdListener == null) {
                return false;
            }
        }
        return true;
    }

}
