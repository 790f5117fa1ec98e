/*
 * Runs the InMobi banner, native and interstitial adapters through the SDK facade with a
 * Robolectric-instrumented InMobi SDK, checking listener events, the view each adapter inserts and
 * the stats pings tagged INMOBI. The interstitial tests advance the main looper's clock by hand,
 * since the dialog is shown one second after load, or on load when loading takes longer.
 * LoadInTwoSeconds is a shadow installed for one test that delays InMobi's load callbacks by two
 * seconds. The last two tests check fallback from a failing or malformed InMobi ration to an
 * in-house ad.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.seldeno.sdk.ads.banner.BannerView;
import com.seldeno.sdk.ads.interstitial.InterstitialView;
import com.seldeno.sdk.ads.nativ.NativeADView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** InMobi's banner, native and interstitial through ADManager with the InMobi stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InmobiAdaptersTest extends SdkTestBase {

    /**
     * Passes only when each named event's stats ping was sent exactly once; the trailing & keeps,
     * for example, res from matching a longer key.
     */
    private void waitForPings(String... events) {
        waitFor("stats pings", () -> {
            for (String event : events) {
                if (server.requests("/tj/sdk?key=inmobi-INMOBI-" + event + "&").size() != 1) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void bannerFillsDisplaysAndReportsItsClick() {
        BannerView banner = sdk().getBannerView(activity, "inmobi", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        ((InMobiBanner) banner.getChildAt(0)).getChildAt(0).performClick();
        // The click is recorded by the time performClick returns, so no wait comes before this
        // check.
        assertEquals("[receive, present, click]", events.toString());
        waitForPings("res", "view", "click");
    }

    @Test
    public void nativeShowsTitleDescriptionAndPrimaryView() {
        NativeADView nativeAd = sdk().getNativeView(activity, "inmobi", events);
        show(nativeAd);
        waitFor("present", () -> events.has("present"));
        assertEquals("InMobi native title", ((TextView) nativeAd.findViewById(R.id.caption)).getText().toString());
        assertEquals("InMobi native description", ((TextView) nativeAd.findViewById(R.id.content)).getText().toString());
        // The container's first child is the primary view InMobi supplied for the ad.
        ViewGroup container = nativeAd.findViewById(R.id.container_view);
        assertEquals("InMobi ad", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(0).performClick();
        assertEquals("[receive, present, click]", events.toString());
        waitForPings("res", "view", "click");
    }

    @Test
    public void interstitialShowsOneSecondAfterLoadThenClickAndDismiss() {
        InterstitialView interstitial = sdk().getInterstitialView(activity, "inmobi", events);
        show(interstitial);
        // Two events are the two receives; the load is done, but the dialog is held back until one
        // second of main-looper time passes.
        waitFor("loaded", () -> events.list.size() == 2);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        // Idling runs anything dismiss posted to the main looper before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[receive, receive, present, click, dismiss]", events.toString());
        assertTrue(interstitial.isClosed());
        waitForPings("res", "view", "click");
    }

    @Test
    @Config(shadows = LoadInTwoSeconds.class, instrumentedPackages = "com.inmobi.ads")
    public void interstitialLoadedAfterTheSecondIsShownOnLoad() {
        show(sdk().getInterstitialView(activity, "inmobi", events));
        // load ran once, but its callbacks are posted two seconds ahead; nothing shows after one
        // second, and the ad shows as soon as the load callbacks run at two.
        waitFor("load", () -> LoadInTwoSeconds.loads == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[receive, receive, present]", events.toString());
    }

    /** The SDK answering a load two seconds (main thread's clock) after it is asked. */
    @Implements(InMobiInterstitial.class)
    public static class LoadInTwoSeconds {
        /**
         * Counts load calls across all shadowed interstitials; the test waits for it to reach one.
         */
        static volatile int loads;
        @RealObject InMobiInterstitial real;

        @Implementation
        protected void load() {
            loads++;
            // Reads InMobi's private listener field so the delayed callbacks reach the listener
            // the adapter registered.
            InterstitialAdEventListener listener = ReflectionHelpers.getField(real, "listener");
            // Posting to the main looper ties the delay to Robolectric's clock, which moves only
            // through idle or idleFor.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                listener.onAdReceived(real);
                listener.onAdLoadSucceeded(real);
            }, 2000);
        }
    }

    @Test
    public void interstitialDestroyedWithinTheSecondIsNeverShown() {
        InterstitialView interstitial = sdk().getInterstitialView(activity, "inmobi", events);
        show(interstitial);
        waitFor("loaded", () -> events.list.size() == 2);
        // Destroying within the one-second hold means the pending show never happens.
        interstitial.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedLoadReportsNoAdAndRotatesToTheNextRation() {
        show(sdk().getBannerView(activity, "inmobi-fail", events));
        waitFor("present", () -> events.has("present"));
        // The failing InMobi ration reports noad, then the next ration, the in-house parameter
        // banner, is requested once and presented.
        assertEquals("[noad:10000, receive, present]", events.toString());
        assertEquals(1, server.requests("\"ads_id\":\"p-banner-param\"").size());
    }

    @Test
    public void nonNumericPlacementIdRollsOverToTheNextRation() {
        // For all three kinds a non-numeric placement id is passed over with no noad event; each
        // ends in an in-house ad, seen as three POST requests and three presents.
        show(sdk().getBannerView(activity, "inmobi-typo", events));
        show(sdk().getNativeView(activity, "inmobi-typo", events));
        show(sdk().getInterstitialView(activity, "inmobi-typo", events));
        waitFor("in-house ads", () -> server.requests("POST").size() == 3
                && events.list.stream().filter("present"::equals).count() == 3);
        assertFalse(events.toString(), events.toString().contains("noad"));
    }
}
