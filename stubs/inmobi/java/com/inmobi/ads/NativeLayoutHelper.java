// Stand-in for the InMobi SDK's NativeLayoutHelper: plain, every asset fills its parent.
package com.inmobi.ads;

import android.view.ViewGroup;

public final class NativeLayoutHelper {
    public static ViewGroup.LayoutParams getLayoutParams(NativeAsset asset, ViewGroup parent) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
