/*
 * Stand-in for the InMobi SDK class com.inmobi.ads.InMobiBanner (not the real SDK): only the members
 * the channel_inmobi adapters call. load() answers on the main thread: a positive placement id fills
 * the banner with a plain placeholder view (tapping it is the ad's click), any other id fails.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends RelativeLayout {

    public enum AnimationType { ROTATE_HORIZONTAL_AXIS }

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    /**
     * Ignored in this stub; the InMobi SDK uses it for the transition between refreshed banner
     * ads.
     */
    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill for placement " + placementId));
                return;
            }
            TextView ad = placeholder(getContext());
            ad.setOnClickListener(v -> listener.onAdClicked(this, new HashMap<>()));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoadSucceeded(this);
            listener.onAdDisplayed(this);
        });
    }

    /** The placeholder every stand-in ad shows: a coloured box saying "InMobi ad". */
    static TextView placeholder(Context context) {
        TextView ad = new TextView(context);
        ad.setText("InMobi ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF2E7D32);
        return ad;
    }
}
