/*
 * Holds one configured ad source entry: three string keys, a server-side ad type, a priority, a
 * channel id and name, and a width and height. Setters other than the size ones return this, so
 * calls can be chained, and instances sort by ascending priority.
 */
package com.seldeno.sdk.comm.models;

import com.seldeno.sdk.comm.util.TransFormUtil;

/**
 * KEEP AGGSDK!
 */


public class Ration implements Comparable<Ration> {

    /**
     * Orders by priority only, lowest value first, so a sorted list starts with the smallest
     * priority. Comparing instead of subtracting keeps the sign right even for values near
     * Integer.MIN_VALUE.
     */
    @Override
    public int compareTo(Ration other) {
        if (this.priority < other.priority)
            return -1;
        else if (this.priority > other.priority) {
            return 1;
        } else {
            return 0;
        }
    }




    public String getKey1() {
        return key1;
    }

    public Ration setKey1(String key1) {
        this.key1 = key1;
        return this;
    }

    public String getKey2() {
        return key2;
    }

    public Ration setKey2(String key2) {
        this.key2 = key2;
        return this;
    }

    public String getKey3() {
        return key3;
    }

    public Ration setKey3(String key3) {
        this.key3 = key3;
        return this;
    }

    /**
     * Returns the type exactly as stored, unlike getAdtype, which combines it with the channel.
     */
    public int getServerAdType() {
        return adtype;
    }

    /**
     * Packs channel and mapped type into one number as channel_id * 100 + mapped type; for
     * channel_id 7 and a mapped type of 2 this gives 702. The two parts only stay separable while
     * the mapped type lies between 0 and 99.
     */
    public int getAdtype() {
        int ctype = TransFormUtil.STYPE2CTYPE(adtype);
        return channel_id * 100 + ctype;
    }

    public Ration setAdtype(int adtype) {
        this.adtype = adtype;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public Ration setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public Ration setChannel_id(int channel_id) {
        this.channel_id = channel_id;
        return this;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public Ration setChannel_name(String channel_name) {
        this.channel_name = channel_name;
        return this;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The size setters return void, so unlike the other setters they cannot be chained.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "Ration{" +
                "key1='" + key1 + '\'' +
                ", key2='" + key2 + '\'' +
                ", key3='" + key3 + '\'' +
                ", adtype=" + adtype +
                ", priority=" + priority +
                ", channel_id=" + channel_id +
                ", channel_name='" + channel_name + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * Fields start as null or 0 until their setters run, and toString prints them as they are.
     */
    private String key1;
    private String key2;
    private String key3;
    private int adtype;
    private int priority;
    private int channel_id;
    private String channel_name;
    private int width;
    private int height;
}
