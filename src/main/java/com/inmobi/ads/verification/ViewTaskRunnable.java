/*
 * Wraps a ViewTask as a Runnable and clears pendingView after execute, so a repeated run finds it
 * null.
 */
package com.inmobi.ads.verification;

public final class ViewTaskRunnable implements Runnable {
    final ViewTask task;

    public ViewTaskRunnable(ViewTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.execute();
        task.pendingView = null;
    }
}
