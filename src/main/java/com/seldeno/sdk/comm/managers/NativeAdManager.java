/*
 * Hands out native-ad configuration entries (Ration objects) for one placement at a time, in
 * round-robin order. It stores the position per placement through DeviceInfoUtil and reads it back
 * whenever a manager is built. It registers with AdsConfigManager under code 3, and acceptRation
 * keeps only rations whose converted type is 3. When no ad is configured, it reports that to the
 * IAdListener set on it. getInstance keeps a single instance, for the most recently requested
 * placement.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.TransFormUtil;

import java.lang.ref.SoftReference;

public class NativeAdManager extends AdsConfigManager implements
		IAdListenerManager {

	/** 当前广告索引 */
	private static int currentIndex = 0;

	/** 单例对象 */
	private static NativeAdManager instance;

	/** 广告位ID */
	private static String placementId;

	/** 内置Listener */
	private IAdListener adListener;

	static {
		// Runs at class load and registers this class under code 3, the same code acceptRation
		// matches.
		AdsConfigManager.registerManager(3, NativeAdManager.class);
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
	public static NativeAdManager getInstance(SoftReference<Context> context,
			String placementIdParam) {
		// A different ID replaces the cached instance instead of keeping one per placement; a null
		// ID builds a new manager on every call, because the stored ID then stays null.
		if (placementId == null || !placementId.equals(placementIdParam)) {
			instance = new NativeAdManager(context, placementIdParam);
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
	private NativeAdManager(SoftReference<Context> context, String placementId) {
		super(context, placementId);
		Context mcontext = contextRef.get();
		if (mcontext != null) {
			currentIndex = DeviceInfoUtil.getSharedInt(mcontext,
					"NativeNextIndex", placementId, currentIndex);
		}

	}

	/**
	 * 获取下一个Ration对象
	 * 
	 * @return Ration对象
	 */
	@Override
	public final Ration nextRation() {
		synchronized (this) {
			Ration ration = null;
			// 自动获取下一个Ration对象
			if (rationIterator.hasNext()) {
				ration = rationIterator.next();
			}
			// With three rations and a stored index of 2, this returns element 2 and stores 3; the
			// next call finds 3 not below 3, resets to 0, returns element 0 and stores 0.
			if (currentIndex < rations.size()) {
				ration = rations.get(currentIndex);
				currentIndex++;

			} else {
				currentIndex = 0;
				ration = rations.get(0);
			}
			// 保存广告索引
			saveIndex();
			return ration;
		}
	}

	/**
	 * 保存广告索引
	 */
	private void saveIndex() {

		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		// Uses the static placement ID, which getInstance set to the current instance's ID.
		DeviceInfoUtil.putSharedInt(context, "NativeNextIndex", placementId,
				currentIndex);
	}

	/**
	 * 清除缓存
	 */
	@Override
	public final void clear() {
		synchronized (this) {
			if (rations != null) {
				rations.clear();
				currentIndex = 0;
				saveIndex();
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
			return 3 == TransFormUtil
					.STYPE2CTYPE(ration.getServerAdType());
		}
		return false;
	}

	/**
	 * 广告为空时，调用的抽象方法
	 */
	@Override
	protected final void onNoAd() {
		if (adListener != null) {
			// Sends code 10000 with a fixed message; without a listener the empty result goes
			// unreported.
			adListener.onNoAD(new AdMessage(
					10000,
					"\u8bf7\u8054\u7cfb\u8fd0\u8425\u4eba\u5458\u914d\u7f6e\u5e7f\u544a"));
		}
	}

	/**
	 * 设置Adlistener
	 * 
	 * @param adListener
	 *            Adlisten对象
	 */
	@Override
	public void setAdListener(IAdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * 返回一个Adlistener对象
	 * 
	 * @return Adlistener
	 */
	@Override
	public IAdListener getAdListener() {
		return adListener;
	}

}
