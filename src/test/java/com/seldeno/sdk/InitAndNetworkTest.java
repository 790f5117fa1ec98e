package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ADManager;
import com.seldeno.sdk.comm.managers.AppInitializer;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.managers.plugin.AdApiClient;
import com.seldeno.sdk.comm.managers.plugin.AdRequestBuilder;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.models.AdType;
import com.seldeno.sdk.comm.models.bean.ADSize;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.net.OkHttpRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Initialisation, the request executor and the ad requests. */
@RunWith(RobolectricTestRunner.class)
public class InitAndNetworkTest extends SdkTestBase {

    @Test
    public void initStoresTheWebViewUserAgentForRequests() {
        String ua = new WebView(activity).getSettings().getUserAgentString();
        assertEquals(ua, PluginManager.getString("User_Agent", null));
        ReqManager.getInstance(activity).pullConfig("http://sdk.adserver.example/fresh.s?key=banner-html");
        assertTrue(server.requests().toString(), server.requests().get(0).endsWith(" UA=" + ua));
    }

    @Test
    public void initInApplicationForwardsActivityLifecycle() {
        List<String> calls = new CopyOnWriteArrayList<>();
        AppInitializer.getInstance(activity).callback = new AppInitializer.ActivityCallback() {
            @Override public void onResumed(Activity a) { calls.add("resumed"); }
            @Override public void onPaused(Activity a) { calls.add("paused"); }
            @Override public void onDestroyed(Activity a) { calls.add("destroyed"); }
        };
        ADManager.getInstance(activity).InitInApplication(activity.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop().destroy();
        assertEquals("[resumed, paused, destroyed]", calls.toString());
    }

    @Test
    public void getWithJsonParamsBecomesAQueryString() {
        new OkHttpRequestManager().send("http://app.adserver.example/track/imp", MethodName.GET,
                "{\"ad\":\"p 1\",\"n\":2}");
        waitFor("request", () -> !server.requests("GET http://app.adserver.example/track/imp?ad=p+1&n=2 ").isEmpty());
    }

    @Test
    public void postSendsItsBodyAndAsyncGetCallsBack() throws Exception {
        String answer = new OkHttpRequestManager().get("http://sdk.adserver.example/sdk", MethodName.POST,
                "{\"app\":{\"ads_id\":\"p-native\",\"adtype\":\"3\"}}");
        assertTrue(answer, answer.contains("\"returncode\":\"200\""));
        assertTrue(server.requests().get(0).contains("{\"app\":{\"ads_id\":\"p-native\""));

        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        new OkHttpRequestManager().get("http://sdk.adserver.example/fresh.s?key=native", MethodName.GET, null,
                content -> { result[0] = content; done.countDown(); });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(result[0], result[0].startsWith("{\"status\":200"));
    }

    @Test
    public void asyncGetsBeyondThePoolEachCallBack() {
        List<String> results = new CopyOnWriteArrayList<>();
        Semaphore release = new Semaphore(0);
        try {
            for (int i = 0; i < 16; i++) {
                new OkHttpRequestManager().get("http://sdk.adserver.example/fresh.s?key=native", MethodName.GET, null,
                        content -> { results.add(String.valueOf(content)); if (content != null) release.acquireUninterruptibly(); });
            }
        } finally {
            release.release(16);
        }
        waitFor("16 callbacks", () -> results.size() == 16);
        assertEquals(1, results.stream().filter("null"::equals).count());
    }

    @Test
    public void adRequestIsBuiltWithoutThePhonePermission() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        JsonObject device = new Gson().toJsonTree(AdRequestBuilder.getInstance(activity)
                .buildAdsRequest(activity, "p-banner-html", "10.1.2.3", "1", new ADSize(640, 100), false))
                .getAsJsonObject().getAsJsonObject("device");
        assertEquals("10.1.2.3", device.get("ip").getAsString());
    }

    @Test
    public void adRequestCarriesAppDeviceAndSize() {
        JsonObject request = new Gson().toJsonTree(AdRequestBuilder.getInstance(activity)
                .buildAdsRequest(activity, "p-banner-html", "10.1.2.3", "1", new ADSize(640, 100), false))
                .getAsJsonObject();
        JsonObject app = request.getAsJsonObject("app");
        JsonObject device = request.getAsJsonObject("device");
        assertEquals("p-banner-html", app.get("ads_id").getAsString());
        assertEquals(640, app.get("ads_width").getAsInt());
        assertEquals(100, app.get("ads_height").getAsInt());
        assertEquals("com.seldeno.sdk", app.get("app_pkgname").getAsString());
        assertEquals("10.1.2.3", device.get("ip").getAsString());
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), device.get("pw").getAsString());
        assertEquals("1.5", request.get("sdk_ver").getAsString());

        JsonObject video = new Gson().toJsonTree(AdRequestBuilder.getInstance(activity)
                .buildVideoAdsRequest(activity, "p-video")).getAsJsonObject();
        assertEquals("p-video", video.get("adid").getAsString());
        assertEquals("5", video.get("adtype").getAsString());
    }

    @Test
    public void responseKindFollowsAdmt() {
        AdResponse param = AdApiClient.parseResponse("{\"returncode\":\"200\",\"ads\":[{\"admt\":2}]}");
        assertEquals(AdType.PARAMTER, param.getAds().get(0).getAdtype());
        assertTrue(param.getAds().get(0).isSkipPreflight());
        AdEntity html = AdApiClient.parseResponse("{\"returncode\":\"200\",\"ads\":[{\"admt\":4}]}").getAds().get(0);
        assertEquals(AdType.HTML, html.getAdtype());
        assertEquals(15, html.getRefresh());
        assertNull(AdApiClient.parseResponse("{\"returncode\":\"204\",\"ads\":[]}"));
    }

    @Test
    public void missingEmptyOrForeignAdBodiesMeanNoAd() {
        assertNull(AdApiClient.parseResponse(null));
        assertNull(AdApiClient.parseResponse(""));
        assertNull(AdApiClient.parseResponse("{\"returncode\":\"200\",\"ads\":[]}"));
        assertNull(AdApiClient.parseResponse("<html><body><h1>502 Bad Gateway</h1></body></html>"));
    }

    @Test
    public void adHtmlNeedsTrackingAndEscapesScriptUrls() {
        Gson gson = new Gson();
        AdEntity noTracking = gson.fromJson("{\"imgurl\":\"http://i/a.png\",\"clickurl\":\"http://c\",\"thclkurl\":[\"http://t\"]}", AdEntity.class);
        assertNull(AdRequestBuilder.buildAdHtml(activity, noTracking));
        AdEntity ad = gson.fromJson("{\"imgurl\":\"http://i/a.png\",\"clickurl\":\"http://c\",\"imgtracking\":[\"http://imp\",\"\"],"
                + "\"thclkurl\":[\"http://t?a=\\\"x\\\"\"]}", AdEntity.class);
        String html = AdRequestBuilder.buildAdHtml(activity, ad);
        assertTrue(html, html.contains("src=\"http://imp\""));
        assertTrue(html, html.contains("appendPingImg(\"http://t?a=\\u0022x\\u0022\");"));
    }
}
