// Stand-in for the GDT SDK class NativeUnifiedADData. Not the real SDK: a plain app ad ("GDT ad") whose
// poster image is served by the server stand-in; no CTA text. bindAdToView reports onADExposed once the
// container is attached to a window; a click on a clickable view reports onADClicked and, for an app not yet
// downloaded (status 0), takes the app to downloaded (status 8) and reports onADStatusChanged. preloadVideo
// reports onVideoCached on the main thread; bindMediaView puts a "GDT video" placeholder into the media view.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData {
    int patternType = 1;
    private int appStatus;
    private NativeADEventListener eventListener;

    public int getAdPatternType() {
        return patternType;
    }

    public String getTitle() {
        return "GDT ad";
    }

    public String getDesc() {
        return "GDT native ad placeholder";
    }

    public String getImgUrl() {
        return "http://app.adserver.example/img/640x320.png";
    }

    public String getCTAText() {
        return null;
    }

    public void bindCTAViews(List<View> views) {
    }

    public boolean isAppAd() {
        return true;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return 0;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                eventListener.onADClicked();
                if (appStatus == 0) {
                    appStatus = 8;
                    eventListener.onADStatusChanged();
                }
            });
        }
        container.post(() -> eventListener.onADExposed());
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void preloadVideo(VideoPreloadListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onVideoCached);
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        TextView video = new TextView(mediaView.getContext());
        video.setText("GDT video");
        mediaView.removeAllViews();
        mediaView.addView(video);
    }

    public void resume() {
    }

    public void destroy() {
    }
}
