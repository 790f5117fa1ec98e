/*
 * Adapts the GDT splash SDK to the ad layout: handle builds a SplashAD from the ration's two keys
 * and shows it in the layout, with this adapter as its listener. The SplashADListener callbacks
 * relay to the splash listener taken from the layout's config manager and report fill, show and
 * click through the base class, while a failure hands control to the next network. An activity
 * callback registered once per adapter toggles canJump on pause and resume. That flag and
 * isOnclick decide when dismissal is forwarded, so a user who taps through is not dismissed until
 * they come back.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.AppInitializer;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.ISplashManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAdapter extends AdNetworkAdapter implements SplashADListener {
    private Activity mActivity;
    private SplashAD splashAD = null;
    private ISplashAdListener iSplashAdListener = null;

    @Override
    public void load(AdLoadRequest request) {
        try {
            // Probes for the GDT splash class, so an app built without that library only logs the
            // failure; super.load is then never reached and no ad is requested.
            Class.forName("com.qq.e.ads.splash.SplashAD");
            super.load(request);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtSplashAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt splash");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        mActivity = adsLayout.activityReference.get();
        if (mActivity == null) {
            return;
        }
        if (!isRegister) {
            // Assigns the AppInitializer singleton's single callback field, replacing any callback
            // it held before. It is done once per adapter instance, guarded by isRegister.
            AppInitializer.getInstance(mActivity).callback = new AppInitializer.ActivityCallback() {
                @Override
                public final void onResumed(Activity activity) {
                    if (activity == mActivity) {
                        // Trace: pause sets canJump false, and the next resume finds it false and
                        // only sets it true. A second resume with no pause in between finds it
                        // true and calls adDismissed.
                        if (canJump) {
                            adDismissed();
                        }
                        canJump = true;

                    }
                }

                @Override
                public final void onPaused(Activity activity) {
                    if (mActivity == activity) {
                        canJump = false;
                    }
                }

                @Override
                public final void onDestroyed(Activity activity) {

                }
            };
            isRegister = true;
        }
        // Both slot keys come from the ration, and this adapter receives every SplashADListener
        // callback for the ad.
        splashAD = new SplashAD(mActivity, null, ration.getKey1(),
                ration.getKey2(), this, 0);
        splashAD.fetchAndShowIn(adsLayout);

    }

    @Override
    public void onADDismissed() {
        adDismissed();
    }

    /**
     * Trace: without a click, the listener is told at once, and canJump is set true if it was
     * false. After a click with canJump false, nothing is sent and canJump becomes true, so the
     * later resume calls this again and the clicked branch then notifies.
     */
    public void adDismissed() {
        LogUtil.d("Gdt splash onADDismissed");
        if (!isOnclick) {
            if (checkSplashAdListener()) {
                iSplashAdListener.onADDismissed();
            }
        }
        if (canJump) {
            if (isOnclick) {
                if (checkSplashAdListener()) {
                    iSplashAdListener.onADDismissed();
                }
            }

        } else {
            canJump = true;
        }
    }

    @Override
    public void onNoAD(AdError error) {

        LogUtil.d("Gdt splash  onNoAdscode = " + error.getErrorCode() + " msg =" + error.getErrorMsg());
        BaseAdView adsLayout = adsLayoutReference.get();
        if (checkSplashAdListener()) {
            // Reports a fixed code and text instead of the GDT error, then rotates to the next
            // network even when no listener could be found.
            iSplashAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
        }
        if (adsLayout != null) {
            adsLayout.rotateThreadedPri(0);
        }
    }

    @Override
    public void onADPresent() {
        LogUtil.d("Gdt splash onADPresent");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        if (checkSplashAdListener()) {
            iSplashAdListener.onADPresent();
            // The show is reported only when a splash listener is available.
            super.pushOnShow(adsLayout, ration);
        }
    }

    @Override
    public void onADClicked() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // Set before notifying, so that adDismissed holds the dismissal until the user returns to
        // the activity.
        isOnclick = true;
        LogUtil.d("Gdt splash onADClicked");
        if (checkSplashAdListener()) {
            iSplashAdListener.onADClicked();
            super.pushOnclick(adsLayout, ration);
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        if (checkSplashAdListener()) {
            iSplashAdListener.onADTick(millisUntilFinished);
        }
    }

    @Override
    public void onADExposure() {
        LogUtil.d("Gdt splash onADExposure");

    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        LogUtil.d("gdt onADLoaded");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout != null) {
            // expireTimestamp is not used; only the fill is reported.
            super.pushOnFill(adsLayout, ration);
        }
    }

    @Override
    public int networkType() {
        return 5102;
    }

    @Override
    public void clean() {
        super.clean();
        if (splashAD != null) {
            splashAD = null;
        }
    }

    private boolean checkSplashAdListener() {
        if (iSplashAdListener == null) {
            BaseAdView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            }
            // The listener is fetched lazily and cached for later callbacks. The cast requires the
            // layout's config manager to implement ISplashManager, and a null result leaves the
            // cache empty so a later call tries again.
            iSplashAdListener = ((ISplashManager) adsLayout.adsConfigManager).getSplashAdListener();
            return iSplashAdListener != null;
        }
        return true;
    }

    public boolean canJump = false;
    public boolean isOnclick = false;
    private boolean isRegister = false;
}
