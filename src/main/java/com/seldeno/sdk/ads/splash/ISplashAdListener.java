/*
 * Callbacks for a splash ad: shown, clicked, dismissed, countdown ticks, and failure reported
 * through an AdMessage.
 */
package com.seldeno.sdk.ads.splash;

import com.seldeno.sdk.comm.constants.AdMessage;

/**
 * KEEP AGGSDK!
 */

public interface ISplashAdListener {
    void onADPresent();
    void onADClicked();
    void onADDismissed();
    void onADTick(long millisUntilFinished);
    void onNoAD(AdMessage adMessage);
}
