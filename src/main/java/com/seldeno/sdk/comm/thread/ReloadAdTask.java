/*
 * TimerTask that calls loadNextAd on its ad; the ad is held strongly, so a scheduled task keeps it
 * reachable until the task is cancelled or finishes.
 */
package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.pi.IAD;

import java.util.TimerTask;

/**
 * 刷新定时器到点后加载下一条广告
 */
public class ReloadAdTask<T extends IAD> extends TimerTask {

    private final T ad;

    public ReloadAdTask(T ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.loadNextAd();
    }
}
