/*
 * Robolectric tests that drive the GDT network's banner, interstitial, splash, native and reward
 * video adapters through the SDK entry points with the "gdt" placements. They click the child
 * views the GDT SDK classes provide and check the recorded events in order. They also check server
 * pings for the gdt-GDT key, a splash dismiss held back while the activity is paused, native video
 * caching with one forced cache failure, and reward video expiry. Finally, they test the static
 * helpers that label the native download button and choose the video play policy.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.seldeno.sdk.ads.banner.BannerView;
import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.ads.splash.SplashView;
import com.seldeno.sdk.channel_gdt.GdtNativeADAdapter;
import com.seldeno.sdk.comm.pi.RewardVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** GDT's five adapters started from ADManager against the GDT SDK stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GdtAdaptersTest extends SdkTestBase {

    private void idle() {
        // Runs every task already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerJoinsTheLayoutAndReportsClickAndClose() {
        BannerView banner = sdk().getBannerView(activity, "gdt", events);
        show(banner);
        waitFor("present", () -> events.has("present"));
        UnifiedBannerView view = (UnifiedBannerView) banner.getChildAt(0);
        // In the banner view, child 0 acts as the ad and child 1 as its close control.
        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        assertEquals("[receive, present, click, close]", events.toString());
        assertTrue(banner.isClosed());
        // Three pings for the gdt-GDT key: fill, show and click.
        waitFor("fill, show and click pings", () -> server.requests("key=gdt-GDT-").size() == 3);
    }

    @Test
    public void interstitialIsShownOnReceive() {
        show(sdk().getInterstitialView(activity, "gdt", events));
        waitFor("present", () -> events.has("present"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Dismissing the dialog and then idling delivers the close event after the click.
        dialog.dismiss();
        idle();
        assertEquals("[receive, present, click, close]", events.toString());
    }

    @Test
    public void splashDismissAfterClickWaitsForTheActivityToResume() {
        sdk().InitInApplication(activity.getApplication());
        SplashView splash = sdk().getSplashAdView(activity, "gdt", events);
        show(splash);
        waitFor("present", () -> events.has("present"));
        ViewGroup placeholder = (ViewGroup) splash.getChildAt(0);
        placeholder.getChildAt(0).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // While the activity is paused, the close click below reports no dismiss yet.
        instrumentation.callActivityOnPause(activity);
        placeholder.getChildAt(1).performClick();
        assertEquals("[present, click]", events.toString());
        // Resuming the activity releases the held dismiss right after the click.
        instrumentation.callActivityOnResume(activity);
        assertEquals("[present, click, dismiss]", events.toString());
    }

    @Test
    public void nativeImageAdShowsThePosterAndItsButtonFollowsTheAppStatus() throws Exception {
        NativeADView nativeAd = sdk().getNativeView(activity, "gdt", events);
        show(nativeAd);
        // The poster image is fetched from the server, so the wait covers both the view and its
        // drawable.
        waitFor("poster", () -> nativeAd.findViewById(R.id.img_poster) != null
                && ((ImageView) nativeAd.findViewById(R.id.img_poster)).getDrawable() != null);
        assertEquals("[receive, present]", events.toString());
        assertEquals(1, server.requests("GET http://app.adserver.example/img/640x320.png").size());
        Button download = nativeAd.findViewById(R.id.btn_download);
        assertEquals("下载", download.getText().toString());
        // In this setup a click reports a click event and moves the app status, so the label turns
        // from 下载 to 安装.
        download.performClick();
        assertEquals("安装", download.getText().toString());
        assertTrue(events.has("click"));
    }

    @Test
    public void nativeVideoAdIsAttachedOnceTheVideoIsCached() {
        NativeADView nativeAd = sdk().getNativeView(activity, "gdt-native-video", events);
        show(nativeAd);
        waitFor("present", () -> events.has("present"));
        // For a video ad the media view is visible and the poster is hidden.
        assertEquals(View.VISIBLE, nativeAd.findViewById(R.id.gdt_media_view).getVisibility());
        assertEquals(View.GONE, nativeAd.findViewById(R.id.img_poster).getVisibility());
    }

    private RewardVideoListener videoEvents(Runnable onLoad) {
        return new RewardVideoListener() {
            // onLoad runs inside the load callback, before caching, which lets a test call show
            // too early.
            @Override public void onVideoLoadSuccess() { events.list.add("load"); onLoad.run(); }
            @Override public void onVideoCached() { events.list.add("cached"); }
            @Override public void onVideoLoadFail(String msg) { events.list.add("fail"); }
            @Override public void onAdShow() { events.list.add("show"); }
            @Override public void onShowFail(String msg) { events.list.add("showfail"); }
            @Override public void onVideoAdClicked() { events.list.add("click"); }
            @Override public void onVideoComplete(String msg) { events.list.add("complete"); }
            @Override public void onAdClose() { events.list.add("close"); }
        };
    }

    @Test
    @Config(shadows = FirstVideoCacheFails.class, instrumentedPackages = "com.qq.e.ads.nativ")
    public void nativeVideoThatFailsToCacheIsNoAdAndTheNextTryShowsIt() {
        show(sdk().getNativeView(activity, "gdt-native-video", events));
        waitFor("present", () -> events.has("present"));
        // The failed cache gives noad 10000 and a retry, whose cached video is then presented.
        assertEquals("[receive, noad:10000, receive, present]", events.toString());
    }

    /** The SDK failing to cache the first video it preloads. */
    @Implements(NativeUnifiedADData.class)
    public static class FirstVideoCacheFails {
        static int preloads;

        @Implementation
        protected void preloadVideo(VideoPreloadListener listener) {
            // Decided before posting, so each call keeps its own answer even when the callbacks
            // run later.
            boolean first = preloads++ == 0;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (first) {
                    // The first preload's listener gets a cache failure, and every later one a
                    // success.
                    listener.onVideoCacheFailed(5003, "video download failed");
                } else {
                    listener.onVideoCached();
                }
            });
        }
    }

    @Test
    public void rewardVideoLoadsCachesAndShowsThroughTheHandler() {
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, "gdt");
        handler.setRewardVideoListener(videoEvents(() -> { }));
        waitFor("cached", () -> events.has("cached"));
        handler.show();
        idle();
        // The second show adds no event, so show appears only once in the list.
        handler.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
        // complete comes right after show, before the click and the close.
        assertEquals("[load, cached, show, complete, click, close]", events.toString());
        waitFor("click ping", () -> server.requests("key=gdt-GDT-click").size() == 1);
    }

    @Test
    public void noFillReportsNoAdAndRotatesToTheNextRation() {
        show(sdk().getBannerView(activity, "gdt-nofill", events));
        waitFor("present", () -> events.has("present"));
        assertEquals("[noad:10000, receive, present]", events.toString());
        assertEquals(1, server.requests("\"ads_id\":\"p-banner-param\"").size());
    }

    @Test
    public void rewardVideoIsRefusedBeforeItIsCachedAndAfterItExpires() {
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, "gdt");
        // show is called from onVideoLoadSuccess, before the video is cached, and adds nothing.
        handler.setRewardVideoListener(videoEvents(handler::show));
        waitFor("cached", () -> events.has("cached"));
        // After 31 minutes the cached video has expired, so this show is refused as well.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        handler.show();
        idle();
        // Neither call produced show or showfail.
        assertEquals("[load, cached]", events.toString());
    }

    @Test
    public void splashDismissWithoutClickIsReportedAtOnce() {
        SplashView splash = sdk().getSplashAdView(activity, "gdt", events);
        show(splash);
        waitFor("present", () -> events.has("present"));
        ((ViewGroup) splash.getChildAt(0)).getChildAt(1).performClick();
        // With no click beforehand the dismiss is reported at once, unlike the paused case above.
        assertEquals("[present, dismiss]", events.toString());
    }

    @Test
    public void downloadLabelsAndVideoPlayPolicy() {
        // One-element arrays let the anonymous ad read values the test changes between calls.
        boolean[] app = {false};
        int[] status = {0};
        NativeUnifiedADData ad = new NativeUnifiedADData() {
            @Override public boolean isAppAd() { return app[0]; }
            @Override public int getAppStatus() { return status[0]; }
            @Override public int getProgress() { return 37; }
        };
        Button button = new Button(activity);
        GdtNativeADAdapter.updateAdAction(button, ad);
        StringBuilder labels = new StringBuilder(button.getText() + "|");
        app[0] = true;
        // Traced: an ad that is not an app gives 浏览. As an app, statuses 0, 1, 2, 4, 8 and 16 give
        // 下载, 启动, 更新, the 37% progress, 安装 and the retry label. The unlisted status 3 falls back
        // to 浏览.
        for (int s : new int[] {0, 1, 2, 4, 8, 16, 3}) {
            status[0] = s;
            GdtNativeADAdapter.updateAdAction(button, ad);
            labels.append(button.getText()).append('|');
        }
        assertEquals("浏览|下载|启动|更新|37%|安装|下载失败，重新下载|浏览|", labels.toString());
        // the video option asks to auto-play always, so the policy is 1 whatever the network (here not Wi-Fi)
        assertEquals(1, GdtNativeADAdapter.getVideoPlayPolicy(activity));
    }
}
