/*
 * Drives the reward video flow under Robolectric against the AdServer set up in SdkTestBase.
 * loadAndShow loads an ad key through the ReWardVideoHandler, waits for the cached callback and
 * returns the intent that show() starts. play builds RewardVideoActivity on that intent and fires
 * the shadow VideoView's prepared listener by hand so playback begins. passes and playToSecond
 * then move the video position while advancing main looper time, so the countdown and play
 * tracking run, and trackTypes reads the tracked type numbers back from the server. The fields
 * player, videoView, mediaPlayer and position belong to the activity last passed to play, so play
 * must come before any of those helpers or listener triggers.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldeno.sdk.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.comm.activity.RewardVideoActivity;
import com.seldeno.sdk.comm.activity.WebViewActivity;
import com.seldeno.sdk.comm.adapters.RewardVideoAdapter;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.AggRewardVideoView;
import com.seldeno.sdk.comm.view.VideoAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/** The in-house reward video and the reward video view from a layout, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest extends SdkTestBase {

    /**
     * Relative path, under the external files dir, where a video from the ad server's video URLs
     * is expected to be cached; the ad id and ".mp4" are appended, as in CACHE +
     * "p-video-web.mp4", and in the content URI each ':' appears as %3A.
     */
    private static final String CACHE = "aggsdk_video/cache/http:..app.adserver.example.video.";
    /**
     * JUnit makes a new test object for each test, so each test starts with an empty listener
     * record.
     */
    private final Video video = new Video();
    /**
     * Controller of the activity last built by play; tests use it to pause, resume or destroy that
     * activity.
     */
    private ActivityController<RewardVideoActivity> player;
    private AggRewardVideoView videoView;
    /**
     * The MediaPlayer handed to the prepared listener; later steps pass the same object to the
     * info, completion and error listeners.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last position in ms given to seekTo. It starts at 0 in each test and is where playToSecond
     * continues from.
     */
    private int position;

    @Before
    public void forgetEarlierTests() throws Exception {
        // Cleared before each test so that a callback from an earlier test's load finds no
        // listener here.
        RewardVideoAdapter.rewardListener = null; // static: kept from an earlier test's load
        // FileProvider caches its roots statically; each test has its own external files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so it is read through reflection with
        // a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The listener is set right after load is called, and eachLoadReportsToTheListenerSetForIt
     * depends on this order. The returned intent is the next activity started from the test
     * activity, or null if show started none.
     */
    private Intent loadAndShow(String key) {
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, key);
        handler.setRewardVideoListener(video);
        // Waiting for cached rather than loadSuccess means the video file has been written before
        // show runs.
        waitFor("video cached", () -> video.has("cached"));
        handler.show();
        return shadowOf(activity).getNextStartedActivity();
    }

    private RewardVideoActivity play(String key, int seconds) {
        return play(loadAndShow(key), seconds);
    }

    /** Starts the activity on the ad and has the shadow player prepare a video of that length. */
    private RewardVideoActivity play(Intent intent, int seconds) {
        // setup() takes the activity through create, start and resume, so its views exist for the
        // lookups below.
        player = Robolectric.buildActivity(RewardVideoActivity.class, intent).setup();
        videoView = (AggRewardVideoView) player.get().findViewById(R.id.videoview);
        // shadowOf(videoView) resolves to a ShadowVideoView, so AggRewardVideoView is a VideoView.
        ShadowVideoView shadow = shadowOf(videoView);
        // Duration is in ms: for example, 30 seconds becomes 30000, which the countdown then shows
        // as "30".
        shadow.setDuration(seconds * 1000);
        // The shadow view never prepares by itself, so the prepared listener is called directly to
        // begin playback.
        shadow.getOnPreparedListener().onPrepared(mediaPlayer = new MediaPlayer());
        return player.get();
    }

    /** Playback passes each position (ms) in turn, one second of the countdown apart. */
    private void passes(int... positions) {
        for (int p : positions) {
            // seekTo sets the position that the shadow view reports. The loop variable is also
            // saved in position so that playToSecond can continue from it.
            videoView.seekTo(position = p);
            // Advancing the paused main looper by one second runs whatever per-second work is due,
            // and that work reads the new position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void playToSecond(int second) {
        // Steps 1000 ms at a time. From 0, playToSecond(7) passes 1000 through 7000, and a later
        // playToSecond(15) continues from 7000. If position is already at or past the target,
        // nothing happens.
        while (position < second * 1000) {
            passes(position + 1000);
        }
    }

    private String trackTypes(String ad, int expectedCount) {
        // Waits on the number of requests, not on the number of distinct types, so a repeated type
        // also counts toward expectedCount.
        waitFor("play tracking", () -> server.requests("/track/play?ad=" + ad).size() >= expectedCount);
        TreeSet<String> types = new TreeSet<>();
        for (String request : server.requests("/track/play?ad=" + ad)) {
            // Keeps only the digits after &type=. A request without that parameter would be kept
            // whole and would then show up in the result.
            types.add(request.replaceAll(".*&type=(\\d+).*", "$1"));
        }
        // TreeSet sorts the values and drops duplicates, so the result reads like "[1, 2]"
        // whatever order the requests came in.
        return types.toString();
    }

    private static String text(RewardVideoActivity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loadCachesTheVideoAndShowStartsTheActivity() {
        Intent intent = loadAndShow("video-web");
        // The list is compared as a whole, so loadSuccess must come before cached and no other
        // callback may have come.
        assertEquals("[loadSuccess, cached]", video.toString());
        // length() is 0 when the file is absent, so this checks both that the video was saved at
        // the expected path and that it has its full length.
        assertEquals(2048, new File(activity.getExternalFilesDir(null), CACHE + "p-video-web.mp4").length());
        assertEquals(RewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The ad travels to the activity as a Serializable extra under "agg_reward_video".
        AdEntity ad = (AdEntity) intent.getSerializableExtra("agg_reward_video");
        assertEquals(1, ad.getAdct());
        assertEquals("http://app.adserver.example/landing?ad=p-video-web", ad.getVideo().getC_url());
    }

    @Test
    public void playbackSendsTrackingThenCompletionShowsTheEndPage() {
        RewardVideoActivity a = play("video-web", 30);
        // The activity plays the cached file through the AggFileProvider content URI, not the
        // network URL.
        assertEquals("content://com.seldeno.sdk.AggFileProvider/agg_files/" + CACHE.replace(":", "%3A") + "p-video-web.mp4",
                shadowOf(videoView).getVideoURIString());
        // Type 1 is sent once playback is prepared, before the position has moved.
        assertEquals("[1]", trackTypes("p-video-web", 1));
        assertEquals("30", text(a, R.id.countdown));
        // The rendering-start info event is what swaps the progress overlay for the bottom bar.
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar_container).getVisibility());
        assertEquals("[loadSuccess, cached, show]", video.toString());

        // For a 30 s video, types 2, 3 and 4 have each been sent by 7 s, 15 s and 22 s, and type 5
        // by 30 s.
        playToSecond(7);
        assertEquals("[1, 2]", trackTypes("p-video-web", 2));
        playToSecond(15);
        assertEquals("[1, 2, 3]", trackTypes("p-video-web", 3));
        playToSecond(22);
        assertEquals("[1, 2, 3, 4]", trackTypes("p-video-web", 4));
        playToSecond(30);
        assertEquals("[1, 2, 3, 4, 5]", trackTypes("p-video-web", 5));

        // Completion is fired by hand; the end page then appears asynchronously, so it is waited
        // for.
        shadowOf(videoView).getOnCompletionListener().onCompletion(mediaPlayer);
        waitFor("end page", () -> a.findViewById(R.id.complete_container_bg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, videoView.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.close).getVisibility());
        assertTrue(video.toString(), video.has("complete"));
        assertEquals("Video ad with a detail page", text(a, R.id.complete_text_title));
    }

    @Test
    public void clickOpensTheDetailPageAndCloseSendsItsTrackingAndFinishes() {
        RewardVideoActivity a = play("video-web", 30);
        // Button label shown for an ad that opens a detail page.
        assertEquals("打开详情", text(a, R.id.btn_download));
        a.findViewById(R.id.bottom_container).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://app.adserver.example/landing?ad=p-video-web", opened.getStringExtra("agg_open_url"));
        assertTrue(video.toString(), video.has("clicked"));
        // Click tracking is sent asynchronously. The check requires exactly one request at the
        // moment the condition is met.
        waitFor("click tracking", () -> server.requests("/track/click?ad=p-video-web").size() == 1);

        a.findViewById(R.id.close).performClick();
        // Closing adds type 9 to the type 1 from the start. Because the position never moved, no
        // quartile types were sent.
        assertEquals("[1, 9]", trackTypes("p-video-web", 2));
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadAdFetchesTheApkOnceAndInstallsItThroughTheFileProvider() {
        RewardVideoActivity a = play("video-apk", 30);
        // The bottom bar and the end-page button carry the same download label.
        assertEquals("立即下载", text(a, R.id.btn_download));
        assertEquals("立即下载", text(a, R.id.complete_btn_download));
        a.findViewById(R.id.bottom_container).performClick();
        a.findViewById(R.id.complete_container).performClick();
        // The install intent is started only after the download finishes.
        waitFor("install", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.seldeno.sdk.AggFileProvider/agg_files/aggsdk_down/"
                + "http%3A..app.adserver.example.apk.p-video-apk.apk", install.getDataString());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(1, server.requests("/apk/p-video-apk.apk").size());

        player.pause().resume(); // back from the installer: the file is there now
        // On resume, the label switches to the install label once the APK file is present.
        assertEquals("立即安装", text(a, R.id.btn_download));
        a.findViewById(R.id.bottom_container).performClick();
        // A click now installs the saved file: the same URI is used and no new APK request is
        // made.
        assertEquals(install.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(1, server.requests("/apk/p-video-apk.apk").size());
    }

    @Test
    public void refusedVideoRequestEndsInLoadFail() {
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, "video-refused");
        handler.setRewardVideoListener(video);
        waitFor("load fail", () -> video.has("fail"));
        // a failure rotates, here back to the same refused ration: with the activity gone it stops
        ReflectionHelpers.<BaseAdView>getField(handler, "reWardVideoView").activityReference.clear();
        // The first ad request asked for the ration with adid p-missing.
        assertTrue(server.requests("/api.m?").get(0).contains("adid=p-missing"));
        // A refused ration must not report loadSuccess or cached.
        assertTrue(video.toString(), !video.has("cached") && !video.has("loadSuccess"));
    }

    @Test
    public void refusedRequestRollsOverToTheNextRationWithoutAListener() {
        // No listener is set, and the failure still moves on to the next ration, which downloads
        // p-video-web's video.
        sdk().getReWardVideoHandler().load(activity, "rollover");
        waitFor("the next ration's video", () -> server.requests("/video/p-video-web.mp4").size() == 1);
        assertTrue(server.requests("/api.m?").get(0).contains("adid=p-missing"));
    }

    @Test
    public void failedDownloadIsLoadFailAndTheNextTryCachesTheVideo() throws Exception {
        // A plain file with the cache folder's name makes the folder impossible to create.
        File blocker = new File(activity.getExternalFilesDir(null), "aggsdk_video");
        assertTrue(blocker.createNewFile()); // a file where the cache folder goes: the video cannot be saved
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, "video-web");
        handler.setRewardVideoListener(video);
        waitFor("load fail", () -> video.has("fail"));
        // Deleting the file lets a later try save the video.
        assertTrue(blocker.delete());
        waitFor("video cached", () -> video.has("cached"));
        // Only the first two callbacks are fixed: the ad answer succeeded, and then the save
        // failed. Later entries include cached.
        assertEquals("[loadSuccess, fail]", video.list.subList(0, 2).toString());
    }

    @Test
    public void eachLoadReportsToTheListenerSetForIt() {
        loadAndShow("video-web");
        Video second = new Video();
        ReWardVideoHandler handler = sdk().getReWardVideoHandler();
        handler.load(activity, "video-apk");
        handler.setRewardVideoListener(second);
        waitFor("second video cached", () -> second.has("cached"));
        // The first listener gets nothing from the second load; its record stays exactly as the
        // first load left it.
        assertEquals("[loadSuccess, cached]", video.toString());
    }

    @Test
    public void rewardVideoViewFromALayoutReadsItsKeyFromTheMetaData() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("SDK_KEY", "video-web");
        // The SDK_KEY meta-data is placed in the application info that the package manager
        // returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        // what inflating <com.seldeno.sdk.ads.rewardvideo.ReWardVideoView/> does for the tag
        ReWardVideoView view = (ReWardVideoView) LayoutInflater.from(activity).createView(activity,
                ReWardVideoView.class.getName(), null, Robolectric.buildAttributeSet().build());
        // No load call is made: the view starts loading when it is created, using the key from the
        // meta-data.
        view.setRewardVideoListener(video);
        waitFor("video cached", () -> video.has("cached"));
        view.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The key video-web leads to a request for adid p-video-web.
        assertTrue(server.requests("/api.m?").get(0).contains("&adid=p-video-web&"));
    }

    @Test
    public void completionIsTrackedOnlyFromNinetyFivePercentAndEachQuartileWithinItsWindow() {
        play("video-web", 100);
        // In a 100 s video, one of 19 s and 20 s sends type 2. Neither 44 s nor 56 s falls in the
        // midpoint window, so type 3 is never sent. 70 s sends type 4, and 94 s is still below
        // 95%.
        passes(19000, 20000, 44000, 56000, 70000, 94000);
        assertEquals("[1, 2, 4]", trackTypes("p-video-web", 3));
        passes(95000);
        // 95 s, that is 95% of the video, is the first position that sends type 5.
        assertEquals("[1, 2, 4, 5]", trackTypes("p-video-web", 4));
    }

    @Test
    public void apkFolderThatCannotBeMadeNeitherCrashesNorBlocksAnotherTry() throws Exception {
        assertTrue(new File(activity.getExternalFilesDir(null), "aggsdk_down").createNewFile()); // a file in its place
        RewardVideoActivity a = play("video-apk", 30);
        assertEquals("立即下载", text(a, R.id.btn_download));
        // downloadStarted is private, so it is read through reflection to see when a try has
        // ended.
        Field started = RewardVideoActivity.class.getDeclaredField("downloadStarted");
        started.setAccessible(true);
        for (int tries = 1; tries <= 2; tries++) { // each try fails before the next starts, none left running
            a.findViewById(R.id.bottom_container).performClick();
            // Copied because the lambda needs an effectively final value.
            int n = tries;
            waitFor("download " + n + " failed", () -> {
                try {
                    // Each click makes exactly one more APK request, and the flag goes back to
                    // false once that try fails.
                    return server.requests("/apk/p-video-apk.apk").size() == n && !started.getBoolean(a);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    @Test
    public void playbackErrorShowsTheCloseButton() {
        RewardVideoActivity a = play("video-web", 30);
        // The close button stays hidden while the video plays normally.
        assertEquals(View.GONE, a.findViewById(R.id.close).getVisibility());
        // A playback error makes the close button visible and reports showFail.
        shadowOf(videoView).getOnErrorListener().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.close).getVisibility());
        assertTrue(video.toString(), video.has("showFail"));
    }

    @Test
    public void endPageShowsWithoutItsImageAndALateImageIsDropped() throws Exception {
        Intent intent = loadAndShow("video-web");
        Gson gson = new Gson(); // the server names a logo it cannot serve
        // A Gson round trip rewrites the logo name in the ad, so the end page asks for an image
        // the server cannot serve.
        String ad = gson.toJson(intent.getSerializableExtra("agg_reward_video")).replace("720x1280.png", "missing");
        RewardVideoActivity a = play(new Intent(intent).putExtra("agg_reward_video", gson.fromJson(ad, AdEntity.class)), 30);
        shadowOf(videoView).getOnCompletionListener().onCompletion(mediaPlayer);
        waitFor("end page", () -> a.findViewById(R.id.complete_container_bg).getVisibility() == View.VISIBLE);
        // The end page and its close button appear even though the image failed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.close).getVisibility());

        // Replaces player, videoView and mediaPlayer with a fresh activity that uses the
        // unmodified ad.
        play(intent, 30);
        shadowOf(videoView).getOnCompletionListener().onCompletion(mediaPlayer);
        // The activity is destroyed before the logo has loaded.
        player.pause().stop().destroy(); // before the logo arrives
        waitFor("logo", () -> server.requests("/img/720x1280.png").size() == 1);
        // A short sleep lets the logo response arrive. The idle then runs any callback it posted
        // against the destroyed activity, and the test passes if nothing throws.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoAdViewStartsTheActivityWithItsAd() {
        // Adding the view to the root is enough for it to start the activity on its own; the start
        // happens asynchronously.
        show(new VideoAdView(activity, "p-video-web", new Hashtable<>()));
        waitFor("activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((AdEntity) intent.getSerializableExtra("agg_reward_video")).getAdct());
    }

    /** Records each reward video callback by name. */
    private static class Video implements RewardVideoListener {
        /**
         * A copy-on-write list means a callback added from another thread cannot break a read made
         * by has or toString.
         */
        final List<String> list = new CopyOnWriteArrayList<>();

        boolean has(String event) {
            return list.contains(event);
        }

        @Override public void onVideoLoadSuccess() { list.add("loadSuccess"); }
        @Override public void onVideoCached() { list.add("cached"); }
        /**
         * Only the callback's name is recorded; its message is dropped.
         */
        @Override public void onVideoLoadFail(String msg) { list.add("fail"); }
        @Override public void onAdShow() { list.add("show"); }
        @Override public void onShowFail(String msg) { list.add("showFail"); }
        @Override public void onVideoAdClicked() { list.add("clicked"); }
        @Override public void onVideoComplete(String msg) { list.add("complete"); }
        @Override public void onAdClose() { list.add("close"); }

        @Override
        public String toString() {
            return list.toString();
        }
    }
}
