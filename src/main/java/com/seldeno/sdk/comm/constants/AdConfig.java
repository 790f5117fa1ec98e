package com.seldeno.sdk.comm.constants;

/**
 * 广告位配置的 extra 部分
 */
public class AdConfig {
    /** 轮播间隔 (秒) */
    public int refreshInterval;
}
