package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.view.BaseAdView;

/**
 * 当前 ration 失败后换下一个 ration，与定时轮播同样取下一个 ration 并展示
 */
public class RolloverTask extends RotateTask {

    /**
     * Adds no behaviour; the separate type only tells rollover apart from timed rotation.
     */
    public RolloverTask(BaseAdView view) {
        super(view);
    }
}
