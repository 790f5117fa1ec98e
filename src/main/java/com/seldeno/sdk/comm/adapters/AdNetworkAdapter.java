/*
 * Resolves a ration to a concrete ad adapter and gives adapters shared reporting and timeout
 * helpers. Subclasses register their class under networkType() through load. handleOne looks up
 * the ration's adtype, builds that class through its public no-argument constructor, sets the
 * layout and ration, runs initAdapter and handle, and counts the request. When nothing is built it
 * clears the ad cache and calls rotateThreadedPri(0) instead. Fill, impression and click events go
 * out as stats requests on BaseAdView.scheduler.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.StringUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告适配器抽象类
 * count	请求被调用的次数 req
 * fill 	请求成功次数 res
 * impressions	广告曝光次数 view
 * click	点击次数
 */
public abstract class AdNetworkAdapter {
	
	private String tempUrl;
	
	/**
	 * Held softly so the adapter does not keep the layout alive; it can become null, so every
	 * subclass callback re-reads it and returns when it is gone.
	 */
	public SoftReference<BaseAdView> adsLayoutReference;
	
	public Ration ration;

	public AdNetworkAdapter() {
		
	}
	
	public AdNetworkAdapter(BaseAdView adsLayout, Ration ration) {
		this.setParamters(adsLayout, ration);
	}

	public void load(AdLoadRequest adLoadRequest) {
		// The key is this adapter's networkType(), and getAdapter later reads the same key from
		// ration.getAdtype(), so an adapter is only reachable for rations whose adtype equals it.
		adLoadRequest.adapterClasses.put(this.networkType(), this.getClass());
	}

	public void onClickAd(int adType) {
		this.click(adType);
	}
	
	/** ration类型的广告所支持的类型  */
	protected abstract int networkType();
	/** 点击事件接口  */
	public void click(int type) {
		// default nothing
	}
	/** 开启广告请求  */
	public abstract void handle();
	/** 释放广告网络的相关操作 */
	public static void onRelease() {
		
	}
	/**  清理广告资源资源 */
	public void clean() {
		// default nothing
	}
	
	/** 初始化广告参数 */
	public abstract void initAdapter(BaseAdView adsLayout, Ration ration);

	public void setParamters(BaseAdView adsLayout, Ration ration) {
		this.adsLayoutReference = new SoftReference<BaseAdView>(adsLayout);
		this.ration = ration;
	}
	
	// BOF 获取具体的ad Adapter
	private static AdNetworkAdapter getAdapter(BaseAdView adsLayout, Ration ration) {
		AdLoadRequest adLoadRequest = AdLoadRequest.getInstance(adsLayout.activityReference.get());
		AdNetworkAdapter adapter = null;
		Class<? extends AdNetworkAdapter> adapterClass=null;
		final Integer adType = ration.getAdtype();
		
		adapterClass = adLoadRequest.adapterClasses.get(adType.intValue());
		
		if( adapterClass != null ){
			adapter = getNetworkAdapter(adapterClass,adsLayout, ration);
		}else{
			adapter = unknownAdNetwork(adsLayout, ration);
		}
		
		return adapter;
	}

	private static AdNetworkAdapter getNetworkAdapter(
			Class<? extends AdNetworkAdapter> adapterClass,BaseAdView adsLayout, Ration ration) {
		AdNetworkAdapter adapter = null;
		Constructor<? extends AdNetworkAdapter> constructor=null;
		// 实例化失败时返回已创建的对象或null
		try {
			// Needs a public no-argument constructor; a missing one or any reflection failure is
			// logged here.
			constructor = adapterClass.getConstructor();
			adapter = constructor.newInstance();
			// setParamters runs before initAdapter so the adsLayoutReference and ration fields are
			// already filled when the subclass's own setup runs.
			adapter.setParamters(adsLayout, ration);
			adapter.initAdapter(adsLayout, ration);
		} catch (SecurityException | NoSuchMethodException | InvocationTargetException | IllegalAccessException
				| InstantiationException e) {
			LogUtil.e("getNetworkAdapter failed e = " + e);
		}
		// Null only when one of the caught reflection errors occurred; an exception thrown by
		// setParamters or initAdapter is not caught here and reaches the caller.
		return adapter;
	}

	private static AdNetworkAdapter unknownAdNetwork(BaseAdView adsLayout,
			Ration ration) {
		LogUtil.d("Unsupported ration type: " + ration.getAdtype());
		return null;
	}
	// TOF 获取具体的ad Adapter
	
	// BOF 处理广告 handle
	public static AdNetworkAdapter handleOne(BaseAdView adsLayout, Ration ration) {
		// 处理具体的广告Adapter
		AdNetworkAdapter adapter = AdNetworkAdapter.getAdapter(adsLayout, ration);
		if (null != adapter) {
			// The adapter is handed to the layout before handle starts the request, and the
			// request is counted only after handle returns.
			adsLayout.setAdapter(adapter);
			adapter.handle();
			adsLayout.countRequests(ration);
		} else {
			// No adapter for this adtype, so the cached ad config is cleared and rotation is asked
			// for with 0.
			adsLayout.adsConfigManager.clearAdCache();
			adsLayout.rotateThreadedPri(0);
		}
		return adapter;
	}
	// TOF 处理广告 handle

	// BOF  单次请求 完成／失败／曝光／点击 回调
	public void startTimer() {
		// Cancelling any earlier timer keeps at most one pending timeout per adapter; calling
		// startTimer again restarts the 20 second window.
		if ( null != reqTimeListenerTimer) {
			reqTimeListenerTimer.cancel();
			reqTimeListenerTimer = null;
		}
		reqTimeListenerTimer = new Timer();
		reqTimeListenerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the UI thread; the base requestTimeOut does
				// nothing, so only subclasses that override it react.
				requestTimeOut();
			}
		}, 20000L); // 20秒超时
	}
	
	public void shoutdownTimer() {
		if( reqTimeListenerTimer != null  ){
			reqTimeListenerTimer.cancel();
			reqTimeListenerTimer = null;
		}
	}
	
	public void requestTimeOut() {
		
	}
	
	/*
	 * 广告曝光 
	 * /impressions	广告曝光次数 view
	 */
	public void pushOnShow(BaseAdView adsLayout, final Ration ration) {
		push(adsLayout, ration, "view");
	}
	
	/*
	 * 广告填充成功
	 * /填充成功次数 res
	 */
	public void pushOnFill(BaseAdView adsLayout, final Ration ration) {
		push(adsLayout, ration, "res");
	}

	/*
	 * 广告点击
	 * /click	点击次数
	 */
	public void pushOnclick(BaseAdView adsLayout, final Ration ration) {
		push(adsLayout, ration, "click");
	}

	private void push(BaseAdView adsLayout, final Ration ration, String event) {
		// Skipped silently when the activity is gone, so no event is reported.
		final Activity act = adsLayout.activityReference.get();
		if (act == null) {
			return;
		}
		Long timespan = System.currentTimeMillis();
		// For example a publicUrl of "a=1" and adtype 6001 give "a=1&adtype=6001", which is then
		// Base64-encoded into the req parameter.
		String baseinfo = adsLayout.publicUrl + "&adtype=" + ration.getAdtype();
		// Base64.DEFAULT inserts line breaks into the output, so it is URL-encoded before it goes
		// into the query string.
		byte[] req = Base64.encode(baseinfo.getBytes(), Base64.DEFAULT);
		String txt_req = Uri.encode(new String(req));
		// Only the MD5 hash of the layout token goes into the URL, not the token itself.
		String md5_token = StringUtil.toMD5(adsLayout.token);
		// The key parameter joins layout key, channel name and event with dashes, for example
		// "k-ch-click" for a click.
		final String url = String.format(
				"http://stats.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s",
				adsLayout.key, ration.getChannel_name(), event, timespan,
				txt_req, md5_token);
		// The request is sent on the shared scheduler rather than the calling thread, and the
		// runnable holds the activity strongly until it runs.
		BaseAdView.scheduler.execute(new Runnable() {
			public void run() {
				ReqManager.getInstance(act).pullConfig(url);
			}
		});
	}

	public void onSuccessed(BaseAdView adsLayout, Ration ration) {
		ReqManager.getInstance(adsLayout.activityReference.get()).storeInfo(adsLayout, ration.getAdtype(), "suc");
	}

	public void onFailed(BaseAdView adsLayout, Ration ration) {
		LogUtil.d( "AggAdapter  onFailed " + ration.toString());
		ReqManager.getInstance(adsLayout.activityReference.get()).storeInfo(adsLayout, ration.getAdtype(), "fail");
		// A failure rotates with 15, while the no-adapter path and the onNoAD callbacks pass 0.
		adsLayout.rotateThreadedPri(15);
	}
	
	private Timer reqTimeListenerTimer;
	
	// EOF  单次请求 完成／失败／曝光／点击 回调
}
