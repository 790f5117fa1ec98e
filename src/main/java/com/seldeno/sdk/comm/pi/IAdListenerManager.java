/*
 * Lets a holder attach one ad listener and read it back.
 */
package com.seldeno.sdk.comm.pi;

/**
 * KEEP AGGSDK!
 */

public interface IAdListenerManager {
    void setAdListener(IAdListener listener);
    IAdListener getAdListener();
}
