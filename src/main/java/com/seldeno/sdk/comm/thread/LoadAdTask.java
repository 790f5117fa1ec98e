/*
 * Runnable whose run is a single getAdContent call; it holds the ad strongly until the task itself
 * is released.
 */
package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.pi.IAD;

/**
 * 请求广告内容
 */
public class LoadAdTask implements Runnable {

    private final IAD ad;

    public LoadAdTask(IAD ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.getAdContent();
    }
}
