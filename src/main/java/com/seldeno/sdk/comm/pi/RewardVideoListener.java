/*
 * Rewarded video callbacks for load, cache, show, click, completion and close; each failure
 * carries a message.
 */
package com.seldeno.sdk.comm.pi;

/**
 * KEEP AGGSDK!
 */

public interface RewardVideoListener {
    void onVideoLoadSuccess();
    void onVideoCached();
    void onVideoLoadFail(String msg);
    void onAdShow();
    void onShowFail(String msg);
    void onVideoAdClicked();
    void onVideoComplete(String msg);
    void onAdClose();
}
