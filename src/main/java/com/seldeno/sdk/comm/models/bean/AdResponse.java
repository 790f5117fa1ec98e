/*
 * Reply from the ad server as Gson fills it; both fields stay null when the JSON lacks their keys.
 */
package com.seldeno.sdk.comm.models.bean;

import java.util.List;

/**
 * 广告服务器的应答 (Gson 字段名即 JSON 键)
 */
public class AdResponse {
    private String returncode;
    private List<AdEntity> ads;

    public String getReturncode() {
        return returncode;
    }

    public List<AdEntity> getAds() {
        return ads;
    }
}
