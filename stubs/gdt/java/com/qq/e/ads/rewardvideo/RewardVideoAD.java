// Stand-in for the GDT SDK class RewardVideoAD. Not the real SDK: loadAD with a non-empty app id and
// position id reports onADLoad and onVideoCached on the main thread (an empty id: onError); the ad expires
// 30 minutes (elapsed realtime) after the load. showAD plays the "video" as a placeholder ("GDT video") in a
// dialog over the activity and reports onADShow, onADExpose, onReward and onVideoComplete; a tap on it reports
// onADClick, closing the dialog reports onADClose. Callbacks come on the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    /**
     * volumeOn is ignored in this stub; in the GDT SDK it sets whether the video starts with
     * sound.
     */
    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener,
                         boolean volumeOn) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(1, "no ad: empty app id or position id"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
            listener.onADLoad();
            main.post(listener::onVideoCached);
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        main.post(() -> {
            TextView video = new TextView(activity);
            video.setText("GDT video");
            video.setGravity(Gravity.CENTER);
            video.setTextColor(Color.WHITE);
            video.setBackgroundColor(Color.rgb(0x60, 0x20, 0x80));
            video.setMinHeight(100);
            video.setOnClickListener(v -> listener.onADClick());
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(video);
            dialog.setOnDismissListener(d -> listener.onADClose());
            dialog.show();
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
        });
    }
}
