// Stand-in for the GDT SDK class SplashAD. Not the real SDK: fetchAndShowIn with a non-empty app id and
// position id reports onADLoaded on the main thread, puts a plain placeholder into the container ("GDT ad",
// whose click reports onADClicked, and a "Skip" mark reporting onADDismissed) and reports onADPresent and
// onADExposure. An empty id reports onNoAD.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;

    /**
     * skipContainer and fetchDelay are ignored here; the GDT SDK uses them as a custom skip view
     * and as the fetch timeout.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad: empty app id or position id"));
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            FrameLayout placeholder = new FrameLayout(activity);
            TextView ad = new TextView(activity);
            ad.setText("GDT ad");
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setOnClickListener(v -> listener.onADClicked());
            placeholder.addView(ad, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView skip = new TextView(activity);
            skip.setText("Skip");
            skip.setOnClickListener(v -> listener.onADDismissed());
            placeholder.addView(skip, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
            container.addView(placeholder);
            listener.onADPresent();
            listener.onADExposure();
        });
    }
}
