/*
 * Shows a banner ad for rations of adtype 6001. handle builds a BannerView2 on the UI thread from
 * the ration's key1 and fixed 640 by 100 properties, adds it to the layout and listens to it.
 * Fill, impression and click callbacks send stats through the base push methods before forwarding
 * to the app's IAdListener. onNoAD forwards and then rotates with 0, and clean destroys the view.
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
import com.seldeno.sdk.comm.view.BannerView2;

import java.util.Hashtable;

public class BannerAdapter extends AdNetworkAdapter implements IAdListener {

	private BannerView2 banner = null;
	private IAdListener iAdListener = null;

	@Override
	public void load(AdLoadRequest adLoadRequest) {
		try {
			// Registers only when class BannerView2 can be loaded, so a missing class leaves 6001
			// unregistered and rations of that type fall to unknownAdNetwork.
			Class.forName("com.seldeno.sdk.comm.view.BannerView2");
			super.load(adLoadRequest);
		} catch (ClassNotFoundException e) {
			LogUtil.e("BannerAdapter load failed e = " + e.toString());
		}
	}

	@Override
	protected int networkType() {
		return 6001;
	}

	/**
	 * Nothing to prepare here; all setup happens in handle, once the view can be built on the UI
	 * thread.
	 */
	@Override
	public void initAdapter(final BaseAdView adsLayout,
			final Ration ration) {

	}

	@Override
	public void handle() {
		LogUtil.d("Into Banner Logic");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		final Activity activity = adsLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// The view is created and attached inside a posted runnable, so handle returns before the
		// banner exists.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Hashtable<String, String> extraProperty = new Hashtable<String, String>();
				extraProperty.put("includeLocation", "false");
				// mode is the inverse of the run mode flag, so a flag of true yields "false".
				boolean liveMode = !PluginManager.getRunMode().getValue();
				extraProperty.put("mode", liveMode + "");
				extraProperty.put("animation", "false");
				extraProperty.put("width", "640");
				extraProperty.put("height", "100");
				banner = new BannerView2(activity, ration.getKey1(),
						extraProperty);
				adsLayout.addView(banner);
				banner.setAggAdListener(BannerAdapter.this);
			}
		});
	}

	@Override
	public void clean() {
		super.clean();
		if (banner != null) {
			banner.destroy();
			banner = null;
		}
	}

	@Override
	public void onADReceive() {
		LogUtil.d("onADReceive");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		// Stats go out before the listener check, so fill is reported even when the app set no
		// listener.
		super.pushOnFill(adsLayout, ration);
		if (checkAdListener(adsLayout)) {
			iAdListener.onADReceive();
		}
	}

	@Override
	public void onADPresent() {
		LogUtil.d("onAdPresent");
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
		if (checkAdListener(adsLayout)) {
			iAdListener.onADClicked();
		}
	}

	@Override
	public void onNoAD(AdMessage adMessage) {
		LogUtil.d("BannerAdapter request ad failed!");
		final BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		if (checkAdListener(adsLayout)) {
			iAdListener.onNoAD(adMessage);
		}
		// Rotation comes after the listener is told, and when the layout is gone neither happens.
		adsLayout.rotateThreadedPri(0);
	}

	@Override
	public void onADClose() {
		
	}

	@Override
	public void onADDismissed() {
		
	}

	@Override
	public void onADLeftApplication() {
		
	}

	/**
	 * Fetches the listener from adsConfigManager, which must implement IAdListenerManager, and
	 * caches it once non-null; while it is null each call asks again and returns false.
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
}
