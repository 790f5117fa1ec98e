/*
 * Pairs a view and a delay with work in execute, which subclasses may apply to the separate,
 * mutable pendingView.
 */
package com.inmobi.ads.verification;

import android.view.View;

public abstract class ViewTask<T extends View> {
    public final T view;
    public View pendingView;
    public final long delay;

    public ViewTask(T view, long delay) {
        this.view = view;
        this.delay = delay;
    }

    public abstract void execute();
}
