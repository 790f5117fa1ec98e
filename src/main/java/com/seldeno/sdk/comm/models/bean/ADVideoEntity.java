/*
 * Plain data filled by Gson. Fields missing from the JSON stay null, and the getters return the
 * stored arrays themselves, not copies.
 */
package com.seldeno.sdk.comm.models.bean;

import java.io.Serializable;

/**
 * 激励视频广告的视频部分 (Gson 字段名即 JSON 键)：视频地址、标题、描述、图标、结束页背景 logo、
 * 点击地址 c_url (adct 1 为详情页，adct 2 为 APK)、点击追踪 clkurls 与播放追踪 playtracksinfo
 */
public class ADVideoEntity implements Serializable {
    private String url;
    private String title;
    private String desc;
    private String icon;
    private String logo;
    private String c_url;
    private String[] clkurls;
    /**
     * Java serialization of a video needs every non-null element's class to be serializable, which
     * is why Playtracksinfo implements Serializable as well.
     */
    private Playtracksinfo[] playtracksinfo;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getLogo() {
        return logo;
    }

    public String getC_url() {
        return c_url;
    }

    public String[] getClkurls() {
        return clkurls;
    }

    public Playtracksinfo[] getPlaytracksinfo() {
        return playtracksinfo;
    }

    /**
     * 一类播放追踪：tracktype 1 开始, 2/3/4 四分之一/一半/四分之三, 5 完成, 9 关闭
     */
    public static class Playtracksinfo implements Serializable {
        /**
         * Reads 0 when the JSON has no tracktype, a value that matches none of the listed kinds.
         */
        private int tracktype;
        private String[] urls;

        public int getTracktype() {
            return tracktype;
        }

        public String[] getUrls() {
            return urls;
        }
    }
}
