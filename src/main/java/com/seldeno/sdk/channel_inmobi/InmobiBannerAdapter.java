/*
 * Adapts an InMobi banner to the ad layout. handle checks the layout and activity, parses the
 * placement id from key2 and then, on the UI thread, initialises the InMobi SDK with key1, builds
 * the banner, attaches an event listener, sizes and positions it, adds it to the layout and starts
 * loading. The listener forwards receive, click, show and dismiss events to the IAdListener from
 * the layout's config manager and reports fill, show and click through the base class. A load
 * failure rotates to the next network.
 */
package com.seldeno.sdk.channel_inmobi;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InmobiBannerAdapter extends AdNetworkAdapter {
    private InMobiBanner mBannerAd;
    private IAdListener iAdListener = null;

    @Override
    public void load(AdLoadRequest request) {
        try {
            // Probes for the InMobi banner class, so an app without that library only logs the
            // failure and never calls super.load.
            Class.forName("com.inmobi.ads.InMobiBanner");
            super.load(request);
        } catch (ClassNotFoundException e) {
            LogUtil.e("InmobiBanner load failed e = " + e.toString());
        }
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
    }

    @Override
    public void handle() {
        LogUtil.d("Into Inmobi banner.");
        final BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }

        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // key2 must hold a decimal long; any other text throws NumberFormatException here, before
        // the UI thread, so the caller rolls over and no banner is created.
        final long placementId = Long.parseLong(ration.getKey2());
        // The runnable and every listener callback capture the final activity and adsLayout read
        // at the start of handle. The click, display and dismiss callbacks use that captured
        // layout directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK is initialised with key1 on every handle call, before any banner is
                // built.
                InMobiSdk.init(activity, ration.getKey1());
                //调试开关打开时输出SDK调试日志
                if(PluginManager.getRunMode().getValue()){
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                }
                mBannerAd = new InMobiBanner(activity, placementId);
                //设置横幅自动刷新时发生的动画。
                mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                //为横幅广告实例设置AdListener。
                mBannerAd.setListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                        super.onAdLoadSucceeded(inMobiBanner);
                        LogUtil.d("Inmobi banner banner_______onAdLoadSucceeded");
                        // Re-reads the reference instead of using the captured layout, so a
                        // cleared layout ends the callback before anything is reported.
                        BaseAdView adsLayout = adsLayoutReference.get();
                        if (adsLayout == null) {
                            return;
                        }
                        if (checkAggAdListener()) {
                            iAdListener.onADReceive();
                        }
                        // The fill is reported whether or not a listener was found, unlike the
                        // show and click reports below, which need one.
                        pushOnFill(adsLayout, ration);
                        LogUtil.d("Inmobi banner banner_______onAdDisplayed");
                    }

                    @Override
                    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                        // Only the status message is logged. The listener always gets the same
                        // fixed code and text.
                        LogUtil.d("Inmobi banner banner_______onAdLoadFailed，inMobiAdRequestStatus："+inMobiAdRequestStatus.getMessage());

                        BaseAdView adsLayout = adsLayoutReference.get();
                        if (adsLayout == null) {
                            return;
                        }

                        if (checkAggAdListener()) {
                            iAdListener.onNoAD(new AdMessage(10000,"NoAd."));
                        }
                        // Rotation to the next network happens whether or not a listener was found.
                        if (adsLayout != null) {
                            adsLayout.rotateThreadedPri(0);
                        }
                    }

                    @Override
                    public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                        super.onAdClicked(inMobiBanner, map);
                        LogUtil.d("Inmobi banner banner_______onAdClicked");
                        if (checkAggAdListener()) {
                            iAdListener.onADClicked();
                            // Click reporting depends on a listener being found, and it uses the
                            // layout captured in handle.
                            pushOnclick(adsLayout, ration);
                        }
                    }

                    @Override
                    public void onAdDisplayed(InMobiBanner inMobiBanner) {
                        super.onAdDisplayed(inMobiBanner);
                        LogUtil.d("Inmobi banner banner_______onAdDisplayed");
                        if (checkAggAdListener()) {
                            iAdListener.onADPresent();
                            pushOnShow(adsLayout, ration);
                        }
                    }

                    @Override
                    public void onAdDismissed(InMobiBanner inMobiBanner) {
                        super.onAdDismissed(inMobiBanner);
                        LogUtil.d("Inmobi banner banner_______onAdDismissed");

                        if (adsLayout != null) {
                            // Marks the layout closed before the listener hears of the dismissal.
                            adsLayout.setClosed(true);
                        }

                        if (checkAggAdListener()) {
                            iAdListener.onADDismissed();
                        }
                    }

                    @Override
                    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                        super.onUserLeftApplication(inMobiBanner);
                        LogUtil.d("Inmobi banner banner_______onUserLeftApplication");

                    }

                    @Override
                    public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                        super.onRewardsUnlocked(inMobiBanner, map);
                        LogUtil.d("Inmobi banner banner_______onRewardsUnlocked");

                    }

                    @Override
                    public void onRequestPayloadCreated(byte[] bytes) {
                        super.onRequestPayloadCreated(bytes);
                        LogUtil.d("Inmobi banner banner_______onRequestPayloadCreated");

                    }

                    @Override
                    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
                        super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
                        LogUtil.d("Inmobi banner banner_______onRequestPayloadCreationFailed");

                    }
                });
                // Layout params are built on mBannerAd, so they must come after the banner exists
                // and before it joins the layout. The load starts last.
                setBannerLayoutParams(activity);
                adsLayout.AddSubView(mBannerAd);
                mBannerAd.load();

            }
        });

    }

    /**
     * Sizes the banner at a fixed 320×50 dp converted to pixels. For example, if dipToPx scales by
     * a density of 2.0, the banner is 640×100 px, whatever the screen width.
     */
    private void setBannerLayoutParams(Context context) {
        int bannerWidth = 320;  // banner宽(dp)
        int bannerHeight = 50;  // banner高(dp)

        int width = DeviceInfoUtil.dipToPx(context, bannerWidth);
        int height = DeviceInfoUtil.dipToPx(context, bannerHeight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // These alignment rules take effect only when the banner's parent is a RelativeLayout;
        // they pin it to the bottom centre.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBannerAd.setLayoutParams(params);
    }

    @Override
    public int networkType() {
        return 5201;
    }


    private boolean checkAggAdListener() {
        if (iAdListener == null) {
            BaseAdView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            }
            // Lazily fetched and cached. The cast requires the config manager to implement
            // IAdListenerManager, and a null result is not cached, so the next call retries.
            iAdListener = ((IAdListenerManager) adsLayout.adsConfigManager).getAdListener();
            return iAdListener != null;
        }
        return true;
    }

    @Override
    public void clean() {
        super.clean();
        // Drops only this adapter's reference; nothing here removes the banner view from the
        // layout.
        if (mBannerAd != null) {
            mBannerAd = null;
        }
    }
}
