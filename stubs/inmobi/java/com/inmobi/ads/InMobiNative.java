/*
 * Stand-in for the InMobi SDK class com.inmobi.ads.InMobiNative (not the real SDK): only the members
 * the channel_inmobi adapters call. load() answers on the main thread: a positive placement id is
 * received and loaded with a fixed title and description, any other id fails. The primary view is a
 * plain placeholder standing for the ad's media, 9/16 as high as the given width (or as the screen's
 * width when none is given); once it is on screen the ad counts as impressed, and tapping it is the click.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {

    /** Download state of an app-install ad; the stand-in never downloads. */
    public static class Downloader {
        public int getDownloadStatus() {
            return -1;
        }

        public int getDownloadProgress() {
            return 0;
        }
    }

    private final long placementId;
    private final NativeAdEventListener listener;
    private final Downloader downloader = new Downloader();
    private volatile boolean destroyed;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setDownloaderEnabled(boolean enabled) {
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill for placement " + placementId));
                return;
            }
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public String getAdTitle() {
        return "InMobi native title";
    }

    public String getAdDescription() {
        return "InMobi native description";
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        TextView ad = InMobiBanner.placeholder(context);
        int mediaWidth = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
        ad.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                mediaWidth * 9 / 16));
        ad.setOnClickListener(v -> listener.onAdClicked(this));
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdImpressed(InMobiNative.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return ad;
    }

    public void destroy() {
        destroyed = true;
    }
}
