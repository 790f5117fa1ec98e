/*
 * Holds the layout and decoration settings of one native ad asset. Layout is four points for
 * origin, anchor, offset and size. Decoration is border style, line style, border width, border
 * and background colors, fill mode and an optional AssetBorder. The package-private constructor
 * fills in defaults, while the public ones take the values from the caller, the shorter one
 * supplying "fill" as the fill mode. Both color getters return their string lowercased.
 */
package com.inmobi.ads;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Locale;

public class AssetStyle {
    public Point anchor;
    Point origin;
    Point size;
    Point offset;
    protected String borderColor;
    protected String lineStyle;
    protected String fillMode;
    protected float borderWidth;
    protected String backgroundColor;
    protected AssetBorder decoration;
    protected String borderStyle;

    /**
     * Defaults: every point at (0, 0), border style "none", line style "straight", width 10, fill
     * mode "fill", and no decoration.
     */
    AssetStyle() {
        this.anchor = new Point(0, 0);
        this.origin = new Point(0, 0);
        this.size = new Point(0, 0);
        this.offset = new Point(0, 0);
        this.borderStyle = "none";
        this.lineStyle = "straight";
        this.borderWidth = 10F;
        this.borderColor = "#ff000000";
        this.fillMode = "fill";
        this.backgroundColor = "#00000000";
        this.decoration = null;
    }

    /**
     * The constructor with params for AssetStyle, using the "fill" fill mode
     */
    public AssetStyle(int originX, int originY, int anchorX, int anchorY, int offsetX, int offsetY, int sizeX, int sizeY, String borderStyle, String lineStyle, @NonNull String borderColor, @NonNull String backgroundColor, @Nullable AssetBorder decoration) {
        this(originX, originY, anchorX, anchorY, offsetX, offsetY, sizeX, sizeY, "fill", borderStyle, lineStyle, borderColor, backgroundColor, decoration);
    }

    /** 
     * The constructor with params for AssetStyle
     */
    public AssetStyle(int originX, int originY, int anchorX, int anchorY, int offsetX, int offsetY, int sizeX, int sizeY, String fillMode, String borderStyle, String lineStyle, @NonNull String borderColor, @NonNull String backgroundColor, @Nullable AssetBorder decoration) {
        this.anchor=new Point(anchorX, anchorY);
        this.size=new Point(sizeX, sizeY);
        this.origin=new Point(originX, originY);
        this.offset=new Point(offsetX, offsetY);
        this.borderStyle=borderStyle;
        this.lineStyle=lineStyle;
        // Border width is not a parameter; both parameterised constructors set it to 10, the same
        // as the default constructor.
        this.borderWidth=10F;
        this.fillMode = fillMode;
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the same default
        // color strings the no-argument constructor uses.
        this.borderColor = (TextUtils.isEmpty(borderColor) ? "#ff000000" : borderColor);
        this.backgroundColor = (TextUtils.isEmpty(backgroundColor) ? "#00000000" : backgroundColor);
        this.decoration = decoration;
    }

    /**
     * Get borderStyle
     */
    public final String getBorderStyle() {
        return this.borderStyle;
    }

    /**
     * Get lineStyle
     */
    public final String getLineStyle() {
        return this.lineStyle;
    }

    /**
     * Get borderWidth
     */
    public final float getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * Get borderColor
     */
    public final String getBorderColor() {
        // Lowercased with Locale.US so the result does not depend on the device locale; for
        // example "#FFAABBCC" is returned as "#ffaabbcc".
        return this.borderColor.toLowerCase(Locale.US);
    }

    /**
     * Get backgroundColor
     */
    public String getBackgroundColor() {
        // Unlike the other getters this one is not final, so subclasses may override it.
        return this.backgroundColor.toLowerCase(Locale.US);
    }

    /**
     * Get fillMode
     */
    public final String getFillMode() {
        return this.fillMode;
    }

    /**
     * Get decoration
     */
    public final AssetBorder getDecoration() {
        return this.decoration;
    }
}
