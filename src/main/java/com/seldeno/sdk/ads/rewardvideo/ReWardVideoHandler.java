/*
 * Keeps one shared handler that holds the most recently loaded reward video view. load builds a
 * new ReWardVideoView, and show and setRewardVideoListener forward to it. Call load first: until
 * then show only logs a message and setRewardVideoListener does nothing.
 */
package com.seldeno.sdk.ads.rewardvideo;

import android.app.Activity;

import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.util.LogUtil;

public class ReWardVideoHandler {
    private ReWardVideoView reWardVideoView;
    private static ReWardVideoHandler reWardVideoHandler;

    private ReWardVideoHandler() {
    }
    /**
     * Creates the handler on the first call and returns that same instance on later calls.
     */
    public static ReWardVideoHandler getInstance() {
        if (reWardVideoHandler == null) {
            synchronized (ReWardVideoHandler.class) {
                reWardVideoHandler = new ReWardVideoHandler();
            }
        }
        return reWardVideoHandler;
    }

    /**
     * 展示已加载的视频
     */
    public void show(){
        if(reWardVideoView != null) {
            reWardVideoView.show();
        }else {
            LogUtil.d("视频没有加载！！！ 请先加载");
        }
    }

    /**
     * 加载视频
     * @param activity  需要传入当前的activity
     */
    public void load(Activity activity ,int adBusinessType, String adsenseId){
        // Each call replaces the stored view, so later show and listener calls reach only the
        // newest view.
        reWardVideoView = new ReWardVideoView(activity, adBusinessType, adsenseId);
    }
    /**
     * 加载视频
     * @param activity  需要传入当前的activity
     */
    public void load(Activity activity, String adsenseId){
        reWardVideoView = new ReWardVideoView(activity, adsenseId);
    }

    public void setRewardVideoListener(RewardVideoListener aggRewardVideoListener) {
        if (reWardVideoView != null) {
            reWardVideoView.setRewardVideoListener(aggRewardVideoListener);
        }
    }

}
