// Stand-in for the CSJ SDK class TTSplashAd (not the real SDK): a splash ad whose view is a placeholder with a
// "Skip" button. Attached to a window it reports onAdShow and counts down SHOW_MS, then onAdTimeOver; "Skip"
// ends it at once with onAdSkip; a tap on the ad is onAdClicked. Callbacks are posted to the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {

    static final long SHOW_MS = 5000;
    /**
     * Fixed at 2 for every ad here. In the real SDK, the interaction type depends on the served
     * ad.
     */
    private static final int INTERACTION_TYPE = 2;

    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean ended;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = new FrameLayout(context);
        TextView ad = TTAdNative.placeholder(context, Color.rgb(0x20, 0x90, 0x50));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(new Runnable() {
                    public void run() {
                        listener.onAdClicked(view, INTERACTION_TYPE);
                    }
                });
            }
        });
        view.addView(ad, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(new Runnable() {
                    public void run() {
                        listener.onAdSkip();
                    }
                });
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                post(new Runnable() {
                    public void run() {
                        listener.onAdShow(view, INTERACTION_TYPE);
                    }
                });
                TTAdNative.MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        end(new Runnable() {
                            public void run() {
                                listener.onAdTimeOver();
                            }
                        });
                    }
                }, SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /** No download ever starts for the placeholder, so the listener is not called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    private void end(Runnable event) {
        if (!ended) {
            ended = true;
            post(event);
        }
    }

    private void post(final Runnable event) {
        TTAdNative.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.run();
                }
            }
        });
    }
}
