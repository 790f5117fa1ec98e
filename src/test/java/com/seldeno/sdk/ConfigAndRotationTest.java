/*
 * Robolectric tests of the per-placement ad configuration and of the rotation over its rations,
 * driven through the SDK entry points against the recorded test server inherited from SdkTestBase.
 * They check that a loaded config is cached in the placement's shared preferences for three
 * minutes. They also check that a config without its extra part, or an error page, yields no
 * rations, and that rations are filtered by ad kind and ordered. Further tests cover how each
 * manager's saved rotation index advances and wraps, how a failed ration rolls over with or
 * without a listener, and that views share one scheduler.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.seldeno.sdk.ads.banner.BannerView;
import com.seldeno.sdk.comm.adapters.BannerAdapter;
import com.seldeno.sdk.comm.managers.AdsConfigManager;
import com.seldeno.sdk.comm.managers.DefaultAdManager;
import com.seldeno.sdk.comm.managers.InterstitialAdManager;
import com.seldeno.sdk.comm.managers.NativeAdManager;
import com.seldeno.sdk.comm.managers.SplashAdManager;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.SoftReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/** The placement's configuration, its cache, the ration filter and order, and rotation. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndRotationTest extends SdkTestBase {

    /**
     * Each call wraps the test activity in a new SoftReference, which is what the manager
     * factories take.
     */
    private SoftReference<Context> ref() {
        return new SoftReference<>(activity);
    }

    @Test
    public void configIsCachedForThreeMinutes() {
        AdsConfigManager manager = DefaultAdManager.getInstance(ref(), "banner-param");
        // Drops any cached config, so the first loadConfig below has to ask the server.
        manager.clearAdCache();
        manager.loadConfig();
        // Served from the cache, so the request count below stays at 1.
        manager.loadConfig();
        assertEquals(1, server.requests("fresh.s?key=banner-param").size());
        assertEquals(30, manager.getConfig().refreshInterval);

        // Backdates the saved load time by 180000 ms, exactly three minutes, so the next
        // loadConfig treats the cache as stale and fetches again.
        activity.getSharedPreferences("banner-param", Context.MODE_PRIVATE).edit()
                .putLong("last_config_time", System.currentTimeMillis() - 180000L).commit();
        manager.loadConfig();
        assertEquals(2, server.requests("fresh.s?key=banner-param").size());
    }

    @Test
    public void configWithoutExtraIsNeitherCachedNorUsed() {
        AdsConfigManager manager = DefaultAdManager.getInstance(ref(), "no-extra");
        manager.loadConfig();
        // Nothing is stored under the config key either, so no later load can fall back on it.
        assertFalse(manager.hasRations());
        assertNull(activity.getSharedPreferences("no-extra", Context.MODE_PRIVATE).getString("config", null));
    }

    @Test
    public void rationsAreFilteredByKindAndSortedByPriority() {
        AdsConfigManager banners = DefaultAdManager.getInstance(ref(), "sorted");
        banners.loadConfig();
        // The banner manager keeps only the two banner rations, in this order, and returns null
        // once both are used.
        assertEquals("p-banner-html", banners.nextRation().getKey1());
        assertEquals("p-banner-param", banners.nextRation().getKey1());
        assertNull(banners.nextRation());

        // The native manager reads the same key but yields a different kind of ration, here ad
        // type 6003.
        AdsConfigManager natives = NativeAdManager.getInstance(ref(), "sorted");
        natives.loadConfig();
        assertEquals(6003, natives.nextRation().getAdtype());
    }

    @Test
    public void configErrorPageIsRetriedOnceAndGivesNoRations() {
        AdsConfigManager manager = DefaultAdManager.getInstance(ref(), "error-page");
        manager.loadConfig();
        assertFalse(manager.hasRations());
        // The error page is retried once, which makes two requests in all.
        assertEquals(2, server.requests("fresh.s?key=error-page").size());
    }

    @Test
    public void onlyInstalledTargetAppsAreRecorded() {
        SharedPreferences adx = activity.getSharedPreferences("adx", Context.MODE_PRIVATE);
        AdsConfigManager manager = DefaultAdManager.getInstance(ref(), "target-apps");
        manager.loadConfig();
        // No target app is installed yet, so nothing is recorded under matchPkg.
        assertNull(adx.getString("matchPkg", null));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Installs the package on the shadow package manager; a reload then records its name.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        manager.loadConfig();
        assertEquals("com.example.installed", adx.getString("matchPkg", null));
    }

    @Test
    public void splashManagerIsKeptForAnEqualKeyInAnotherString() {
        // new String gives a distinct object with equal content, and getting the same manager back
        // shows the lookup compares keys by equality.
        assertSame(SplashAdManager.getInstance(ref(), "splash"), SplashAdManager.getInstance(ref(), new String("splash")));
    }

    @Test
    public void splashRotationTakesTheFirstRationWhenTheIndexWraps() {
        AdsConfigManager manager = SplashAdManager.getInstance(ref(), "splash");
        manager.loadConfig();
        // With a single splash ration every call returns it, because the index wraps to the first
        // ration each time.
        for (int i = 0; i < 3; i++) {
            assertEquals("p-splash", manager.nextRation().getKey1());
        }
    }

    @Test
    public void rotationIndexIsSavedAndWraps() {
        // Starts the saved rotation index at 0 for this key.
        DeviceInfoUtil.putSharedInt(activity, "Interstitial", "interstitial-pair", 0);
        AdsConfigManager manager = InterstitialAdManager.getInstance(ref(), "interstitial-pair");
        manager.loadConfig();
        assertEquals("p-interstitial", manager.nextRation().getKey1());
        assertEquals("p-missing", manager.nextRation().getKey1());
        // After two calls the saved index is 2, one past the last of the two rations, so the next
        // call wraps to the first ration and the saved index then reads 0.
        assertEquals(2, DeviceInfoUtil.getSharedInt(activity, "Interstitial", "interstitial-pair", -1));
        assertEquals("p-interstitial", manager.nextRation().getKey1());
        assertEquals(0, DeviceInfoUtil.getSharedInt(activity, "Interstitial", "interstitial-pair", -1));
    }

    @Test
    public void failedRationRollsOverToTheNextOne() {
        show(sdk().getBannerView(activity, "rollover", events));
        waitFor("present", () -> events.has("present"));
        // The first ration fails with code 10000 before the next one is received and presented.
        assertEquals("[noad:10000, receive, present]", events.toString());
        // Exactly one ad request names the second ration.
        assertTrue(server.requests("\"ads_id\":\"p-banner-param\"").size() == 1);
    }

    /** Each key's first ration of each kind fails: with no listener set the view still rolls over to in-house. */
    @Test
    public void failedRationRollsOverWithoutAListenerToo() {
        for (String key : new String[] {"rollover", "csj-rollover", "gdt-nofill"}) {
            for (String rotation : new String[] {"Interstitial", "NativeNextIndex", "SplashNextIndex"}) {
                // Resets the three saved rotation indexes so that each kind starts at its failing
                // first ration.
                DeviceInfoUtil.putSharedInt(activity, rotation, key, 0);
            }
        }
        // With a null listener, only the in-house fill pings on the server show that each view
        // rolled over.
        show(sdk().getBannerView(activity, "rollover", null));
        show(sdk().getNativeView(activity, "rollover", null));
        show(sdk().getInterstitialView(activity, "rollover", null));
        show(sdk().getSplashAdView(activity, "rollover", null));
        waitForInHouseFills("rollover", 4);
        show(sdk().getBannerView(activity, "csj-rollover", null));
        show(sdk().getSplashAdView(activity, "csj-rollover", null));
        waitForInHouseFills("csj-rollover", 2);
        show(sdk().getBannerView(activity, "gdt-nofill", null));
        show(sdk().getNativeView(activity, "gdt-nofill", null));
        waitForInHouseFills("gdt-nofill", 2);
    }

    /**
     * Polls while moving the main looper's clock 100 ms per step, until at least the given number
     * of -OTHER-res pings for the key have reached the server.
     */
    private void waitForInHouseFills(String key, int fills) {
        waitFor(fills + " in-house fills for " + key, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the CSJ splash answers after 300 ms
            return server.requests("/tj/sdk?key=" + key + "-OTHER-res&").size() >= fills;
        });
    }

    @Test
    public void viewsShareTheSchedulerAndEachReplacedAdapterIsCleaned() {
        BannerView banner = sdk().getBannerView(activity, "no-such-key", events);
        ScheduledExecutorService scheduler = BaseAdView.scheduler;
        // A second view leaves BaseAdView.scheduler unchanged, so all views share one scheduler.
        sdk().getBannerView(activity, "no-such-key", events);
        assertSame(scheduler, BaseAdView.scheduler);
        List<String> cleaned = new ArrayList<>();
        for (String name : new String[] {"first", "second", "third"}) {
            banner.setAdapter(new BannerAdapter() {
                @Override public void clean() { cleaned.add(name); }
            });
        }
        // After three setAdapter calls only the first adapter has been cleaned; destroy then
        // cleans the other two.
        assertEquals("[first]", cleaned.toString());
        banner.destroy();
        assertEquals("[first, second, third]", cleaned.toString());
    }

    @Test
    public void rationWithoutAdapterIsSkipped() {
        show(sdk().getBannerView(activity, "no-adapter", events));
        waitFor("present", () -> events.has("present"));
        assertEquals("[receive, present]", events.toString());
        // Only one POST reaches the server and no noad event comes first, so the ration with no
        // adapter is passed over quietly.
        assertEquals(1, server.requests("POST").size());
    }
}
