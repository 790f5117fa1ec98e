/*
 * Shows a splash ad sized to the screen. handle builds a SplashView2 on the UI thread from the
 * ration's key1 with the screen's width and height and skipping allowed, adds it to the layout and
 * listens to it. Present and click callbacks push stats and forward to the splash listener, while
 * onADReceive only pushes fill. A close is passed on as onADDismissed, and onNoAD forwards then
 * rotates with 0. clean drops the reference to the view.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.ISplashManager;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.SplashView2;

import java.util.Hashtable;

/**
 * Registered under adtype 6002 only when class SplashView2 is loadable; callbacks go to the
 * ISplashAdListener instead of IAdListener.
 */
public class SplashAdapter extends AdNetworkAdapter implements IAdListener {

	private SplashView2 splash = null;
	private ISplashAdListener splashAdListener = null;

	@Override
	public void load(AdLoadRequest adLoadRequest) {
		try {
			Class.forName("com.seldeno.sdk.comm.view.SplashView2");
			super.load(adLoadRequest);
		} catch (ClassNotFoundException e) {
			LogUtil.e("SplashAdapter load failed e = " + e.toString());
		}
	}

	@Override
	protected int networkType() {
		return 6002;
	}

	@Override
	public void initAdapter(final BaseAdView adsLayout,
			final Ration ration) {

	}

	@Override
	public void handle() {
		LogUtil.d("Into Splash Logic");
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
				extraProperty.put("mode", liveMode + "");
				// Width and height come from the device screen rather than fixed numbers, for
				// example a 1080 by 1920 screen gives "1080" and "1920".
				extraProperty.put("width",
						String.valueOf(DeviceInfoUtil.getScreenWidth(activity.getBaseContext())));
				extraProperty.put("height",
						String.valueOf(DeviceInfoUtil.getScreenHeight(activity.getBaseContext())));
				// canSkipAd is always "true" for this adapter.
				extraProperty.put("canSkipAd", "true");
				extraProperty.put("animation", "false");
				splash = new SplashView2(activity, ration
						.getKey1(), extraProperty);
				adsLayout.addView(splash);
				splash.setAggAdListener(SplashAdapter.this);
			}
		});
	}

	@Override
	public void clean() {
		super.clean();
		if (splash != null) {
			splash = null;
		}
	}

	/**
	 * adsConfigManager must implement ISplashManager here, not IAdListenerManager; the first
	 * non-null splash listener is cached, and a null one is fetched again on each callback.
	 */
	private boolean checkSplashAdListener(BaseAdView adsLayout) {
		if (splashAdListener == null) {
			splashAdListener = ((ISplashManager) adsLayout.adsConfigManager)
					.getSplashAdListener();
			return splashAdListener != null;
		} else {
			return true;
		}
	}

	@Override
	public void onADReceive() {
		LogUtil.d("splash Ad onADReceive");
		BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		// Fill is reported, but the splash listener is not told; it first hears of the ad at
		// onADPresent.
		super.pushOnFill(adsLayout, ration);
	}

	@Override
	public void onADPresent() {
		LogUtil.d("splash Ad Present");
		BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		super.pushOnShow(adsLayout, ration);
		if (checkSplashAdListener(adsLayout)) {
			this.splashAdListener.onADPresent();
		}
	}

	@Override
	public void onADClicked() {
		LogUtil.d("splash Ad Clicked");
		BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		super.pushOnclick(adsLayout, ration);
		if (checkSplashAdListener(adsLayout)) {
			this.splashAdListener.onADClicked();
		}
	}

	@Override
	public void onADClose() {
		LogUtil.d("splash Ad Close");
		BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		if (checkSplashAdListener(adsLayout)) {
			// The view's close callback reaches the app as a dismissal, and no stats event is sent
			// for it.
			this.splashAdListener.onADDismissed();
		}
	}

	@Override
	public void onNoAD(AdMessage adMessage) {
		LogUtil.d("No splash AD");
		BaseAdView adsLayout = adsLayoutReference.get();
		if (adsLayout == null) {
			return;
		}
		if (checkSplashAdListener(adsLayout)) {
			this.splashAdListener.onNoAD(adMessage);
		}
		// Rotation with 0 follows whether or not a splash listener exists.
		adsLayout.rotateThreadedPri(0);
	}

	/**
	 * The view's own dismiss and leave-application callbacks are ignored; dismissal reaches the
	 * app only through onADClose.
	 */
	@Override
	public void onADDismissed() {
		
	}

	@Override
	public void onADLeftApplication() {
		
	}

}
