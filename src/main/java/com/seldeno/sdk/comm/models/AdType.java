package com.seldeno.sdk.comm.models;

/**
 * 广告内容的类型，由 admt 转换而来
 */
public enum AdType {
    VAST, PARAMTER, HTML
}
