/*
 * A native asset of type "CTA" built from a style and a URL, with optional trackers and JSON data.
 * Its nested builder extends ActionBuilder with a count, an unbounded maximum count, a text color
 * and at most one action value copied from the given array.
 */
package com.inmobi.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class CtaAsset extends ActionAsset {

    static final class CtaBuilder extends ActionBuilder {
        /**
         * The constructor with params for CtaBuilder
         */
        public CtaBuilder(int originX, int originY, int anchorX, int anchorY, int offsetX, int offsetY , int sizeX, int sizeY, String borderStyle, String lineStyle, @NonNull String borderColor, @NonNull String backgroundColor, int count, String color, String[] actionValues, @Nullable AssetBorder decoration) {
            super(originX, originY, anchorX, anchorY, offsetX, offsetY, sizeX, sizeY, borderStyle, lineStyle, borderColor, backgroundColor, decoration);

            this.count = count;
            // Integer.MAX_VALUE leaves the count with no practical upper limit.
            this.maxCount = Integer.MAX_VALUE;
            // An empty color string falls back to the default color string; a null color throws a
            // NullPointerException at length().
            this.color = ((color.length() == 0) ? "#ff000000" : color);
            // Keeps at most the first action value: three values give a one-element items array,
            // and an empty array gives an empty one.
            int min = Math.min(actionValues.length, 1);
            this.items = new String[min];
            System.arraycopy(actionValues, 0, this.items, 0, min);
        }
    }

    /**
     * The constructor with params for CtaAsset 
     */
    public CtaAsset(String id, String assetName, AssetStyle assetStyle, String url, int index, JSONObject jsonObject) {
        // Passes a new, empty tracker list.
        this(id, assetName, assetStyle, url, new LinkedList<NativeTracker>(), index, jsonObject);
    }

    /**
     * The constructor with params for CtaAsset 
     */
    public CtaAsset(String id,String assetName, AssetStyle assetStyle, String url,List<NativeTracker> trackers, int index, JSONObject jsonObject) {
        super(id,assetName, "CTA", assetStyle,url);
        addTrackers(trackers);
        // Index and JSON data are set only when JSON is given; otherwise they keep whatever the
        // superclass constructors set.
        if (jsonObject != null) {
            this.index = index;
            this.jsonData = jsonObject;
        }
    }
}
