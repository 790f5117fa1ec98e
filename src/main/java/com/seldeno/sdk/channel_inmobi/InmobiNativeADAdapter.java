/*
 * Loads an InMobi native ad and, once it loads, renders its title, description and primary view
 * into an inflated layout that replaces the ad view's children. handle() builds an event listener,
 * initialises the SDK with key1, destroys any earlier native object and loads a new one for the
 * placement id in key2, all on the calling thread. Callbacks forward receive, impression, click
 * and leave-application events to the host listener found by checkAggAdListener. A failed load
 * rotates the view to its next network, and clean() destroys the current native object.
 */
package com.seldeno.sdk.channel_inmobi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeno.sdk.R;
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
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one live native object at a time in inMobiNative; the view fields are rebound on each
 * successful load.
 */
public class InmobiNativeADAdapter extends AdNetworkAdapter {

	private InMobiNative inMobiNative;
	/**
	 * Gets one entry per handle() call; entries are never removed.
	 */
	private final List<NativeAdEventListener> mNativeListener = new ArrayList<NativeAdEventListener>();
	/**
	 * Each native object created by handle() is appended here, while clean() destroys only the
	 * current one.
	 */
	private final List<InMobiNative> mNativeAds = new ArrayList<InMobiNative>();
	/**
	 * Views from the most recently inflated layout, overwritten on each successful load.
	 */
	private TextView titleView;
	private TextView descView;
	private Button btn;
	private ProgressBar pb;
	private LinearLayout container_view;
	private IAdListener iAdListener;

	@Override
	public void load(AdLoadRequest request) {
		try {
			// Probes for the InMobi native class; if it is absent, the error is logged and
			// super.load is skipped.
			Class.forName("com.inmobi.ads.InMobiNative");
			super.load(request);
		} catch (ClassNotFoundException e) {
			LogUtil.e("InmobiNative load failed e = " + e.toString());
		}
	}

	@Override
	public void initAdapter(BaseAdView adView, Ration ration) {
		// do nothing
	}

	@Override
	public void handle() {
		LogUtil.d("Into Inmobi native");
		// If the view or its activity has been released, the call returns without loading,
		// reporting or rotating.
		final BaseAdView adView = adsLayoutReference.get();
		if (null == adView) {
			return;
		}
		final Activity activity = adView.activityReference.get();
		if (null == activity) {
			return;
		}
		NativeAdEventListener nativeAdEventListener = new NativeAdEventListener() {
			@Override
			public void onAdReceived(InMobiNative ad) {
				super.onAdReceived(ad);
				LogUtil.d("Inmobi native onAdReceived.");
				// onADReceive is forwarded from here, not from onAdLoadSucceeded, which only
				// renders the ad and pushes the fill.
				if (checkAggAdListener()) {
					iAdListener.onADReceive();
				}
			}

			@Override
			public void onAdLoadSucceeded(InMobiNative ad) {
				super.onAdLoadSucceeded(ad);
				LogUtil.w("Inmobi native onAdLoadSucceeded");
				if (null != adView) {
					// Clears whatever the ad view showed before, so only this ad's layout remains.
					adView.removeAllViews();
					View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_inmobi_native, null, false);
					titleView = (TextView) convertView.findViewById(R.id.caption);
					descView = (TextView) convertView.findViewById(R.id.content);
					container_view = (LinearLayout) convertView.findViewById(R.id.container_view);
					pb = (ProgressBar) convertView.findViewById(R.id.pb);
					btn = (Button) convertView.findViewById(R.id.btn);

					// The progress bar and button start hidden, and nothing in this class makes
					// them visible again.
					pb.setMax(100);
					pb.setVisibility(View.INVISIBLE);
					btn.setVisibility(View.GONE);
					titleView.setText(ad.getAdTitle());
					descView.setText(ad.getAdDescription());
					container_view.setVisibility(View.VISIBLE);
					container_view.removeAllViews();
					// The primary view is built at the ad view's current width, with the inflated
					// layout and the ad view passed alongside, and placed in the emptied
					// container.
					container_view.addView(ad.getPrimaryViewOfWidth(activity, convertView, adView, adView.getWidth()));

					adView.addView(convertView);
					// The fill is pushed after the layout is attached, even when no host listener
					// exists.
					pushOnFill(adView, ration);
				}
			}

			@Override
			public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
				super.onAdLoadFailed(ad, status);
				LogUtil.d(" Inmobi native  Failed to load ad. " + status.getMessage());
				if (checkAggAdListener()) {
					// The native path rotates even without a host listener.
					iAdListener.onNoAD(new AdMessage(10000, "No Ad."));
				}

				if (null != adView) {
					adView.rotateThreadedPri(0);
				}
			}

			@Override
			public void onAdFullScreenDismissed(InMobiNative ad) {
				super.onAdFullScreenDismissed(ad);
				LogUtil.d(" Inmobi native onAdFullScreenDismissed.");
			}

			@Override
			public void onAdFullScreenWillDisplay(InMobiNative ad) {
				super.onAdFullScreenWillDisplay(ad);
				LogUtil.d(" Inmobi native onAdFullScreenWillDisplay.");
			}

			@Override
			public void onAdFullScreenDisplayed(InMobiNative ad) {
				super.onAdFullScreenDisplayed(ad);
				LogUtil.d("onAdFullScreenDisplayed.");
			}

			@Override
			public void onUserWillLeaveApplication(InMobiNative ad) {
				super.onUserWillLeaveApplication(ad);
				LogUtil.d(" Inmobi native onUserWillLeaveApplication.");
				if (checkAggAdListener()) {
					iAdListener.onADLeftApplication();
				}
			}

			@Override
			public void onAdImpressed(InMobiNative ad) {
				super.onAdImpressed(ad);
				LogUtil.d(" Inmobi native onAdImpressed.");
				if (checkAggAdListener()) {
					// An impression counts as a presentation; both it and pushOnShow run only when
					// a host listener exists.
					iAdListener.onADPresent();
					pushOnShow(adView, ration);
				}
			}

			@Override
			public void onAdClicked(InMobiNative ad) {
				super.onAdClicked(ad);
				LogUtil.d(" Inmobi native onADClicked.");
				// The click is reported and pushed only when a host listener exists.
				if (checkAggAdListener()) {
					iAdListener.onADClicked();
					pushOnclick(adView, ration);
				}
			}

			@Override
			public void onAdStatusChanged(InMobiNative ad) {
				super.onAdStatusChanged(ad);
				LogUtil.d(" Inmobi native onAdStatusChanged.");
				// Downloader states are only logged; no listener or view is updated.
				if (ad.getDownloader().getDownloadStatus() == 0) {
					LogUtil.d(" Inmobi native onAdStatusChanged " + ad.getDownloader().getDownloadProgress());
				}
				if (ad.getDownloader().getDownloadStatus() == 1) {
					LogUtil.d(" Inmobi native onAdStatusChanged OPEN");
				}
			}

			@Override
			public void onRequestPayloadCreated(byte[] bytes) {
				super.onRequestPayloadCreated(bytes);
				LogUtil.d(" Inmobi native onRequestPayloadCreated.");
			}

			@Override
			public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
				super.onRequestPayloadCreationFailed(status);
				LogUtil.d(" Inmobi native onRequestPayloadCreationFailed.");
			}
		};

		// Added before any SDK call; the list keeps every listener this adapter has built.
		mNativeListener.add(nativeAdEventListener);

		if (null != mNativeListener.get(0)) {
			// The SDK is initialised with key1 on each handle() call.
			InMobiSdk.init(activity, ration.getKey1());
			if (PluginManager.getRunMode().getValue()) {
				InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
			}
			// The previous native object is destroyed first so that only one stays live, though
			// its listener stays in mNativeListener.
			if (null != inMobiNative) {
				inMobiNative.destroy();
			}
			// key2 must be a decimal long; otherwise NumberFormatException leaves this method
			// after any previous native object has already been destroyed.
			inMobiNative = new InMobiNative(activity, Long.parseLong(ration.getKey2()), nativeAdEventListener);
			// Enables the downloader whose status onAdStatusChanged logs.
			inMobiNative.setDownloaderEnabled(true);
			inMobiNative.load();
			mNativeAds.add(inMobiNative);
		} else {
			if (checkAggAdListener()) {
				iAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
			}
			if (null != adView) {
				adView.rotateThreadedPri(0);
			}
		}
	}

	@Override
	public void clean() {
		super.clean();
		// Destroys and nulls the current object, so a second clean() does nothing; earlier objects
		// in mNativeAds were destroyed when handle() replaced them.
		if (null != inMobiNative) {
			inMobiNative.destroy();
			inMobiNative = null;
		}
	}

	@Override
	public int networkType() {
		// Fixed network type; the interstitial adapter returns 5204.
		return 5203;
	}

	/**
	 * Returns true only when a host listener exists, looking it up once from the view's config
	 * manager (which must implement IAdListenerManager) and caching a non-null result; returns
	 * false if the view is gone.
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
