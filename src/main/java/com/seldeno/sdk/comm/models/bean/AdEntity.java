/*
 * Plain data bean, serializable as a whole so it can travel in an Intent; its video is an
 * ADVideoEntity and adtype is an enum, both serializable. Fields Gson does not find keep their
 * defaults: null objects, 0 ints and false booleans.
 */
package com.seldeno.sdk.comm.models.bean;

import com.seldeno.sdk.comm.models.AdType;

import java.io.Serializable;

/**
 * 一条广告 (Gson 字段名即 JSON 键)；refresh、skipPreflight 与 adtype 由 AdApiClient 按 admt 设置；
 * 激励视频广告带 adct (0 导量, 1 应用推广, 2 应用下载) 与 video，整条经 Intent 交给 RewardVideoActivity
 */
public class AdEntity implements Serializable {
    private int admt;
    private String adm;
    private String imgurl;
    private String clickurl;
    private String deeplink;
    private String package_name;
    private String displaytitle;
    /**
     * The getters return these arrays themselves, so a change made by a caller shows up in the
     * entity.
     */
    private String[] imgtracking;
    private String[] thclkurl;
    /**
     * Only refresh, skipPreflight and adtype have setters; until they are set, these read 0, false
     * and null.
     */
    private int refresh;
    private boolean skipPreflight;
    private AdType adtype;
    /**
     * Reads 0 both when the JSON sends 0 and when it leaves adct out, so the two cases cannot be
     * told apart.
     */
    private int adct;
    private ADVideoEntity video;

    public int getAdmt() {
        return admt;
    }

    public String getAdm() {
        return adm;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getClickurl() {
        return clickurl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getDisplaytitle() {
        return displaytitle;
    }

    public String[] getImgtracking() {
        return imgtracking;
    }

    public String[] getThclkurl() {
        return thclkurl;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public boolean isSkipPreflight() {
        return skipPreflight;
    }

    public void setSkipPreflight(boolean skipPreflight) {
        this.skipPreflight = skipPreflight;
    }

    public AdType getAdtype() {
        return adtype;
    }

    public void setAdtype(AdType adtype) {
        this.adtype = adtype;
    }

    public int getAdct() {
        return adct;
    }

    public ADVideoEntity getVideo() {
        return video;
    }
}
