/*
 * Manages reward-video configuration entries for one placement. It registers with AdsConfigManager
 * under code 5, and acceptRation keeps only rations whose converted type is 5. It reports through
 * a RewardVideoListener, and its IAdListener getter and setter do nothing. A per-placement
 * position index, stored under the "RewardVideo" key, is read back in the constructor and reset to
 * 0 in clear. getInstance keeps one instance, for the last requested placement.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;

import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IRewardVidoListenerManager;
import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.TransFormUtil;

import java.lang.ref.SoftReference;

public class RewardVideoManager extends AdsConfigManager implements
		IRewardVidoListenerManager {

	/** 当前广告索引 */
	private static int currentIndex = 0;

	/** 单例对象 */
	private static RewardVideoManager instance;

	/** 广告位ID */
	private static String placementId;

	/** RewardVideoListener引用 */
	private RewardVideoListener videoListener;

	static {
		AdsConfigManager.registerManager(5, RewardVideoManager.class);
	}

	/**
	 * 单例获取类实例
	 * 
	 * @param context
	 *            上下文对象
	 * @param placementIdParam
	 *            广告位ID
	 * @return 类实例
	 */
	public static RewardVideoManager getInstance(
			SoftReference<Context> context, String placementIdParam) {
		// Asking for another placement discards the cached manager, and the video listener set on
		// it with it.
		if (placementId == null || !placementId.equals(placementIdParam)) {
			instance = new RewardVideoManager(context, placementIdParam);
			placementId = placementIdParam;
		}
		return instance;
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param placementId
	 *            广告位ID
	 */
	private RewardVideoManager(SoftReference<Context> context,
			String placementId) {
		super(context, placementId);
		Context mcontext = contextRef.get();
		if (mcontext != null) {
			// Restores the saved index for this placement; if the context is gone, the shared
			// static value is left as it was.
			currentIndex = DeviceInfoUtil.getSharedInt(mcontext, "RewardVideo",
					placementId, currentIndex);
		}
	}

	/**
	 * 清除缓存
	 */
	@Override
	public final void clear() {
		synchronized (this) {
			// Does nothing while the inherited list was never created; otherwise it empties the
			// list and stores index 0, so the next pass starts at the first entry.
			if (rations != null) {
				rations.clear();
				currentIndex = 0;
				Context mcontext = contextRef.get();
				if (mcontext != null) {
					DeviceInfoUtil.putSharedInt(mcontext, "RewardVideo",
							placementId, currentIndex);
				}
			}
		}
	}

	/**
	 * 判断是否接受此Ration
	 * 
	 * @param ration
	 *            Ration对象
	 * @return 布尔值
	 */
	@Override
	protected final boolean acceptRation(Ration ration) {
		if (ration != null) {
			return 5 == TransFormUtil.STYPE2CTYPE(ration
					.getServerAdType());
		}
		return false;
	}

	/**
	 * 广告为空时，调用的抽象方法
	 */
	@Override
	protected final void onNoAd() {
		if (videoListener != null) {
			// Passes a fixed failure text; with no listener set, the empty result goes unreported.
			videoListener.onVideoLoadFail("\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
		}
	}

	/**
	 * 激励视频不使用IAdListener
	 * 
	 * @return null
	 */
	@Override
	public IAdListener getAdListener() {
		// Always null, so code that looks up an IAdListener gets nothing from this manager.
		return null;
	}

	@Override
	public RewardVideoListener getVideoListener() {
		return videoListener;
	}

	/**
	 * 激励视频不使用IAdListener，忽略设置
	 */
	@Override
	public void setAdListener(IAdListener adListener) {
	}

	@Override
	public void setVideoListener(RewardVideoListener videoListener) {
		this.videoListener = videoListener;
	}
}
