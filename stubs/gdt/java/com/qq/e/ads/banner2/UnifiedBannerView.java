// Stand-in for the GDT SDK class UnifiedBannerView. Not the real SDK: loadAD with a non-empty app id and
// position id fills the view on the main thread with a plain placeholder ("GDT ad", whose click reports
// onADClicked, and a close mark reporting onADClosed) and reports onADReceive; onADExposure follows when the
// view is attached to a window. An empty id reports onNoAD.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Empty in this stub; in the GDT SDK it sets the banner's auto-refresh interval in seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad: empty app id or position id"));
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("GDT ad");
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setOnClickListener(v -> listener.onADClicked());
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setOnClickListener(v -> listener.onADClosed());
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
            listener.onADReceive();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onADExposure();
    }

    public void destroy() {
    }
}
