/*
 * Process-wide holder of SDK startup state: the application context, user agent, initialized flag,
 * a count of started activities and an optional activity callback. setupUserAgent() reads the
 * default WebView user agent and passes it to the PluginManager parameters and the request
 * executor.
 */
package com.seldeno.sdk.comm.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.util.AndroidUtil;

public class AppInitializer {

    @SuppressLint("StaticFieldLeak")
    private static AppInitializer instance;
    /**
     * Changed only by AppLifecycleCallbacks, which adds one on each activity start and subtracts
     * one on each stop.
     */
    static int activityCount;
    public ActivityCallback callback;
    String userAgent;
    Context context;
    boolean initialized = false;

    private AppInitializer(Context context) {
        this.userAgent = null;

        this.context = context;
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    final void setupUserAgent() {
        // WebView 只能在主线程创建
        if (!AndroidUtil.isOnMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                final public void run() {
                    setupUserAgent();
                }
            });
            return;
        }

        WebView webView = new WebView(context);
        final String ua = webView.getSettings().getUserAgentString();
        PluginManager.putParam("User_Agent", ua);
        ReqManager.getExecutor().setUA(ua);
        // The WebView is only needed to read the user agent string, so it is destroyed right away.
        webView.destroy();
    }

    public interface ActivityCallback {
        void onResumed(Activity activity);
        void onPaused(Activity activity);
        void onDestroyed(Activity activity);
    }
}
