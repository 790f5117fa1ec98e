// Stand-in for the CSJ SDK class TTNativeExpressAd (not the real SDK): an express (template) ad. render() makes
// its placeholder view and reports it; onAdShow fires each time the view is attached to a window, onAdClicked on
// a tap on it, and the view's "x" picks the first filter word for the dislike callback (or shows the custom
// dislike dialog, when one is set). showInteractionExpressAd shows the view in a dialog; its dismissal is
// onAdDismiss. All callbacks are posted to the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class TTNativeExpressAd {

    /** Not a download ad (those are type 4). */
    private static final int INTERACTION_TYPE = 2;

    private final Context context;
    private final AdSlot slot;
    private final boolean interstitial;
    private final List<FilterWord> filterWords =
            Arrays.asList(new FilterWord("Not interested"), new FilterWord("Seen it too often"));
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;
    private FrameLayout view;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial) {
        this.context = context;
        this.slot = slot;
        this.interstitial = interstitial;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setDislikeDialog(Dialog dialog) {
        this.dislikeDialog = dialog;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /** No download ever starts for the placeholder, so the listener is not called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void render() {
        view = new FrameLayout(context);
        TextView ad = TTAdNative.placeholder(context, interstitial ? Color.rgb(0x30, 0x60, 0xC0) : Color.rgb(0xE0, 0x60, 0x20));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(new Event() {
                    public void to(ExpressAdInteractionListener l) {
                        l.onAdClicked(view, INTERACTION_TYPE);
                    }
                });
            }
        });
        view.addView(ad, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(context);
        close.setText("x");
        close.setPadding(12, 0, 12, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeDialog != null) {
                    dislikeDialog.show();
                } else if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, filterWords.get(0).getName());
                }
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                fire(new Event() {
                    public void to(ExpressAdInteractionListener l) {
                        l.onAdShow(view, INTERACTION_TYPE);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        fire(new Event() {
            public void to(ExpressAdInteractionListener l) {
                l.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            }
        });
    }

    /** Shows the rendered view in a dialog over the activity. */
    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                fire(new Event() {
                    public void to(ExpressAdInteractionListener l) {
                        if (l instanceof AdInteractionListener) {
                            ((AdInteractionListener) l).onAdDismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /** After destroy no callback fires. */
    public void destroy() {
        listener = null;
        dislikeCallback = null;
    }

    private interface Event {
        void to(ExpressAdInteractionListener listener);
    }

    private void fire(final Event event) {
        TTAdNative.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.to(listener);
                }
            }
        });
    }
}
