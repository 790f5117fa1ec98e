// Stand-in for the GDT SDK interface VideoPreloadListener.
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {
    void onVideoCached();
    void onVideoCacheFailed(int errorNo, String msg);
}
