/*
 * Ad contract with two steps: fetch the content, then advance to the next ad.
 */
package com.seldeno.sdk.comm.pi;

/**
 * KEEP AGGSDK!
 */

public interface IAD {
    void getAdContent();
    void loadNextAd();
}
