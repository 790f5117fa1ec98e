package com.inmobi.ads;

public final class IconAsset extends NativeAsset {

    /**
     * The constructor with params for IconAsset
     */
    public IconAsset(String id, String assetName, AssetStyle assetStyle, String data) {
        // Uses the default empty tracker list.
        super(id, assetName, "ICON", assetStyle);
        this.data = data;
    }
}
