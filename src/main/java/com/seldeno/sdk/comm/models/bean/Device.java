/*
 * Device part of an ad request, filled through setters and serialized by Gson under the field
 * names, with no getters. Reference fields stay null and int fields 0 until set, so an unset
 * carrier or conn is still sent, as 0.
 */
package com.seldeno.sdk.comm.models.bean;

import java.util.List;

/**
 * 广告请求中的设备参数 (Gson 字段名即 JSON 键)
 */
public class Device {
    private String os;
    private String anid;
    private String os_ver;
    private int carrier;
    private String ip;
    private String mac;
    private int conn;
    private String manu;
    /**
     * Package names are held as a list and serialized as a JSON array; the field stays null until
     * setCheckapps is called.
     */
    private List<String> checkapps;
    private String model;
    private String ua;
    private String imei;
    private String imsi;
    private String pw;
    private String ph;
    /**
     * Density is a String here but a float in VideoAdsRequest, so the two request types encode it
     * differently in JSON.
     */
    private String density;
    /**
     * Serialized as a nested object holding lon and lat, not as flat fields of the device.
     */
    private Geo geo;
    private String lan;
    private String country;

    public void setOs(String os) {
        this.os = os;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setOs_ver(String os_ver) {
        this.os_ver = os_ver;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }

    public void setCheckapps(List<String> checkapps) {
        this.checkapps = checkapps;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
