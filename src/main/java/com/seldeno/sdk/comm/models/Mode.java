package com.seldeno.sdk.comm.models;

/**
 * 请求模式 live/test
 */
public enum Mode {
    LIVE, TEST
}
