/*
 * One AdServer is shared by all tests of a class: it is started before them and stopped after
 * them. setUpActivity runs before each test, and because JUnit 4 runs a superclass's @Before
 * methods first, it also runs before any @Before method in a subclass. It clears the server's
 * recorded requests after the SDK is initialised, so each test sees only its own requests. Tests
 * then reach the SDK through sdk() and block on asynchronous results with waitFor, which prints
 * the Events record when it times out.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ADManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.stub.AdServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in, grants what a user would and gives each test an initialised SDK in a
 * resumed activity; waitFor idles the paused main looper while the SDK's threads work.
 */
public abstract class SdkTestBase {

    protected static AdServer server;
    protected Activity activity;
    protected FrameLayout root;
    protected final Events events = new Events();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpActivity() {
        // The permission is granted before init so that the SDK finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Marks the window visible to the app, so views in it count as shown.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs the work that setup posted before the SDK is initialised.
        shadowOf(Looper.getMainLooper()).idle();
        ADManager.getInstance(activity).init(activity);
        // Cleared after init, so requests made by init are not counted by tests.
        server.clear();
    }

    protected ADManager sdk() {
        return ADManager.getInstance(activity);
    }

    protected void show(View view) {
        root.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Polls for up to 15 s. Each round idles the paused main looper, since nothing else runs its
     * tasks, and then sleeps 20 ms so the SDK's own threads can make progress.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more here, so a condition that becomes true at the
        // deadline still passes.
        assertTrue("timed out waiting for " + what + "; events " + events, condition.getAsBoolean());
    }

    /** Records each listener callback by name, onNoAD with its code. */
    protected static class Events implements IAdListener, ISplashAdListener {
        /**
         * A copy-on-write list means a callback added from another thread cannot break a read made
         * by has or toString.
         */
        public final List<String> list = new CopyOnWriteArrayList<>();

        public boolean has(String event) {
            return list.contains(event);
        }

        @Override public void onADReceive() { list.add("receive"); }
        @Override public void onADPresent() { list.add("present"); }
        @Override public void onADClicked() { list.add("click"); }
        @Override public void onADClose() { list.add("close"); }
        /**
         * Recorded with its code, for example "noad:" followed by m.getCode().
         */
        @Override public void onNoAD(AdMessage m) { list.add("noad:" + m.getCode()); }
        @Override public void onADDismissed() { list.add("dismiss"); }
        @Override public void onADLeftApplication() { list.add("left"); }
        @Override public void onADTick(long millis) { list.add("tick"); }

        @Override
        public String toString() {
            return list.toString();
        }
    }
}
