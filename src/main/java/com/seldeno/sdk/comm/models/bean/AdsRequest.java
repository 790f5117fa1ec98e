/*
 * Outer ad request body: Gson writes the app and device objects nested under their field names,
 * beside the sdk_ver string.
 */
package com.seldeno.sdk.comm.models.bean;

/**
 * 广告请求体 (Gson 字段名即 JSON 键)
 */
public class AdsRequest {
    private App app;
    private Device device;
    private String sdk_ver;

    public void setApp(App app) {
        this.app = app;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }
}
