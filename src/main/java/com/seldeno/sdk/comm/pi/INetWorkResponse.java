/*
 * Callback that receives a network response body as a string.
 */
package com.seldeno.sdk.comm.pi;

/**
 * KEEP AGGSDK!
 */

public interface INetWorkResponse {
    void result(String content);
}
