/*
 * getValue is true only for DEBUG and false for RELEASE, so the mode can be passed on as a flag.
 */
package com.seldeno.sdk.comm.constants;

/**
 * SDK 运行模式：DEBUG 时向广告服务器请求测试广告
 */
public enum RunMode {
    DEBUG(true), RELEASE(false);

    private final boolean value;

    RunMode(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
