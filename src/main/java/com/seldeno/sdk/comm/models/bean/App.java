/*
 * App and ad slot part of an ad request, filled only through setters and written out by Gson under
 * the field names; no getters exist, so values leave the object only through serialization.
 */
package com.seldeno.sdk.comm.models.bean;

/**
 * 广告请求中的应用与广告位参数 (Gson 字段名即 JSON 键)
 */
public class App {
    private String ads_id;
    /**
     * The slot size fields are ints, so an unset width or height is sent as 0 rather than left
     * out.
     */
    private int ads_width;
    private int ads_height;
    private String adtype;
    private String app_pkgname;
    private String app_ver;
    private String app_name;

    public void setAds_id(String ads_id) {
        this.ads_id = ads_id;
    }

    public void setAds_width(int ads_width) {
        this.ads_width = ads_width;
    }

    public void setAds_height(int ads_height) {
        this.ads_height = ads_height;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setApp_pkgname(String app_pkgname) {
        this.app_pkgname = app_pkgname;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
}
