/*
 * Reads an ad kind and a placement key from the launching Intent, sets up the SDK, and asks it for
 * that kind of ad, passing the activity as every listener. Banner, splash, interstitial and native
 * ads come back as Views that fill a bare FrameLayout. A reward video has no View; it is loaded
 * through a handler and shown once its video is cached. Each callback prints one line, so the
 * output is a trace of the SDK's events in order.
 */
package com.seldeno.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.seldeno.sdk.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.constants.RunMode;
import com.seldeno.sdk.comm.managers.ADManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener;

/**
 * An app's use of the SDK: init, then one ad kind ("banner", "splash", "interstitial", "native" or
 * "reward") for the placement key in the intent's extras, printing each listener callback.
 */
public class ExampleActivity extends Activity implements IAdListener, ISplashAdListener, RewardVideoListener {

    /**
     * Set only in the reward branch of onCreate; onVideoCached uses it to show the loaded video.
     */
    private ReWardVideoHandler rewardVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        // The run mode is set before init in one chain, so init runs with the mode already chosen.
        ADManager sdk = ADManager.getInstance(this).setDebug(RunMode.RELEASE).init(this);
        String key = getIntent().getStringExtra("key");
        View ad = null;
        // The kind extra must be present: switching on a null String throws NullPointerException.
        switch (getIntent().getStringExtra("kind")) {
            case "banner": ad = sdk.getBannerView(this, key, this); break;
            case "splash": ad = sdk.getSplashAdView(this, key, this); break;
            case "interstitial": ad = sdk.getInterstitialView(this, key, this); break;
            case "native": ad = sdk.getNativeView(this, key, this); break;
            // A reward video yields no View, so ad stays null and nothing is added to the layout.
            case "reward":
                rewardVideo = sdk.getReWardVideoHandler();
                rewardVideo.load(this, key);
                rewardVideo.setRewardVideoListener(this);
                break;
            default: print("unknown kind " + getIntent().getStringExtra("kind"));
        }
        if (ad != null) {
            // MATCH_PARENT in both directions makes the ad fill the whole frame.
            layout.addView(ad, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Each call writes exactly one line, so a host counting lines can tell when callbacks stop
     * arriving.
     */
    private static void print(String event) {
        System.out.println("[example] " + event);
    }

    @Override public void onADReceive() { print("onADReceive"); }
    @Override public void onADPresent() { print("onADPresent"); }
    @Override public void onADClicked() { print("onADClicked"); }
    @Override public void onADClose() { print("onADClose"); }
    @Override public void onNoAD(AdMessage message) { print("onNoAD " + message); }
    @Override public void onADDismissed() { print("onADDismissed"); }
    @Override public void onADLeftApplication() { print("onADLeftApplication"); }
    @Override public void onADTick(long millis) { print("onADTick " + millis); }

    @Override public void onVideoLoadSuccess() { print("onVideoLoadSuccess"); }
    @Override public void onVideoLoadFail(String msg) { print("onVideoLoadFail " + msg); }
    @Override public void onAdShow() { print("onAdShow"); }
    @Override public void onShowFail(String msg) { print("onShowFail " + msg); }
    @Override public void onVideoAdClicked() { print("onVideoAdClicked"); }
    @Override public void onVideoComplete(String msg) { print("onVideoComplete " + msg); }
    @Override public void onAdClose() { print("onAdClose"); }

    /**
     * Showing waits for this callback, so the video plays only once it is cached; rewardVideo is
     * non-null here only when onCreate took the reward branch.
     */
    @Override
    public void onVideoCached() {
        print("onVideoCached");
        rewardVideo.show();
    }
}
