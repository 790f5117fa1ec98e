/*
 * Runs a RenderView's deferred work when the task executes, acting on pendingView rather than the
 * view passed to the constructor.
 */
package com.inmobi.ads.verification;

import com.inmobi.rendering.RenderView;

public final class RenderViewTask extends ViewTask<RenderView> {
    public RenderViewTask(RenderView view, long delay) {
        super(view, delay);
    }

    @Override
    public final void execute() {
        if (pendingView instanceof RenderView) {
            ((RenderView) pendingView).onDeferredTask();
        }
    }
}
