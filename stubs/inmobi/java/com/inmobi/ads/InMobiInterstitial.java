/*
 * Stand-in for the InMobi SDK class com.inmobi.ads.InMobiInterstitial (not the real SDK): only the
 * members the channel_inmobi adapters call. load() answers on the main thread: a positive placement
 * id is received and loaded, any other id fails. show() opens a full-screen dialog with a plain
 * placeholder (tapping it is the ad's click; closing the dialog dismisses the ad).
 */
package com.inmobi.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public class InMobiInterstitial {

    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill for placement " + placementId));
                return;
            }
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = InMobiBanner.placeholder(context);
        ad.setOnClickListener(v -> listener.onAdClicked(this, new HashMap<>()));
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onAdDismissed(this));
        listener.onAdWillDisplay(this);
        dialog.show();
        listener.onAdDisplayed(this);
    }
}
