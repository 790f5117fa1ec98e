/*
 * A native asset of type "IMAGE" that stores the given string as its data, with optional trackers.
 */
package com.inmobi.ads;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class ImageAsset extends NativeAsset {

    ImageAsset(String assetKey, String assetName, AssetStyle assetStyle, String data, int index, JSONObject jsonObject) {
        this(assetKey, assetName, assetStyle, data, new LinkedList(), index, jsonObject);
    }

    ImageAsset(String assetKey,String assetName, AssetStyle assetStyle, String data,List<NativeTracker> trackers, int index, JSONObject jsonObject) {
        super(assetKey, assetName, "IMAGE", assetStyle, trackers);
        this.data = data;
        // Without JSON, index and jsonData keep NativeAsset's defaults of 0 and an empty
        // JSONObject.
        if (jsonObject != null) {
            this.index = index;
            this.jsonData = jsonObject;
        }
    }
}
