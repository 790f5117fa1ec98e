/*
 * Lifecycle callbacks for an ad, from receipt and display to click, close and failure.
 */
package com.seldeno.sdk.comm.pi;

import com.seldeno.sdk.comm.constants.AdMessage;

/**
 * KEEP AGGSDK!
 */

public interface IAdListener {
    void onADReceive();
    void onADPresent();
    void onADClicked();
    void onADClose();
    void onNoAD(AdMessage adMessage);
    void onADDismissed();
    void onADLeftApplication();
}
