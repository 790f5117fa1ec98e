// Stand-in for the GDT SDK class UnifiedInterstitialAD. Not the real SDK: loadAD with a non-empty app id
// and position id reports onADReceive on the main thread (an empty id: onNoAD); show, once received, opens a
// dialog holding a plain placeholder ("GDT ad", whose click reports onADClicked) and reports onADOpened and
// onADExposure; dismissing the dialog (or close) reports onADClosed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean received;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad: empty app id or position id"));
                return;
            }
            received = true;
            listener.onADReceive();
        });
    }

    public void show() {
        main.post(() -> {
            if (!received || dialog != null) {
                return;
            }
            TextView ad = new TextView(activity);
            ad.setText("GDT ad");
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setOnClickListener(v -> listener.onADClicked());
            dialog = new Dialog(activity);
            dialog.setContentView(ad);
            dialog.setOnDismissListener(d -> listener.onADClosed());
            dialog.show();
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    public void close() {
        main.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    public void destroy() {
    }
}
