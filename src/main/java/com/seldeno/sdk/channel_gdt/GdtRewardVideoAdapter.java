/*
 * Loads a reward video ad through RewardVideoAD and plays it when the layout calls showVideo().
 * handle() registers this adapter as the layout's video listener, resets the loaded and cached
 * flags and starts a load. The library's callbacks set those flags and are passed on to the
 * RewardVideoListener from the layout's config manager. showVideo() plays only when both flags are
 * set, the ad hasn't been shown, and it isn't within a second of expiring. On a load error, the
 * listener is notified and the layout rotates.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;
import android.os.SystemClock;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IRewardVidoListenerManager;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAdapter extends AdNetworkAdapter implements IVideoListener,RewardVideoADListener{

	private RewardVideoAD rewardVideoAD;
	private boolean adLoaded;//广告加载成功标识
	private boolean videoCached;//视频缓存成功标识
	private RewardVideoListener rewardListener;
	
	@Override
	public void load(AdLoadRequest request) {
		// Delegates to super.load only if the reward video class can be found; otherwise the load
		// is just logged.
		try{
			Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD");
			super.load(request);
		}catch(ClassNotFoundException e){
			LogUtil.e("GdtInterstitialAdapter load failed e = " + e.toString());
		}
		
	}

	@Override
	public int networkType() {
		return 5105;
	}

	@Override
	public void handle() {
		LogUtil.d("Into Gdt RewardVideo");
		BaseAdView adView = adsLayoutReference.get();
		if(adView == null){
			return;
		}
		// Registering first lets the layout route showVideo() here. Resetting the flags stops an
		// earlier ad's state from allowing a show before the new load completes.
		adView.setVideoListener(this);
		adLoaded = false;
		videoCached = false;
		Activity activity = adView.activityReference.get();
		if(activity==null){
			return;
		}
        // Replaces any earlier ad, so showVideo() always refers to the latest load.
        rewardVideoAD = new RewardVideoAD(activity, ration.getKey1(),ration.getKey2() , this,false);
        rewardVideoAD.loadAD();    
	}
	
	public boolean checkAdListener(BaseAdView adView) {
		if (rewardListener == null) {
			// Filled lazily, and relies on adsConfigManager implementing
			// IRewardVidoListenerManager; a null result is retried on the next call.
			rewardListener = ((IRewardVidoListenerManager) adView.adsConfigManager).getVideoListener();
			if (rewardListener == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void initAdapter(BaseAdView adsLayout, Ration ration) {}

	@Override
	public void onADLoad() {
		adLoaded = true;
		BaseAdView adView = adsLayoutReference.get();	
		if(adView == null){
			return;
		}	
		if (checkAdListener(adView)) {
			rewardListener.onVideoLoadSuccess();
		}
	}

	@Override
	public void onVideoCached() {
		videoCached = true;
		BaseAdView adView = adsLayoutReference.get();	
		if(adView == null){
			return;
		}	
		if (checkAdListener(adView)) {
			rewardListener.onVideoCached();
		}
	}

	@Override
	public void onADShow() {
		BaseAdView adView = adsLayoutReference.get();	
		if(adView == null){
			return;
		}	
		if (checkAdListener(adView)) {
			rewardListener.onAdShow();
			pushOnShow(adView,ration);
		}
	}

	@Override
	public void onADExpose() {}

	@Override
	public void onReward() {}

	@Override
	public void onADClick() {
		BaseAdView adView = adsLayoutReference.get();	
		if(adView == null){
			return;
		}	
		if (checkAdListener(adView)) {
			rewardListener.onVideoAdClicked();
			pushOnclick(adView,ration);
		}
	}

	@Override
	public void onVideoComplete() {
		BaseAdView adView = adsLayoutReference.get();	
		if(adView == null){
			return;
		}	
		if (checkAdListener(adView)) {
			rewardListener.onVideoComplete("视频已看完！");
		}
	}

	@Override
	public void onADClose() {
		BaseAdView adView = adsLayoutReference.get();			
		if(adView == null){
			return;
		}	
		if (checkAdListener(adView)) {
			rewardListener.onAdClose();
		}
	}

	@Override
	public void onError(AdError error) {
		BaseAdView adView = adsLayoutReference.get();	
		if(adView == null){
			return;
		}
		if (checkAdListener(adView)) {
			rewardListener.onVideoLoadFail("视频加载失败 ："+ " code :   "+ error.getErrorCode() + "  msg :   "+ error.getErrorMsg());
		}
		// The layout rotates even when no listener was available to hear of the failure.
		if (adView != null) {
			adView.rotateThreadedPri(0);
		}
	}

	@Override
	public void showVideo() {
		if(!adLoaded || rewardVideoAD==null || !videoCached){
			LogUtil.d( "成功加载广告后再进行广告展示！");
			return;
		}
        if (rewardVideoAD.hasShown()) {
        	LogUtil.d( "此条广告已经展示过，请再次请求广告后进行广告展示！");
            return;
        }
        long delta = 1000; //过期时间前预留的余量，单位ms
        // Example: with an expire timestamp of 50000 and an elapsedRealtime of 49200, 49200 is not
        // below 49000, so the ad is treated as expired and not shown.
        if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
            rewardVideoAD.showAD();
        } else {
        	LogUtil.d( "激励视频广告已过期，请再次请求广告后进行广告展示！");
        }
	}
	
}
