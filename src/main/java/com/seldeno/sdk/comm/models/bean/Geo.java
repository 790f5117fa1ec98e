/*
 * Longitude and latitude pair nested in the device part of a request; both are 0.0 until set.
 */
package com.seldeno.sdk.comm.models.bean;

/**
 * 用户地理位置 (Gson 字段名即 JSON 键)
 */
public class Geo {
    private double lon;
    private double lat;

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
