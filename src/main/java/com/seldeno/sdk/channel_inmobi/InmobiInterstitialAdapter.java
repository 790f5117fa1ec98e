/*
 * Loads an InMobi interstitial for the host ad view and shows it only once two things have both
 * happened: the load has succeeded, and a one-second timer started at load() has fired. handle()
 * builds the event listener and parses the placement id. It then moves to the UI thread, where it
 * initialises the SDK, creates the ad and starts the timer. The load callback and the timer both
 * call showOnceLoadedAndWaited, which shares mInterstitialAd and mCanShowAd with handle() and
 * clean(). Events go to a host listener that checkAggAdListener finds lazily, and a failed load
 * rotates the view to its next network.
 */
package com.seldeno.sdk.channel_inmobi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

/**
 * Interstitial adapter for InMobi. The ad is shown once it has loaded, and not sooner than one
 * second after the load request was sent.
 */
public class InmobiInterstitialAdapter extends AdNetworkAdapter {

	/**
	 * Holds the ad that pending callbacks may show; when clean() clears it or a newer handle()
	 * replaces it, callbacks for the older ad are ignored.
	 */
	private InMobiInterstitial mInterstitialAd;
	/**
	 * Stays false until the first of the load success and the timer arrives, and is reset to false
	 * before every load().
	 */
	private boolean mCanShowAd = false;
	/**
	 * Host listener, null until checkAggAdListener finds one; after that it is cached for the
	 * adapter's lifetime.
	 */
	private IAdListener iAdListener;

	@Override
	public void load(AdLoadRequest request) {
		try {
			// Probes for the InMobi SDK class; if the class is absent, the error is logged and
			// super.load is skipped.
			Class.forName("com.inmobi.ads.InMobiInterstitial");
			super.load(request);
		} catch (ClassNotFoundException e) {
			LogUtil.e("InmobiInterstitial load failed e = " + e.toString());
		}
	}

	@Override
	public void initAdapter(BaseAdView adView, Ration ration) {
		// do nothing
	}

	@Override
	public void handle() {
		LogUtil.d("Into inmobi Interstitial");
		// If the view or its activity has already been released, the call returns without loading,
		// reporting or rotating.
		final BaseAdView adView = adsLayoutReference.get();
		if (null == adView) {
			return;
		}
		final Activity activity = adView.activityReference.get();
		if (null == activity) {
			return;
		}
		final InterstitialAdEventListener adListener = new InterstitialAdEventListener() {

			@Override
			public void onAdLoadSucceeded(InMobiInterstitial ad) {
				super.onAdLoadSucceeded(ad);
				LogUtil.d("inmobi Interstitial interstitial_____onAdLoadSucceeded");
				// onADReceive is forwarded both here and from onAdReceived.
				if (checkAggAdListener()) {
					iAdListener.onADReceive();
				}
				if (null != adView) {
					// The fill is pushed whether or not a host listener exists.
					pushOnFill(adView, ration);
				}
				// The first arrival arms the flag and the second shows the ad. With load() at 0 ms
				// and success at 400 ms, the success only arms the flag and the timer at 1000 ms
				// shows the ad; with success at 1500 ms, the ad shows at once.
				showOnceLoadedAndWaited(ad);
			}

			@Override
			public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
				super.onAdLoadFailed(ad, status);
				LogUtil.d("inmobi Interstitial interstitial_____onAdLoadFailed..." + status.getMessage());
				// Rotation to the next network runs whether or not a host listener exists.
				if (checkAggAdListener()) {
					iAdListener.onNoAD(new AdMessage(10000, "onAdLoadFailed"));
				}
				if (null != adView) {
					adView.rotateThreadedPri(0);
				}
			}

			@Override
			public void onAdReceived(InMobiInterstitial ad) {
				super.onAdReceived(ad);
				LogUtil.d("inmobi Interstitial interstitial_____onAdReceived");
				if (checkAggAdListener()) {
					iAdListener.onADReceive();
				}
			}

			@Override
			public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> map) {
				super.onAdClicked(ad, map);
				LogUtil.d("inmobi Interstitial interstitial_____onAdClicked");
				// Unlike the fill, the click is pushed only when a host listener exists.
				if (checkAggAdListener()) {
					iAdListener.onADClicked();
					pushOnclick(adView, ration);
				}
			}

			@Override
			public void onAdWillDisplay(InMobiInterstitial ad) {
				super.onAdWillDisplay(ad);
				LogUtil.d("inmobi Interstitial interstitial_____onAdWillDisplay");
			}

			@Override
			public void onAdDisplayed(InMobiInterstitial ad) {
				super.onAdDisplayed(ad);
				LogUtil.d("inmobi Interstitial interstitial_____onAdDisplayed");
				// The presentation is reported and pushed only when a host listener exists.
				if (checkAggAdListener()) {
					iAdListener.onADPresent();
					pushOnShow(adView, ration);
				}
			}

			@Override
			public void onAdDisplayFailed(InMobiInterstitial ad) {
				super.onAdDisplayFailed(ad);
				LogUtil.d("inmobi Interstitial interstitial_____onAdDisplayFailed");
			}

			@Override
			public void onAdDismissed(InMobiInterstitial ad) {
				super.onAdDismissed(ad);
				LogUtil.d("inmobi Interstitial interstitial_____onAdDismissed");
				// The view is marked closed before the host's onADDismissed runs.
				adView.setClosed(true);
				if (checkAggAdListener()) {
					iAdListener.onADDismissed();
				}
			}

			@Override
			public void onUserLeftApplication(InMobiInterstitial ad) {
				super.onUserLeftApplication(ad);
				LogUtil.d("inmobi Interstitial interstitial_____onUserLeftApplication");
				if (checkAggAdListener()) {
					iAdListener.onADLeftApplication();
				}
			}

			@Override
			public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> map) {
				super.onRewardsUnlocked(ad, map);
				LogUtil.d("inmobi Interstitial interstitial_____onRewardsUnlocked");
			}

			@Override
			public void onRequestPayloadCreated(byte[] bytes) {
				super.onRequestPayloadCreated(bytes);
				LogUtil.d("interstitial_____onRequestPayloadCreated");
			}

			@Override
			public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
				super.onRequestPayloadCreationFailed(status);
				LogUtil.d("inmobi Interstitial interstitial_____onRequestPayloadCreationFailed");
			}
		};
		// key2 must be a decimal placement id. Anything else throws NumberFormatException here,
		// before the UI thread, so the caller rolls over.
		final long placementId = Long.parseLong(ration.getKey2());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK is initialised with key1 on every handle() call, on the UI thread,
				// before the ad is created.
				InMobiSdk.init(activity, ration.getKey1());
				// Verbose InMobi logging is enabled only when the plugin run-mode flag is true.
				if (PluginManager.getRunMode().getValue()) {
					InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
				}
				final InMobiInterstitial ad = new InMobiInterstitial(activity, placementId, adListener);
				// Replacing the field here makes any earlier ad's pending timer or load callback a
				// no-op, because showOnceLoadedAndWaited compares against it.
				mInterstitialAd = ad;
				mCanShowAd = false;
				mInterstitialAd.load();
				// The wait ends 1000 ms after load() is called: the ad shows now if it has loaded,
				// else onAdLoadSucceeded shows it.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						showOnceLoadedAndWaited(ad);
					}
				}.sendEmptyMessageDelayed(0, 1000);
			}
		});
	}

	/**
	 * Called when the ad has loaded and when the one-second wait after load() ends: the first of
	 * the two sets mCanShowAd, the second shows the ad. An ad that clean() or a later handle() has
	 * dropped is left alone.
	 */
	private void showOnceLoadedAndWaited(InMobiInterstitial ad) {
		if (ad == mInterstitialAd) {
			if (mCanShowAd) {
				ad.show();
			}
			mCanShowAd = true;
		}
	}

	@Override
	public void clean() {
		super.clean();
		// Only drops the reference, which turns pending callbacks for that ad into no-ops; the
		// InMobi object itself is not destroyed here.
		if (null != mInterstitialAd) {
			mInterstitialAd = null;
		}
	}

	@Override
	public int networkType() {
		// Fixed network type; the native adapter returns 5203.
		return 5204;
	}

	/**
	 * Returns true only when a host listener exists. The first successful lookup reads the
	 * listener from the ad view's config manager, which must implement IAdListenerManager or the
	 * cast throws, and caches a non-null result. Returns false if the view is gone or has no
	 * listener.
	 */
	private boolean checkAggAdListener() {
		if (null == iAdListener) {
			BaseAdView adView = adsLayoutReference.get();
			if (null == adView) {
				return false;
			}
			iAdListener = ((IAdListenerManager) adView.adsConfigManager).getAdListener();
			return null != iAdListener;
		} else {
			return true;
		}
	}
}
