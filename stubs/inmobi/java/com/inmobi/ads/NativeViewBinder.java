// Stand-in for the InMobi SDK's NativeViewBinder: plain, a page is an empty FrameLayout and binding draws nothing.
package com.inmobi.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeViewBinder {
    /** The page the pager shows now. */
    public int currentPosition;
    public ViewRecycler viewRecycler = new ViewRecycler();

    public ViewGroup createContainerView(ViewGroup parent, ContainerAsset asset) {
        return new FrameLayout(parent.getContext());
    }

    public void bindContainerView(ViewGroup view, ContainerAsset asset) {
    }

    public static class ViewRecycler {
        public void recycle(View view) {
        }
    }
}
