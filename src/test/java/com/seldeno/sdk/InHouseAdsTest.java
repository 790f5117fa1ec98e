/*
 * Drives each ad kind of the in-house network through the SDK facade on a Robolectric activity,
 * then checks the views built, the listener events recorded in order and the HTTP requests logged
 * by the test server. Each test gets a view from sdk(), attaches it with show, and polls with
 * waitFor until an event or a request count appears, because loading and pings arrive
 * asynchronously. The helpers tap and currentWebView reach into the banner's view tree, so they
 * depend on a BannerView2 whose first child is a ViewFlipper.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.seldeno.sdk.ads.banner.BannerView;
import com.seldeno.sdk.ads.interstitial.InterstitialView;
import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.splash.SplashView;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.thread.RotateTask;
import com.seldeno.sdk.comm.util.StringUtil;
import com.seldeno.sdk.comm.view.BannerView2;
import com.seldeno.sdk.comm.view.InterstitialView2;
import com.seldeno.sdk.comm.view.SplashView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Hashtable;

/** The in-house network's banner, splash, interstitial and native ads, stats and tracking, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InHouseAdsTest extends SdkTestBase {

    /**
     * Sends a down at (10,10) and an up 50 ms later at (12,11), so click macros see different down
     * and up points; the parameter-banner test expects dx=10, dy=10, ux=12 and uy=11 from exactly
     * these values.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 11, 0));
    }

    /**
     * Child 0 of the banner is the BannerView2, its child 0 the ViewFlipper, and the flipper's
     * current view is the WebView holding the ad; a ClassCastException here means that layout
     * changed.
     */
    private WebView currentWebView(BannerView banner) {
        BannerView2 view = (BannerView2) banner.getChildAt(0);
        return (WebView) ((ViewFlipper) view.getChildAt(0)).getCurrentView();
    }

    @Test
    public void htmlBannerIsLoadedIntoTheWebViewAndReported() {
        BannerView banner = sdk().getBannerView(activity, "banner-html", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        assertEquals("[receive, present]", events.toString());
        String html = shadowOf(currentWebView(banner)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src='http://app.adserver.example/img/640x100.png'"));
        assertTrue(html, html.contains("src=\"http://app.adserver.example/track/imp?ad=p-banner-html\""));
        // The fill (res) and show (view) stats pings are sent asynchronously, and each must arrive
        // exactly once.
        waitFor("fill and show pings", () -> server.requests("key=banner-html-OTHER-res").size() == 1
                && server.requests("key=banner-html-OTHER-view").size() == 1);
        // Both stats pings carry the MD5 of banner.token, so exactly those two requests match.
        assertEquals(2, server.requests("&token=" + StringUtil.toMD5(banner.token)).size());

        // Destroying the banner removes every child view.
        banner.destroy();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void parameterBannerClickFiresTrackingAndOpensTheClickUrl() {
        BannerView banner = sdk().getBannerView(activity, "banner-param", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        String html = shadowOf(currentWebView(banner)).getLastLoadDataWithBaseURL().data;
        // The loaded markup still holds the __DOWN_X__ macro and an HTML-escaped &amp; in the
        // link; the opened intent below must have both resolved, x=10 from the tap's down point
        // and a plain &.
        assertTrue(html, html.contains("<a href=\"http://app.adserver.example/landing?ad=p-banner-param&amp;x=__DOWN_X__"));

        tap(currentWebView(banner));
        waitFor("click", () -> events.has("click"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://app.adserver.example/landing?ad=p-banner-param&x=10&y=10", opened.getDataString());
        // Third-party click tracking gets the down point as dx/dy and the up point as ux/uy,
        // matching the coordinates used by tap.
        waitFor("click tracking and ping", () -> !server.requests("/track/click?ad=p-banner-param&dx=10&dy=10&ux=12&uy=11").isEmpty()
                && !server.requests("key=banner-param-OTHER-click").isEmpty());
    }

    @Test
    public void statsPingsCarryTheBaseInfoAsItWasEncoded() throws Exception {
        BannerView banner = sdk().getBannerView(activity, "banner-param", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        tap(currentWebView(banner));
        // Fill, show and click each send one stats ping under the banner-param-OTHER- key, three
        // in all.
        waitFor("fill, show and click pings", () -> server.requests("key=banner-param-OTHER-").size() == 3);
        for (String ping : server.requests("key=banner-param-OTHER-")) {
            // The regex needs an & on both sides of req, so req must sit between other parameters;
            // its value is URL-decoded here and Base64-decoded on the next line.
            String sent = URLDecoder.decode(ping.replaceAll(".*&req=([^&]*)&.*", "$1"), "UTF-8");
            String info = new String(Base64.decode(sent, Base64.DEFAULT));
            assertTrue(info, info.startsWith(banner.publicUrl + "&adtype="));
            // Re-encoding the decoded text with Base64.DEFAULT, line breaks included, must give
            // back the exact string sent, so the ping carries the base info unchanged from how it
            // was encoded.
            assertEquals(new String(Base64.encode(info.getBytes(), Base64.DEFAULT)), sent);
        }
    }

    @Test
    public void splashIsFullScreenWithSkipThatDismisses() {
        SplashView splash = sdk().getSplashAdView(activity, "splash", events);
        show(splash);
        waitFor("present", () -> events.has("present"));
        SplashView2 view = (SplashView2) splash.getChildAt(0);
        // Child 0 of SplashView2 is the ImageView with the decoded bitmap, child 1 the skip
        // control.
        assertNotNull(((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap());
        View skip = view.getChildAt(1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getChildAt(0).getLayoutParams().width);

        // A tap on the splash reports click and sends one click ping but does not dismiss; only
        // skip does, after which the splash holds no children.
        tap(view);
        waitFor("click ping", () -> server.requests("key=splash-OTHER-click").size() == 1);
        skip.performClick();
        assertEquals("[present, click, dismiss]", events.toString());
        assertEquals(0, splash.getChildCount());
        // The fill ping may still be in flight after dismissal, so it is polled.
        waitFor("fill ping", () -> !server.requests("key=splash-OTHER-res").isEmpty());
    }

    @Test
    public void interstitialShowsImageAndCloseRemovesIt() {
        InterstitialView interstitial = sdk().getInterstitialView(activity, "interstitial", events);
        show(interstitial);
        waitFor("present", () -> events.has("present"));
        View close = interstitial.findViewById(R.id.dialog_close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertNotNull(((ImageView) interstitial.findViewById(R.id.content_image)).getDrawable());
        waitFor("impression tracking", () -> !server.requests("/track/imp?ad=p-interstitial").isEmpty());

        // Closing fires close, detaches the interstitial from its parent and marks it closed.
        close.performClick();
        assertTrue(events.toString(), events.has("close"));
        assertNull(interstitial.getParent());
        assertTrue(interstitial.isClosed());
    }

    @Test
    public void nativeShowsImageAndTitleThenClickAndClose() {
        NativeADView nativeAd = sdk().getNativeView(activity, "native", events);
        show(nativeAd);
        waitFor("present", () -> events.has("present"));
        assertEquals("Native ad title", ((TextView) nativeAd.findViewById(R.id.displaytitle)).getText().toString());
        assertEquals(View.VISIBLE, nativeAd.findViewById(R.id.imageContainer).getVisibility());

        ((ViewGroup) nativeAd.findViewById(R.id.displaytitle).getParent()).performClick();
        // Both the click ping and the landing activity start happen asynchronously, so
        // peekNextStartedActivity is polled instead of read once.
        waitFor("click ping and landing", () -> !server.requests("key=native-OTHER-click").isEmpty()
                && shadowOf(activity).peekNextStartedActivity() != null);
        nativeAd.findViewById(R.id.close_btn).performClick();
        assertTrue(events.toString(), events.has("close"));
        assertEquals(0, nativeAd.getChildCount());
    }

    @Test
    public void bannerShowsAPushedViewAndRotatesNoMoreOnceDestroyed() throws Exception {
        BannerView banner = sdk().getBannerView(activity, "banner-param", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        TextView pushed = new TextView(activity);
        // A pushed view replaces the ad content as the banner's first child.
        banner.pushSubView(pushed);
        assertSame(pushed, banner.getChildAt(0));

        AdNetworkAdapter adapter = banner.getAdapter();
        banner.destroy();
        new RotateTask(banner).run(); // the rotation scheduled after the impression comes due
        // The sleep and idle wait let any work posted by the rotation run; an unchanged adapter
        // then shows the destroyed banner did not rotate.
        Thread.sleep(1000);
        waitFor("idle", () -> true);
        assertSame(adapter, banner.getAdapter());
    }

    @Test
    public void viewWithoutAnAdAsksAgainWhenShownAgain() {
        // Built directly with a placement id for which the server has no ad, so the first load
        // ends in noad with code 10000.
        InterstitialView2 view = new InterstitialView2(activity, "p-missing", new Hashtable<>());
        view.setAggAdListener(events);
        show(view);
        waitFor("no ad", () -> events.has("noad:10000"));
        // Hiding and re-showing the window through ViewRootImpl toggles visibility; becoming
        // visible after a no-ad must send a second request for p-missing.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);
        waitFor("hidden", () -> true);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        waitFor("second request", () -> server.requests("\"ads_id\":\"p-missing\"").size() == 2);
        view.destroy();
    }

    @Test
    public void placementWithoutRationOfTheKindEndsInNoAd() {
        // The placement has no ration of the banner kind, so no ad request is ever posted.
        show(sdk().getBannerView(activity, "interstitial-only", events));
        waitFor("no ad", () -> events.has("noad:10000"));
        assertTrue(server.requests("POST").isEmpty());
    }

    @Test
    public void refusedKeyShowsNothingAndStops() throws Exception {
        BannerView banner = sdk().getBannerView(activity, "no-such-key", events);
        show(banner);
        // An unknown key makes the config fetch fail, and it is retried exactly once.
        waitFor("config retried once", () -> server.requests("fresh.s?key=no-such-key").size() == 2);
        // The pause gives any further retry time to appear; afterwards only the two config fetches
        // exist, and no view or event was produced.
        Thread.sleep(1500);
        waitFor("idle", () -> true);
        assertEquals(2, server.requests().size());
        assertEquals(0, banner.getChildCount());
        assertEquals("[]", events.toString());
    }
}
