/*
 * Single callback asking its implementer to show a video.
 */
package com.seldeno.sdk.comm.pi;

/**
 * KEEP AGGSDK!
 */

public interface IVideoListener {
    void showVideo();
}
