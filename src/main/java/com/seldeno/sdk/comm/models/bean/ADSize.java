/*
 * Immutable pair of ints; the constructor accepts any values, with no check for zero or negative
 * sizes.
 */
package com.seldeno.sdk.comm.models.bean;

/**
 * 期望的广告宽高
 */
public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
