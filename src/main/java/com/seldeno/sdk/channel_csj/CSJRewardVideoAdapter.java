/*
 * Loads a rewarded video through the openadsdk library and plays it when the host calls showVideo
 * via the IVideoListener this adapter registers on the BaseAdView. handle clears the view, resets
 * videoCached, registers itself, and then, on the UI thread, initializes TTAdManagerHolder and
 * calls loadAd with the view's orientation. loadAd builds the request; on load it stores the ad
 * and wires interaction and download listeners, and onRewardVideoCached sets videoCached.
 * showVideo plays only when an ad is stored and cached, then drops the reference so each loaded ad
 * plays once. Events go to a RewardVideoListener resolved lazily by checkAdListener.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Activity;
import android.util.Log;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IRewardVidoListenerManager;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class CSJRewardVideoAdapter extends AdNetworkAdapter implements IVideoListener {
    private Activity activity;

    //穿山甲广告对象
    private TTAdNative mTTAdNative;
    /**
     * Set in onRewardVideoAdLoad and cleared by showVideo after playing.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Resolved by checkAdListener from the view's config manager when still null.
     */
    public RewardVideoListener rewardListener;

    /**
     * Set by onRewardVideoCached and reset in handle; showVideo requires it along with a stored
     * ad.
     */
    private boolean videoCached = false;

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) { }

    @Override
    public int networkType() {
        return 141005;
    }

    @Override
    public void load(AdLoadRequest loadRequest) {
        try {
            // Same presence probe as the other adapters: if the class is missing, the load is
            // logged and skipped.
            Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            super.load(loadRequest);

        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJRewardVideoAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ CSJRewardVideoAdapter");

        final BaseAdView adView = adsLayoutReference.get();
        if (adView == null) return;

        if (adView != null) {
            adView.removeAllViews();
        }
        // Reset so that showVideo waits for this load's cache callback rather than trusting a
        // previous one.
        videoCached = false;
        // Registers this adapter so the host's showVideo calls reach it.
        adView.setVideoListener(this);
        activity = adView.activityReference.get();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdManagerHolder.init(activity, ration.getKey1());
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                // 2: 横屏, 1: 竖屏
                if (adView.orientation == 2) {
                    loadAd(ration.getKey2(), 2);
                } else if (adView.orientation == 1) {
                    loadAd(ration.getKey2(), 1);
                }
            }
        });
    }

    private void loadAd(String codeId, int orientation) {
        LogUtil.d("orientation  " + orientation);
        // If the view is gone, no request is sent.
        BaseAdView adView = adsLayoutReference.get();
        if (null == adView) return;

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向
                .build();

        //加载广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The failure text combines the code and the message, for example "code = 40001
                // message= x"; rotation happens even with no listener.
                if (checkAdListener(adView)) {
                    rewardListener.onVideoLoadFail("code = " + code + " message= " + message);
                }
                if(adView != null)
                    adView.rotateThreadedPri(0);
            }

            @Override
            public void onRewardVideoCached() {
                // Reads the view again; if it has been cleared, videoCached stays false and
                // showVideo will not play.
                BaseAdView adView = adsLayoutReference.get();
                if (null == adView) return;

                videoCached = true;
                if (checkAdListener(adView)) {
                    rewardListener.onVideoCached();
                }
            }

            //视频广告加载成功的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Storing the ad alone does not allow playback; showVideo also waits for the
                // cached callback.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        //激励视频广告页展示
                        if (checkAdListener(adView)) {
                            rewardListener.onAdShow();
                            // The show push is inside the listener check, so nothing is pushed
                            // when no listener resolves.
                            pushOnShow(adView,ration);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //广告展示期间，用户点击视频播放过程中的下载条
                        if (checkAdListener(adView))
                            rewardListener.onVideoAdClicked();
                        // Unlike the show push, the click push runs whether or not a listener was
                        // found.
                        pushOnclick(adView,ration);
                    }

                    @Override
                    public void onAdClose() {
                        //用户关闭广告
                        if (checkAdListener(adView)) {
                            rewardListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放结束时回调
                        if (checkAdListener(adView))
                            rewardListener.onVideoComplete("视频播放完成回调");
                    }

                    @Override
                    public void onVideoError() {
                        if (checkAdListener(adView))
                            rewardListener.onShowFail("视频展示失败");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        //rewardVerify 是否有效
                        //rewardAmount 奖励数量
                        //rewardName 奖励名称
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });

                //视频下载回调
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtil.d("onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }
        });

    }

    /**
     * adView must be non-null: callers pass the view checked in loadAd or read again in
     * onRewardVideoCached. A found listener is cached; null returns false and the lookup is
     * retried next time.
     */
    public boolean checkAdListener(BaseAdView adView) {
        if (rewardListener == null) {
            rewardListener = ((IRewardVidoListenerManager) adView.adsConfigManager).getVideoListener();
            if (rewardListener == null) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void showVideo() {
        //展示广告
        if (mttRewardVideoAd != null && videoCached) {
            // Plays on the activity captured in handle; clearing the field afterwards makes later
            // calls log instead of replaying until a new load stores an ad.
            mttRewardVideoAd.showRewardVideoAd(activity);
            mttRewardVideoAd = null;
        } else {
            LogUtil.d("请加载视频！！！");
        }
    }
}
