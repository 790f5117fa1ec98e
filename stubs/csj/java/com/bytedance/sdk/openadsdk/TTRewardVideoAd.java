// Stand-in for the CSJ SDK class TTRewardVideoAd (not the real SDK): showRewardVideoAd plays the "video" as a
// placeholder in a dialog over the activity and reports onAdShow, then onVideoComplete (the placeholder has
// played once it shows); a tap on it is onAdVideoBarClick, closing the dialog is onAdClose. Callbacks are posted
// to the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class TTRewardVideoAd {

    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** No download ever starts for the placeholder, so the listener is not called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        TextView video = TTAdNative.placeholder(activity, Color.rgb(0x80, 0x30, 0xA0));
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(new Runnable() {
                    public void run() {
                        listener.onAdVideoBarClick();
                    }
                });
            }
        });
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                post(new Runnable() {
                    public void run() {
                        listener.onAdClose();
                    }
                });
            }
        });
        dialog.show();
        post(new Runnable() {
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
            }
        });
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
