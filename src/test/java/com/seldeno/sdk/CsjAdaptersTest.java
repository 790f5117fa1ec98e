/*
 * Robolectric tests that drive the CSJ network's banner, native, interstitial, splash and reward
 * video adapters through the SDK entry points with the "csj" placements. Each test shows a view or
 * loads the reward video handler, then waits for listener events recorded in events or in Video.
 * It also counts the stats pings the test server receives for the csj-CSJ key. Splash timing is
 * driven by advancing the main looper or the system clock. Two nested shadow classes replace SDK
 * methods, one to force an empty load answer and one to make renders fail.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.seldeno.sdk.ads.banner.BannerView;
import com.seldeno.sdk.ads.interstitial.InterstitialView;
import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.ads.splash.SplashView;
import com.seldeno.sdk.comm.pi.RewardVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The CSJ network's five adapters started from ADManager with the "csj" placements. */
@RunWith(RobolectricTestRunner.class)
public class CsjAdaptersTest extends SdkTestBase {

    /**
     * Counts stats pings for one event; the trailing & stops an event name such as "res" from also
     * matching a longer name that begins with it.
     */
    private static int stats(String event) {
        return server.requests("/tj/sdk?key=csj-CSJ-" + event + "&").size();
    }

    /** The stand-in's placeholder ("CSJ ad") and its second control ("x" or "Skip") in an express or splash view. */
    private static View part(View adView, int index) {
        return ((ViewGroup) adView).getChildAt(index);
    }

    /** Lets the main thread's clock run on, for the splash answer and its countdown. */
    private static boolean later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    @Test
    public void bannerShowsTheExpressViewAndReportsShowAndClick() {
        BannerView banner = sdk().getBannerView(activity, "csj", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        assertEquals(1, banner.getChildCount());
        // The express view's first child holds the ad's text.
        TextView ad = (TextView) part(banner.getChildAt(0), 0);
        assertEquals("CSJ ad", ad.getText().toString());

        ad.performClick();
        // Stats pings reach the server asynchronously, so the wait covers them as well as the
        // click event.
        waitFor("click and stats", () -> events.has("click") && stats("res") == 1 && stats("view") == 1
                && stats("click") == 1);
        assertEquals("[receive, present, click]", events.toString());
    }

    @Test
    public void dislikeSelectionClosesTheLayout() {
        BannerView banner = sdk().getBannerView(activity, "csj", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        // The second control of the express view triggers the dislike selection, which closes and
        // empties the banner at once.
        part(banner.getChildAt(0), 1).performClick();
        assertTrue(events.toString(), events.has("close"));
        assertTrue(banner.isClosed());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void nativePushesShowAndClickOnceHoweverOftenTheyHappen() throws Exception {
        NativeADView nativeAd = sdk().getNativeView(activity, "csj", events);
        show(nativeAd);
        waitFor("present", () -> events.has("present"));
        View express = nativeAd.getChildAt(0);
        // Detaching and re-adding the view shows it again, which adds a second present event.
        root.removeView(nativeAd);
        show(nativeAd);
        // Two clicks give two click events but, as checked below, only one click ping.
        part(express, 0).performClick();
        part(express, 0).performClick();
        waitFor("second show and clicks", () -> events.list.size() == 5 && stats("view") == 1 && stats("click") == 1);
        assertEquals("[receive, present, present, click, click]", events.toString());
        // Gives any late duplicate pings time to arrive before the counts are checked.
        Thread.sleep(300);
        assertEquals(1, stats("view"));
        assertEquals(1, stats("click"));
        assertEquals(1, stats("res"));
    }

    @Test
    public void interstitialIsShownAfterRenderAndDismissClosesTheLayout() {
        InterstitialView interstitial = sdk().getInterstitialView(activity, "csj", events);
        show(interstitial);
        waitFor("present", () -> events.has("present"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        waitFor("dismiss", () -> events.has("dismiss"));
        assertTrue(interstitial.isClosed());
        assertEquals("[receive, present, dismiss]", events.toString());
    }

    @Test
    public void splashIsWrappedFullScreenAndSkipOrTimeOverDismisses() {
        SplashView splash = sdk().getSplashAdView(activity, "csj", events);
        show(splash);
        // The splash answer comes through the main looper, so each poll moves its clock on by 100
        // ms.
        waitFor("present", () -> later(100) && events.has("present"));
        View wrapper = splash.findViewById(R.id.fullscreen_view);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        // The second control inside the wrapped view skips the splash, which ends in dismiss with
        // no click event.
        part(part(wrapper, 0), 1).performClick();
        waitFor("skip", () -> events.has("dismiss"));
        // The splash reports no receive event, only present and dismiss.
        assertEquals("[present, dismiss]", events.toString());

        Events second = new Events();
        show(sdk().getSplashAdView(activity, "csj", second));
        waitFor("second present", () -> later(100) && second.has("present"));
        // Letting the countdown run 5 s without a skip also ends in dismiss.
        later(5000);
        assertEquals("[present, dismiss]", second.toString());
    }

    @Test
    public void splashAnswerLaterThanTheTimeoutIsNoAd() {
        SplashView splash = sdk().getSplashAdView(activity, "csj", events);
        show(splash);
        waitFor("no ad", () -> {
            // Moves the system clock on by 4 s per poll, so the pending answer arrives after the
            // load timeout.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
            return events.has("noad:10000");
        });
        assertEquals("[noad:10000]", events.toString());
        // A timed-out splash is both reported as noad and closed.
        assertTrue(splash.isClosed());
    }

    @Test
    public void rewardVideoIsCachedThenShownOnceThroughTheHandler() {
        Video video = new Video();
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, "csj");
        handler.setRewardVideoListener(video);
        // The listener is set after load, yet the cached event still arrives.
        waitFor("cached", () -> video.list.contains("cached"));
        handler.show();
        waitFor("shown and pinged", () -> video.list.contains("show") && stats("view") == 1);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        // A second show opens no new dialog: the latest dialog is unchanged and no event is added.
        handler.show();
        later(0);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals("[cached, show, complete]", video.list.toString());
        // The default load logs orientation 1, with two spaces after the word.
        assertTrue(logged("orientation  1"));
    }

    @Test
    public void rewardVideoLoadedForLandscapeAsksForLandscape() {
        Video video = new Video();
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        // The extra argument 2 asks for landscape, so only orientation 2 is logged.
        handler.load(activity, 2, "csj");
        handler.setRewardVideoListener(video);
        waitFor("cached", () -> video.list.contains("cached"));
        assertTrue(logged("orientation  2"));
        assertFalse(logged("orientation  1"));
    }

    @Test
    public void loadErrorIsNoAdAndRotatesToTheNextRation() {
        show(sdk().getBannerView(activity, "csj-rollover", events));
        waitFor("present", () -> events.has("present"));
        assertEquals("[noad:10000, receive, present]", events.toString());
        // The rollover shows as a single ad request naming the second ration.
        assertEquals(1, server.requests("\"ads_id\":\"p-banner-param\"").size());
    }

    @Test
    @Config(shadows = EmptyAnswer.class, instrumentedPackages = "com.bytedance.sdk.openadsdk")
    public void emptyResultIsIgnored() throws Exception {
        show(sdk().getNativeView(activity, "csj", events));
        waitFor("load", () -> EmptyAnswer.loads == 1);
        // Waits, then runs pending main-thread tasks, so any late event would have been recorded.
        Thread.sleep(500);
        later(0);
        assertEquals("[]", events.toString());
        assertEquals(1, EmptyAnswer.loads);
        // An empty list is followed by no event, no second load and no res ping.
        assertEquals(0, stats("res"));
    }

    /** The SDK answering a native load with an empty list. */
    @Implements(TTAdNative.class)
    public static class EmptyAnswer {
        static volatile int loads;

        @Implementation
        protected void loadNativeExpressAd(AdSlot slot, TTAdNative.NativeExpressAdListener listener) {
            // Counted so the test knows the load reached the SDK.
            loads++;
            // Answers at once, on the caller's thread, with no ads.
            listener.onNativeExpressAdLoad(Collections.emptyList());
        }
    }

    @Test
    @Config(shadows = FirstRenderFails.class, instrumentedPackages = "com.bytedance.sdk.openadsdk")
    public void renderFailureRotatesWithoutAListener() {
        BannerView banner = sdk().getBannerView(activity, "csj", null);
        show(banner);
        // The first render fails and the second succeeds, which leaves one child in the banner.
        waitFor("banner of the second render", () -> banner.getChildCount() == 1);
        assertEquals(2, FirstRenderFails.renders);
    }

    /** The SDK failing every other render of an express ad, the first one included. */
    @Implements(TTNativeExpressAd.class)
    public static class FirstRenderFails {
        static int renders;
        @RealObject TTNativeExpressAd real;

        @Implementation
        protected void render() {
            // renders++ % 2 reads the old count, so calls 0, 2, 4 fail and calls 1, 3, 5 render
            // for real.
            if (renders++ % 2 == 1) {
                // The @Direct reflector calls the real render instead of this shadow, so the
                // shadow does not call itself.
                reflector(Renderer.class, real).render();
                return;
            }
            // Reads the SDK object's private listener field so the failure can be reported to it.
            TTNativeExpressAd.ExpressAdInteractionListener listener = ReflectionHelpers.getField(real, "listener");
            // The failure is posted rather than called, so it reaches the listener later on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() -> listener.onRenderFail(null, "render failed", 1));
        }
    }

    @ForType(TTNativeExpressAd.class)
    interface Renderer {
        @Direct
        void render();
    }

    @Test
    public void rewardVideoBarClickWithoutAListenerIsPinged() {
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, "csj");
        handler.setRewardVideoListener(null);
        // Calls show on every poll until a dialog appears, because the load finishes
        // asynchronously.
        waitFor("shown", () -> {
            handler.show();
            return ShadowDialog.getLatestDialog() != null;
        });
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click is still pinged to the server even though no listener is set.
        waitFor("click ping", () -> stats("click") == 1);
    }

    private static boolean logged(String message) {
        // Matches whole messages logged under the agg_sdk tag.
        return ShadowLog.getLogsForTag("agg_sdk").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** Records the reward video callbacks that happen in these tests. */
    private static class Video implements RewardVideoListener {
        /**
         * Callback names, in the order they arrive.
         */
        final java.util.List<String> list = new ArrayList<>();

        @Override public void onVideoLoadSuccess() { list.add("loaded"); }
        @Override public void onVideoCached() { list.add("cached"); }
        @Override public void onVideoLoadFail(String msg) { list.add("fail"); }
        @Override public void onAdShow() { list.add("show"); }
        @Override public void onShowFail(String msg) { list.add("showfail"); }
        @Override public void onVideoAdClicked() { list.add("click"); }
        @Override public void onVideoComplete(String msg) { list.add("complete"); }
        @Override public void onAdClose() { list.add("close"); }
    }
}
