/*
 * Runnable that asks a weakly held view to rotate to its next ration; once the view has been
 * collected, run does nothing, so a pending task cannot keep the view alive. RolloverTask inherits
 * this behaviour unchanged.
 */
package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.WeakReference;

/**
 * 定时轮播：取下一个 ration 并展示
 */
public class RotateTask implements Runnable {

    private final WeakReference<BaseAdView> viewReference;

    public RotateTask(BaseAdView view) {
        this.viewReference = new WeakReference<>(view);
    }

    @Override
    public void run() {
        BaseAdView view = viewReference.get();
        if (view != null) {
            view.rotateAd();
        }
    }
}
