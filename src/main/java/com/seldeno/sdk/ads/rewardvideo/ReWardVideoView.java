/*
 * A reward video ad view built on BaseAdView. Each constructor binds the RewardVideoManager looked
 * up for the ad unit id and wraps the context in a SoftReference. rotateAd asks that manager for
 * the next ration, and handleAd passes it to AdNetworkAdapter. If there is no ration, no network
 * or the adapter throws, handleAd falls back to rotation retries. show asks videoListener to play
 * the video once a listener exists.
 */
package com.seldeno.sdk.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.managers.RewardVideoManager;
import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.SoftReference;

public class ReWardVideoView extends BaseAdView {

    public ReWardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No ad unit id is given here, so the inherited key field is used as the lookup id.
        initManager(RewardVideoManager.getInstance(new SoftReference<Context>(context), key));
    }

    public ReWardVideoView(Activity context, String adsenseId) {
        super(context, adsenseId);
        //先初始化manager
        initManager(RewardVideoManager.getInstance(new SoftReference<Context>(context), adsenseId));
    }

    public ReWardVideoView(Activity context, int adBusinessType, String adsenseId) {
        super(context, adBusinessType, adsenseId);
        initManager(RewardVideoManager.getInstance(new SoftReference<Context>(context), adsenseId));
    }

    @Override
    public void rotateAd() {
        //get the nextRation
        nextRation = adsConfigManager.nextRation();
        LogUtil.d("current ration is: " + nextRation);
        handleAd();
    }

    /**
     * The checks run in order: a missing ration leads to a threaded rotation, and an offline
     * device retries through rotateThreadedPri(5). Any Throwable from the adapter, Errors
     * included, ends in rollover instead of propagating.
     */
    private void handleAd() {
        if (nextRation == null) {
            LogUtil.d("nextRation is null!");
            rotateAdByThread();
            return;
        }
        //check whether network is available
        if (!DeviceInfoUtil.isNetworkAvailable(getContext())) {
            LogUtil.d("network is unavailable");
            rotateThreadedPri(5);
            return;
        }
        try {
            AdNetworkAdapter.handleOne(this, nextRation);
        } catch (Throwable t) {
            LogUtil.e("Caught an exception in adapter:" + t);
            rollover();
        }
    }

    /**
     * Both arguments are ignored; this behaves like show() and does nothing while videoListener is
     * null.
     */
    public void show(String placementId, String extra) {

        if(videoListener== null) {
            return;
        }
        videoListener.showVideo();
    }

    public void show() {
        if (videoListener == null) {
            return;
        }
        videoListener.showVideo();
    }

    /**
     * The cast holds because every constructor initialises a RewardVideoManager.
     */
    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        ((RewardVideoManager) adsConfigManager).setVideoListener(rewardVideoListener);
    }

    @Override
    public int getType() {
        return 5;
    }

}
