/*
 * Supplies a pager with page views built from the container assets of an AdDataSource, and binds
 * each page's content later on the main thread. instantiateItem creates and attaches a container
 * view at once, then posts a bind task. The task is delayed according to the page's distance from
 * the binder's current position. It is kept in pendingRunnables, keyed by page index, so
 * destroyItem or destroy can cancel it. Removed views go to the binder's view recycler on a later
 * main-thread pass, and after destroy any bind task that still runs returns without binding.
 */
package com.inmobi.ads;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

final class AdPagerAdapter extends PagerAdapter implements Destroyable {
    private static final String TAG = "ag";
    /**
     * Static and shared by all instances, so every bind and recycle task of every adapter runs on
     * the main looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    @NonNull
    private final AdDataSource source;

    @NonNull
    SparseArray<Runnable> pendingRunnables = new SparseArray<>();

    /**
     * Set by destroy and read by each bind task, so a task that runs afterwards binds nothing.
     */
    boolean destroyed;

    NativeViewBinder viewBinder;

    AdPagerAdapter(@NonNull AdDataSource source, @NonNull NativeViewBinder viewBinder) {
        this.source = source;
        this.viewBinder = viewBinder;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Returns the index that instantiateItem stored as the view's tag; a null object or a view
        // without an Integer tag gives POSITION_NONE.
        Object tag = object == null ? null : ((View) object).getTag();
        return (tag != null && tag instanceof Integer) ? ((Integer) tag).intValue() : POSITION_NONE;
    }

    @Override
    public final int getCount() {
        return this.source.getPageCount();
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, final int mediaIndex) {
        final ContainerAsset content = this.source.getPage(mediaIndex);

        // When the source has no page for this index, no view is created or added and the pager
        // receives null.
        if (content == null) {
            return null;
        }

        final ViewGroup toAttach = this.viewBinder.createContainerView(container, content);

        // Example: with currentPosition 2 and mediaIndex 5 the offset is 3, so binding runs after
        // 150 ms, while the current page itself binds with no delay.
        int offset = Math.abs(viewBinder.currentPosition - mediaIndex);
        // Binding is postponed by 50 ms per page of distance from the current page
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                // Dropping the entry before binding keeps destroy from trying to cancel a task
                // that has already run.
                pendingRunnables.remove(mediaIndex);

                viewBinder.bindContainerView(toAttach, content);
            }
        };

        // SparseArray.put replaces any earlier task for the same index, so only the newest one
        // stays cancellable.
        pendingRunnables.put(mediaIndex, r);
        mainHandler.postDelayed(r, 50 * offset);

        toAttach.setLayoutParams(NativeLayoutHelper.getLayoutParams(content, container));

        // getItemPosition reads this tag back.
        toAttach.setTag(mediaIndex);
        container.addView(toAttach);
        return toAttach;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int mediaIndex, @NonNull final Object object) {
        container.removeView((View) object);
        // Cancels this page's bind task if it is still waiting, so a removed view is not bound
        // after leaving the container.
        Runnable existingRunnable = pendingRunnables.get(mediaIndex);

        if (existingRunnable != null) {
            mainHandler.removeCallbacks(existingRunnable);
        }

        // Recycling is posted instead of done inline, so it happens after the current main-thread
        // work finishes.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                AdPagerAdapter.this.viewBinder.viewRecycler.recycle((View) object);
            }
        });
    }

    @Override
    public final void destroy() {
        // Set before cancelling, so any task that still gets to run returns early.
        destroyed = true;
        int count = pendingRunnables.size();

        for (int i = 0; i < count; i++) {
            int key = pendingRunnables.keyAt(i);
            mainHandler.removeCallbacks(pendingRunnables.get(key));
        }

        pendingRunnables.clear();
    }
}
