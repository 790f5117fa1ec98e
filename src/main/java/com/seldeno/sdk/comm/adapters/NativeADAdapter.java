/*
 * Shows a native ad of 640 by 320, built as a NativeAdView on the UI thread from the ration's
 * key1. The view reports back to this adapter, which sends fill, impression and click stats
 * through the base push methods and forwards each event to the IAdListener taken from the config
 * manager. A click also calls the layout's reportClick. A close tells the listener before marking
 * the layout closed, without removing it, and onNoAD forwards then rotates with 0.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.NativeAdView;

import java.util.Hashtable;

/**
 * Registered under adtype 6003 only when class NativeAdView is loadable.
 */
public class NativeADAdapter extends AdNetworkAdapter implements IAdListener {

	/**
	 * Created by handle on the UI thread; clean destroys it and clears the field.
	 */
	private NativeAdView nativeAD = null;
	private IAdListener iAdListener = null;

	@Override
	public void load(AdLoadRequest adLoadRequest) {
		try {
			Class.forName("com.seldeno.sdk.comm.view.NativeAdView");
			super.load(adLoadRequest);
		} catch (ClassNotFoundException ex) {
			LogUtil.e("NativeADAdapter load failed e = " + ex.toString());
		}
	}

	@Override
	protected int networkType() {
		return 6003;
	}

	@Override
	public void initAdapter(final BaseAdView adsLayout,
			final Ration ration) {

	}

	@Override
	public void handle() {
		LogUtil.d("Into native logic");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		final Activity activity = adsLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Hashtable<String, String> extraProperty = new Hashtable<String, String>();
				extraProperty.put("includeLocation", "false");
				// mode carries the negated run mode flag as text.
				boolean liveMode = !PluginManager.getRunMode().getValue();
				extraProperty.put("mode", liveMode + "");
				extraProperty.put("width", 640 + "");
				extraProperty.put("height", 320 + "");
				extraProperty.put("animation", "false");
				nativeAD = new NativeAdView(activity, ration.getKey1(),
						extraProperty);
				nativeAD.setAggAdListener(NativeADAdapter.this);
				adsLayout.addView(nativeAD);
			}
		});
	}

	@Override
	public void clean() {
		super.clean();
		if (nativeAD != null) {
			nativeAD.destroy();
			nativeAD = null;
		}
	}

	/**
	 * Private here, unlike in the other adapters; caches the first non-null listener from
	 * adsConfigManager, which must implement IAdListenerManager.
	 */
	private boolean checkAdListener(BaseAdView adsLayout) {
		if (iAdListener == null) {
			iAdListener = ((IAdListenerManager) adsLayout.adsConfigManager)
					.getAdListener();
			return iAdListener != null;
		} else {
			return true;
		}
	}

	/**
	 * 广告填充
	 */
	@Override
	public void onADReceive() {
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		// Fill is pushed before the listener check, so it is counted even when no listener is set;
		// this callback writes no log.
		super.pushOnFill(adsLayout, ration);
		if (checkAdListener(adsLayout)) {
			iAdListener.onADReceive();
		}
	}

	@Override
	public void onADPresent() {
		LogUtil.d("onADPresent");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		super.pushOnShow(adsLayout, ration);
		if (checkAdListener(adsLayout)) {
			iAdListener.onADPresent();
		}
	}

	@Override
	public void onADClicked() {
		LogUtil.d("onADClicked");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		super.pushOnclick(adsLayout, ration);
		// Besides the stats push, the layout's own reportClick runs, which among these adapters
		// happens only for native clicks.
		adsLayout.reportClick();
		if (checkAdListener(adsLayout)) {
			iAdListener.onADClicked();
		}
	}

	@Override
	public void onADClose() {
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		if (checkAdListener(adsLayout)) {
			LogUtil.d("onADClosed");
			iAdListener.onADClose();
		}
		// The layout is marked closed after the listener returns and stays attached to its parent.
		adsLayout.setClosed(true);
	}

	@Override
	public void onNoAD(AdMessage adMessage) {
		LogUtil.d("request ads from other failed");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		if (checkAdListener(adsLayout)) {
			iAdListener.onNoAD(adMessage);
		}
		// Rotation with 0 runs after the listener, whether or not one exists.
		adsLayout.rotateThreadedPri(0);
	}

	@Override
	public void onADDismissed() {
		
	}

	@Override
	public void onADLeftApplication() {
		
	}

}
