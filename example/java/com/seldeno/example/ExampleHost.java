package com.seldeno.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.seldeno.sdk.stub.AdServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part for the example, with Robolectric as the Android host: starts the server stand-in,
 * runs ExampleActivity for "kind key [click]", idles the main looper until the ad settles, follows an
 * activity the SDK starts, taps the ad when asked and saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    /** Lines printed so far, by the example, the SDK's host or the stand-in. */
    private static final AtomicInteger printed = new AtomicInteger();

    /**
     * JUnitCore passes no arguments to a test, so kind, key and click go over as system
     * properties. Exits 2 on bad usage and 1 when the test fails.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("usage: run.sh banner|splash|interstitial|native|reward <key> [click]");
            System.exit(2);
        }
        System.setProperty("example.kind", args[0]);
        System.setProperty("example.key", args[1]);
        // Clicks only when a third argument is exactly "click".
        System.setProperty("example.click", String.valueOf(args.length > 2 && args[2].equals("click")));
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String kind = System.getProperty("example.kind");
        System.setOut(new PrintStream(new FilterOutputStream(System.out) {
            @Override
            public void write(int b) throws IOException {
                if (b == '\n') {
                    printed.incrementAndGet();
                }
                super.write(b);
            }
        }, true));
        // Started before the activity, so the SDK's first requests find it.
        AdServer server = AdServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("kind", kind).putExtra("key", System.getProperty("example.key"));
        // setup() runs create, start and resume. The window is then marked visible to the app, as
        // the system does when it shows.
        Activity activity = visible(Robolectric.buildActivity(ExampleActivity.class, intent).setup().get());
        settle();
        // follow gives null when nothing was started or the intent names no class. The first
        // activity is then kept.
        Activity started = follow(activity);
        if (started != null) {
            activity = started;
        }
        if (Boolean.getBoolean("example.click")) {
            // A showing dialog lies above the activity, so the tap goes to it.
            View window = dialog() != null ? dialog() : activity.getWindow().getDecorView();
            tap(window, largestLeaf(layout(window), null));
            settle();
            // Whatever the tap starts is run and played, but the PNG still shows the first
            // activity.
            follow(activity);
        }
        String png = "target/example-" + kind + ".png";
        save(layout(activity.getWindow().getDecorView()), dialog() != null ? layout(dialog()) : null, png);
        System.out.println("[host] saved " + png);
        server.stop();
    }

    private static Activity visible(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return activity;
    }

    /** Idles the main looper, moving its clock on with real time, until nothing has been printed for 3 s. */
    private static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        // seen starts at -1, below any count, so the first round always restarts the quiet time.
        int seen = -1;
        // Each round moves the looper clock 100 ms and sleeps 100 ms of real time. It stops after
        // 3 s with no new line, or at 30 s regardless.
        while (System.currentTimeMillis() - quietSince < 3000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            int now = printed.get();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Runs the activity the SDK started, if any, as the system would; other intents are printed. */
    private static Activity follow(Activity activity) throws Exception {
        // Robolectric hands each started intent out once, so a second call only sees later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        System.out.println("[host] started " + next);
        // An implicit intent, such as one for a browser, names no class and is only printed.
        if (next.getComponent() == null) {
            return null;
        }
        // The class must load and be an Activity, or the test fails here.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = visible(Robolectric.buildActivity(type, next).setup().get());
        settle();
        VideoView video = findVideo(started.getWindow().getDecorView());
        if (video != null) {
            // A video found in the started activity is played as 30 s long.
            play(video, 30);
        }
        return started;
    }

    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Robolectric's VideoView plays nothing: as the player's stand-in, the host prepares a video of that
     * length, renders its first frame, moves its position on a second at a time and completes it.
     */
    private static void play(VideoView video, int seconds) throws InterruptedException {
        System.out.println("[host] playing " + seconds + " s of video");
        ShadowVideoView shadow = shadowOf(video);
        // For 30 s: duration 30000 ms, then seekTo 1000, 2000 … 30000. Each step is followed by 1
        // s on the looper clock, so the SDK's timers see the position move.
        shadow.setDuration(seconds * 1000);
        MediaPlayer player = new MediaPlayer();
        // Prepared first, then the first frame, in the order a real player reports them.
        shadow.getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        for (int position = 1000; position <= seconds * 1000; position += 1000) {
            video.seekTo(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Completion goes out only if the SDK listens for it.
        if (shadow.getOnCompletionListener() != null) {
            shadow.getOnCompletionListener().onCompletion(player);
        }
        settle();
    }

    /** Lays the window out again, as a frame would, so that views the SDK showed late have their size. */
    private static View layout(View decor) {
        // Every view is flagged, so measure and layout run through the whole tree even where sizes
        // have not changed. The decor keeps its current size.
        forceLayout(decor);
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        return decor;
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The ad to tap: the largest view shown that holds no others. */
    private static View largestLeaf(View view, View best) {
        // A group with children only passes best on. An empty group counts as a leaf.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                best = largestLeaf(((ViewGroup) view).getChildAt(i), best);
            }
            return best;
        }
        // Only a strictly larger view wins, so on a tie the first in child order stays. WebViews
        // are sized by their parent, and a view not shown is never chosen.
        boolean larger = best == null
                || frame(view).getWidth() * frame(view).getHeight() > frame(best).getWidth() * frame(best).getHeight();
        return view.isShown() && larger ? view : best;
    }

    /** The window of the dialog on top, if one shows (interstitials of the network stand-ins do). */
    private static View dialog() {
        // Only the latest dialog is looked at. Once it is dismissed, there is none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** A tap in the middle of the view, as a finger gives it to the window. */
    private static void tap(View window, View view) {
        View frame = frame(view);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // Example: a 320x50 view at 0,100 in the window gets its tap at 160,125 in window terms.
        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
        System.out.println("[host] tap " + view.getClass().getName() + " at " + (at[0] + x) + "," + (at[1] + y));
        // a WebView, which has no size of its own here, takes the tap itself
        View target = frame == view ? window : view;
        // Only a tap sent to the window needs window coordinates. The WebView gets coordinates of
        // its own.
        if (frame == view) {
            x += at[0];
            y += at[1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 80 ms apart, reads as a tap rather than a drag or long press.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Robolectric's WebView measures nothing: it takes the place its parent gives it. */
    private static View frame(View view) {
        // The parent must be a View. A WebView's size and place are read from it.
        return view instanceof WebView ? (View) view.getParent() : view;
    }

    /**
     * Robolectric's WebView draws nothing: as the renderer's plain stand-in, each shown WebView gets a
     * framed box naming the last image of the page it loaded (or the page's start).
     */
    private static void markWebViews(View view, Canvas canvas) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                markWebViews(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
        if (!(view instanceof WebView) || !view.isShown()) {
            return;
        }
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
        // Data from loadDataWithBaseURL wins over a loaded URL. With neither, the text is "null".
        String text = page != null ? page.data : String.valueOf(shadowOf((WebView) view).getLastLoadedUrl());
        java.util.regex.Matcher image = java.util.regex.Pattern.compile("<img[^>]*src=['\"]([^'\"]+)").matcher(text);
        // Each match overwrites text, so the last img src in the page is shown.
        while (image.find()) {
            text = "img " + image.group(1);
        }
        view = frame(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 225, 250));
        canvas.drawRect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight(), paint);
        paint.setColor(Color.rgb(20, 60, 120));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawRect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12);
        // At most 48 characters are drawn, inset 6 and 18 px from the box's corner.
        canvas.drawText("WebView: " + text.substring(0, Math.min(48, text.length())), at[0] + 6, at[1] + 18, paint);
    }

    /** Draws the activity's window and, centred over it, a dialog's. */
    private static void save(View view, View dialog, String path) throws Exception {
        // The bitmap takes the activity window's size, so a larger dialog is clipped.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Boxes go on after drawing, so they cover whatever the WebView drew.
        markWebViews(view, canvas);
        if (dialog != null) {
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            // The dialog is centred: a 480x800 window and a 300x250 dialog give an offset of
            // 90,275.
            canvas.translate((view.getWidth() - dialog.getWidth()) / 2f, (view.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            markWebViews(dialog, canvas);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
