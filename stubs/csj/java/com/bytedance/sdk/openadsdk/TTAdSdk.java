// Stand-in for the CSJ SDK class TTAdSdk (not the real SDK): init with a config, then the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager manager;

    private TTAdSdk() {
    }

    /**
     * The config and context are ignored here; the CSJ SDK's init uses the app id the config
     * carries.
     */
    public static synchronized void init(Context context, TTAdConfig config) {
        manager = new TTAdManager();
    }

    /** The manager of the last init, or null before any. */
    public static synchronized TTAdManager getAdManager() {
        return manager;
    }
}
