/*
 * Process-wide settings kept in static fields: a run mode that starts as RELEASE, and a concurrent
 * string map for shared values.
 */
package com.seldeno.sdk.comm.managers.plugin;

import com.seldeno.sdk.comm.constants.RunMode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 运行参数：运行模式与共享的键值 (如 User_Agent)
 */
public final class PluginManager {

    private static final Map<String, String> params = new ConcurrentHashMap<>();
    /**
     * volatile so that a mode set on one thread is seen by readers on other threads.
     */
    private static volatile RunMode runMode = RunMode.RELEASE;

    private PluginManager() {
    }

    public static void setRunMode(RunMode mode) {
        runMode = mode;
    }

    /**
     * 为 true 时请求测试广告
     */
    public static RunMode getRunMode() {
        return runMode;
    }

    /**
     * ConcurrentHashMap rejects null, so a null key or value throws NullPointerException.
     */
    public static void putParam(String key, String value) {
        params.put(key, value);
    }

    public static String getString(String key, String defValue) {
        String value = params.get(key);
        return value == null ? defValue : value;
    }
}
