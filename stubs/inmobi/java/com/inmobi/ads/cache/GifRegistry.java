// Stand-in for the InMobi SDK's GifRegistry: keeps the cached GIF entries by key.
package com.inmobi.ads.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GifRegistry {
    private static final Map<String, GifEntry> entries = new ConcurrentHashMap<>();

    public static void putEntry(String key, GifEntry entry) {
        entries.put(key, entry);
    }

    /** The entry kept under the key, or null (also for a null key). */
    public static GifEntry getEntry(String key) {
        return key == null ? null : entries.get(key);
    }
}
