// Stand-in for the InMobi SDK's GifEntry: a cached GIF, content being the path of its file.
package com.inmobi.ads.cache;

public final class GifEntry {
    public final String content;

    public GifEntry(String content) {
        this.content = content;
    }
}
