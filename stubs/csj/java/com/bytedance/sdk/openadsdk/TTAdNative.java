// Stand-in for the CSJ SDK class TTAdNative (not the real SDK): loads express (banner, interstitial, native),
// splash and reward video ads. A usable (non-empty) code id fills with a plain placeholder; an empty one fires
// onError. Every callback comes on the main thread, posted after the call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int ERROR_NO_CODE_ID = -1;
    /** A splash answer takes this long (on the main thread's clock). */
    static final long SPLASH_FETCH_MS = 300;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final boolean interstitial) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(context, slot, interstitial));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /** The answer comes SPLASH_FETCH_MS after the call; if by then timeout ms have passed, onTimeout instead. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        final long deadline = SystemClock.uptimeMillis() + timeout;
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.uptimeMillis() > deadline) {
                    listener.onTimeout();
                } else if (TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        }, SPLASH_FETCH_MS);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }

    /** The placeholder every stand-in ad shows. */
    static TextView placeholder(Context context, int colour) {
        TextView view = new TextView(context);
        view.setText("CSJ ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setMinHeight(100);
        return view;
    }
}
