package com.inmobi.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.inmobi.commons.core.utilities.MacroUtils;
import com.inmobi.rendering.tracking.TrackerDispatcher;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base node of an asset tree: parent and child link assets, and trackers fire per event type with
 * macro substitution on the URL.
 */
public class NativeAsset {
    /**
     * The tag
     */
    private static final String TAG = "ab";

    /**
     * The flag
     */
    int flags;

    /**
     * The asset key
     */
    String key;

    /**
     * The asset name
     */
    String name;

    /**
     * The asset data
     */
    Object data;

    /**
     * The asset text
     */
    String text;

    /**
     * Is clickable or not
     */
    boolean clickable;

    /**
     * The asset count
     */
    int count;

    /**
     * The trackers of the asset
     */
    List<NativeTracker> trackers;
    /**
     * The asset parent
     */
    NativeAsset parent;
    /**
     * The asset child
     */
    public NativeAsset child;
    /**
     * The asset style
     */
    public AssetStyle style;
    String assetType;
    String format;
    /**
     * The asset index
     */
    int index;
    String url;
    // JSONObject data of the asset
    JSONObject jsonData;
    String label;
    String description;
    // Custom tag of the asset
    Object tag;
    // Map of custom parameters
    public Map<String, Object> params;
    int level;
    int duration;
    int priority;
    int order;
    int alignment;

    private NativeAsset(String assetKey, String assetName, String assetType) {
        this(assetKey, assetName, assetType, new AssetStyle());
    }

    /**
     * The constructor with params for NativeAsset
     */
    public NativeAsset(String assetKey, String assetName, String assetType, AssetStyle assetStyle) {
        this(assetKey, assetName, assetType, assetStyle, new LinkedList<NativeTracker>());
    }

    /**
     * Every field gets a default here, so text, description, format and url start as empty strings
     * rather than null, and order starts at -1.
     */
    public NativeAsset(String assetKey, String assetName, String assetType, AssetStyle assetStyle, List<NativeTracker> trackers) {
        this.key = assetKey;
        this.name = assetName;
        this.assetType = assetType;
        this.style = assetStyle;
        this.data = null;
        this.text = "";
        this.clickable = false;
        this.index = 0;
        this.description = "";
        this.count = 0;
        this.level = 0;
        this.duration = 0;
        this.alignment = 2;
        this.flags = 0;
        this.order = -1;
        this.format = "";
        this.url = "";
        this.jsonData = new JSONObject();
        // Copies the caller's list into a fresh one, so adding trackers later never changes the
        // list that was passed in.
        this.trackers = new LinkedList<>();
        this.trackers.addAll(trackers);
        this.params = new HashMap<>();
    }

    /**
     * Build back the trackers for a specific event type from other trackers
     */
    final void collectTrackers(List<NativeTracker> eventsAdded,
                               NativeTracker.TrackerEventType eventType) {
        for (NativeTracker eventTracker : eventsAdded) {
            if (eventType == eventTracker.eventType) {
                trackers.add(eventTracker);
            }
        }
    }

    /**
     * Fire the given NativeTracker
     */
    static void fireTracker(@NonNull NativeTracker tracker, @Nullable Map<String, String> values) {
        // Macros in the tracker URL are replaced with the given values before dispatch.
        TrackerDispatcher.getInstance().dispatch(MacroUtils.replaceMacros(tracker.url, values), tracker.data);
    }

    /**
     * Fires all the enabled trackers belonging to a specific event
     * @param eventType  The tracker event to be fired
     * @param values Macros substitutions to be performed
     */
    public final void fireTrackers(NativeTracker.TrackerEventType eventType, @Nullable Map<String, String> values) {
        // Early exit when there are no trackers; the loop below would do nothing anyway.
        if (trackers.size() == 0) {
            return;
        }
        for (NativeTracker tracker : trackers) {
            if (eventType == tracker.eventType) {
                fireTracker(tracker, values);
            }
        }
    }

    /**
     * Add additional trackers to the current asset
     */
    final void addTrackers(List<NativeTracker> toAdd) {
        trackers.addAll(toAdd);
    }

    /**
     * Set url to the current asset
     */
    final void setUrl(String strUrl) {
        // Throws on a null URL; surrounding whitespace is dropped.
        url = strUrl.trim();
    }

    /**
     *  Set label to the current asset
     */
    final void setLabel(@NonNull String assetLabel) {
        label = assetLabel.trim();
    }

    /**
     * Create Native Asset
     */
    public static NativeAsset create(@NonNull String strUrl, @Nullable String strLabel, @Nullable String strTag)
    {
        NativeAsset asset = new NativeAsset();
        asset.setUrl(strUrl);
        if (strLabel != null) {
            asset.setLabel(strLabel);
        }
        asset.tag = strTag;
        return asset;
    }

    /**
     * Default asset is a root CONTAINER with an empty key and default style.
     */
    public NativeAsset() {
        this("", "root", "CONTAINER");
    }
}
