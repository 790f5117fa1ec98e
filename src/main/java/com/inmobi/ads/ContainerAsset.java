/*
 * A native asset of type "CONTAINER" that keeps child assets in an array, plus a separate count of
 * used slots. Iteration and getChild both read only the first childCount entries, so slots beyond
 * that count are never exposed. It also stores its source JSON, its index and a capacity value
 * given by the caller.
 */
package com.inmobi.ads;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class ContainerAsset extends NativeAsset implements Iterable<NativeAsset> {
    long createdAt;
    NativeAsset[] children;
    int childCount;
    int capacity;

    public ContainerAsset(String assetKey, String assetName, AssetStyle assetStyle, List<NativeTracker> list, int index, JSONObject jsonObject, int capacity) {
        super(assetKey, assetName, "CONTAINER", assetStyle, list);
        this.createdAt = 0;
        this.jsonData = jsonObject;
        // Starts with one slot and childCount 0, so a new container iterates nothing and getChild
        // returns null for every index.
        this.children = new NativeAsset[1];
        this.index = index;
        this.childCount = 0;
        this.capacity = capacity;
    }

    @Override // java.lang.Iterable
    public final Iterator<NativeAsset> iterator() {
        return new ChildIterator();
    }

    /**
     * Walks the container's live children array in order; remove is not supported.
     */
    private final class ChildIterator implements Iterator {
        private int position;

        @Override // java.util.Iterator
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        public ChildIterator() {
            this.position = 0;
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            // Reads childCount on each call, so the bound follows the container's current count.
            return this.position < ContainerAsset.this.childCount;
        }

        @Override // java.util.Iterator
        public final Object next() {
            return ContainerAsset.this.children[this.position++];
        }
    }

    public ContainerAsset(String assetKey, String assetName, AssetStyle assetStyle, int index, JSONObject jsonObject, int capacity) {
        // Starts the asset with a new, empty tracker list.
        this(assetKey, assetName, assetStyle, new LinkedList(), index, jsonObject, capacity);
    }

    public final NativeAsset getChild(int i) {
        // Any index outside 0 to childCount - 1, including negatives, gives null instead of an
        // exception.
        if (i >= 0 && i < this.childCount) {
            return this.children[i];
        }
        return null;
    }
}
