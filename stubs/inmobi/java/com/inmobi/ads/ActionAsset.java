// Stand-in for the InMobi SDK's ActionAsset: an asset that leads to a URL, and the style builder of its kind.
package com.inmobi.ads;

public class ActionAsset extends NativeAsset {

    ActionAsset(String assetKey, String assetName, String assetType, AssetStyle assetStyle, String url) {
        super(assetKey, assetName, assetType, assetStyle);
        this.url = url;
    }

    public static class ActionBuilder extends AssetStyle {
        public int count;
        public int maxCount;
        public String color;
        public String[] items;

        public ActionBuilder(int originX, int originY, int anchorX, int anchorY, int offsetX, int offsetY, int sizeX, int sizeY,
                             String borderStyle, String lineStyle, String borderColor, String backgroundColor, AssetBorder decoration) {
            super(originX, originY, anchorX, anchorY, offsetX, offsetY, sizeX, sizeY, borderStyle, lineStyle, borderColor,
                    backgroundColor, decoration);
        }
    }
}
