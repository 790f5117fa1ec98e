/*
 * Lets a holder attach one splash ad listener and read it back.
 */
package com.seldeno.sdk.comm.pi;

import com.seldeno.sdk.ads.splash.ISplashAdListener;

/**
 * KEEP AGGSDK!
 */

public interface ISplashManager {
    void setSplashAdListener(ISplashAdListener splashAdListener);
    ISplashAdListener getSplashAdListener();
}
