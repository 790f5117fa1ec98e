/*
 * A native asset of type "GIF" whose data is the content of a GifRegistry entry looked up by the
 * given string, not the string itself. When an entry exists, it also builds a decoder: a software
 * decoder below Android P, and the platform decoder from P on.
 */
package com.inmobi.ads;

import android.os.Build;

import com.inmobi.ads.cache.GifEntry;
import com.inmobi.ads.cache.GifRegistry;
import com.inmobi.commons.core.events.ExceptionEvent;
import com.inmobi.commons.core.reporting.ErrorReporter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * The asset class for GIF
 */
class GifAsset extends NativeAsset {
    private static final String TAG2 = "ah";
    GifDecoder decoder;

    GifAsset(String assetKey, String assetName, AssetStyle assetStyle, String data, int index, JSONObject jsonObject) {
        this(assetKey, assetName, assetStyle, data, new LinkedList(), index, jsonObject);
    }

    GifAsset(String id,String assetName, AssetStyle assetStyle, String data,List<NativeTracker> list, int index, JSONObject jsonObject) {
        super(id,assetName, "GIF", assetStyle,list);

        GifEntry entry = GifRegistry.getEntry(data);
        // With no registry entry, both data and decoder stay null.
        this.data = entry == null ? null : entry.content;
        if (entry != null) {
            try {
                String assetBlob = entry.content;
                this.decoder = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? new SoftwareGifDecoder(assetBlob) : new PlatformGifDecoder(assetBlob);
            } catch (Exception e) {
                this.decoder = null;
                ErrorReporter.getInstance().report(new ExceptionEvent(e));
            }
        }
        // Index and JSON data are set only when JSON is given.
        if (jsonObject != null) {
            this.index = index;
            this.jsonData = jsonObject;
        }
    }
}
