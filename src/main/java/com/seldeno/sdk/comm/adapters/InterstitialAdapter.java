/*
 * Shows an interstitial ad in the layout. handle creates an InterstitialView2 on the UI thread
 * with the ration's key1 and a fixed 600 by 500 size, sets this adapter as its listener, then adds
 * it to the layout. Receive, present and click callbacks send the matching stats and forward to
 * the IAdListener fetched from the config manager. On close the layout is marked closed and
 * detached from its parent before the listener hears of it, and onNoAD forwards then rotates with
 * 0.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.InterstitialView2;

import java.util.Hashtable;

/**
 * Registered under adtype 6004 only when class InterstitialView2 is loadable.
 */
public class InterstitialAdapter extends AdNetworkAdapter implements IAdListener {

	/**
	 * Set on the UI thread by handle; clean destroys it and clears the field.
	 */
	private InterstitialView2 interstitialAD = null;
	private IAdListener iAdListener = null;
	
	@Override
	public void load(AdLoadRequest adLoadRequest) {
		try {
			Class.forName("com.seldeno.sdk.comm.view.InterstitialView2");
			super.load(adLoadRequest);
		} catch (ClassNotFoundException e) {
			LogUtil.e("InterstitialAdapter load failed e = " + e.toString());
		}
	}

	@Override
	protected int networkType() {
		return 6004;
	}

	@Override
	public void initAdapter(final BaseAdView adsLayout,
			final Ration ration) {

	}

	@Override
	public void handle() {
		LogUtil.d("Into Interstitial Logic");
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
				boolean liveMode = !PluginManager.getRunMode().getValue();
				// A run mode flag of true gives "false", and false gives "true".
				extraProperty.put("mode", liveMode + "");
				extraProperty.put("width", 600 + "");
				extraProperty.put("height", 500 + "");
				extraProperty.put("animation", "false");
				interstitialAD = new InterstitialView2(activity, ration.getKey1(), extraProperty);
				// The listener is attached before the view is added to the layout, the reverse of
				// the order in BannerAdapter.
				interstitialAD.setAggAdListener(InterstitialAdapter.this);
				adsLayout.addView(interstitialAD);
			}
		});
	}

	@Override
	public void clean() {
		super.clean();
		if (interstitialAD != null) {
			interstitialAD.destroy();
			interstitialAD = null;
		}
	}
	
	/**
	 * Caches the first non-null listener from adsConfigManager, which must implement
	 * IAdListenerManager; a null result is asked for again on the next callback.
	 */
	public boolean checkAdListener(BaseAdView adsLayout) {
		if (iAdListener == null) {
			iAdListener = ((IAdListenerManager) adsLayout.adsConfigManager)
					.getAdListener();
			return iAdListener != null;
		} else {
			return true;
		}
	}

	/**
	 * 广告曝光
	 */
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

	/**
	 * 广告点击
	 */
	@Override
	public void onADClicked() {
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		// The click is pushed before logging and before the listener check, so stats go out even
		// with no listener set.
		super.pushOnclick(adsLayout, ration);
		LogUtil.d("onADClicked");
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
		// Marking the layout closed and removing it from its parent happen even when no listener
		// is registered.
		adsLayout.setClosed(true);
		if (adsLayout.getParent() != null) {
			((ViewGroup)adsLayout.getParent()).removeView(adsLayout);
		}
		if (checkAdListener(adsLayout)) {
			iAdListener.onADClose();
		}
		LogUtil.d("onADClose");
	}

	@Override
	public void onNoAD(AdMessage adMessage) {
		LogUtil.d("onNoAds");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		if (checkAdListener(adsLayout)) {
			iAdListener.onNoAD(adMessage);
		}
		// Rotation with 0 runs whether or not a listener exists.
		adsLayout.rotateThreadedPri(0);
	}

	/**
	 * 广告填充
	 */
	@Override
	public void onADReceive() {
		LogUtil.d("onAdReceive");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		super.pushOnFill(adsLayout, ration);
		if (checkAdListener(adsLayout)) {
			iAdListener.onADReceive();
		}
	}

	@Override
	public void onADDismissed() {
		
	}

	@Override
	public void onADLeftApplication() {
		
	}
	
}
