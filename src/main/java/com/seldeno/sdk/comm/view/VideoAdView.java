/*
 * Hands reward video ads to RewardVideoActivity instead of drawing anything itself: showAd starts
 * that activity from the host Activity and passes the first ad as an extra. initView builds no
 * views, and release just calls destroy.
 */
package com.seldeno.sdk.comm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seldeno.sdk.comm.activity.RewardVideoActivity;
import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.LogUtil;

import java.util.Hashtable;

public class VideoAdView extends BaseAdView2 {
	
    public VideoAdView(Context context, String placementId, Hashtable<String, String> config) {
    		super(context, placementId, config);
    }
	
	/**
	 * 初始化
	 */
	@Override
	protected final void initView(Context context) {
		LogUtil.d("initialize RewardVideoAD");
	}

	@Override
	protected final void showAd() {
		// The view's context must be an Activity; the cast throws for any other kind of context.
		Activity host = (Activity)getContext();
    		if (host == null) {
    			return;
    		}
    		AdEntity adEntity = adResponse.getAds().get(0);
        Intent intent = new Intent(host, RewardVideoActivity.class);
        // The ad is passed under the key agg_reward_video, and the receiving activity must read
        // the same key.
        intent.putExtra("agg_reward_video", adEntity);
        host.startActivity(intent);
	}

	@Override
	protected String getType() {
		return ADRequestType.REWARD_VIDEO.type();
	}

	/**
	 * 释放视频广告视图
	 */
	public void release() {
		destroy();
	}
}
