/*
 * Adds a get and set pair for a reward video listener to the base listener manager.
 */
package com.seldeno.sdk.comm.pi;

/**
 * KEEP AGGSDK!
 */


public interface IRewardVidoListenerManager extends IAdListenerManager {

    RewardVideoListener getVideoListener();
    void setVideoListener(RewardVideoListener videoListener);
}
