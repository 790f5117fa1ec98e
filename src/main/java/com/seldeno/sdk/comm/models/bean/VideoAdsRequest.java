/*
 * Flat request bean for rewarded video ads: app, device, network and slot values sit at one level
 * instead of being nested the way AdsRequest nests App and Device. Callers set each value through
 * its setter before Gson serializes it, and nothing is read back in code.
 */
package com.seldeno.sdk.comm.models.bean;

/**
 * 激励视频广告请求参数 (Gson 字段名即 JSON 键)
 */
public class VideoAdsRequest {
    private int conn;
    private String appname;
    private String model;
    private String ua;
    private String appv;
    private String uuid;
    private String mac;
    /**
     * Like every int field here, devicetype is sent as 0 when its setter is never called.
     */
    private int devicetype;
    private String adid;
    private String osv;
    private String brand;
    private int height;
    private int width;
    private String adtype;
    private String os;
    /**
     * A float here, while Device keeps density as a String, so values such as 2.75 go out as JSON
     * numbers.
     */
    private float density;
    private String anid;
    private String ip;
    private int carrier;
    private String pkgname;
    private int orientation;
    /**
     * Screen size is numeric here, but Device carries pw and ph as strings.
     */
    private int pw;
    private int ph;

    public void setConn(int conn) {
        this.conn = conn;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setAppv(String appv) {
        this.appv = appv;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPw(int pw) {
        this.pw = pw;
    }

    public void setPh(int ph) {
        this.ph = ph;
    }
}
