// Stand-in for the CSJ SDK interface TTAdDislike (not the real SDK): only its selection callback is used.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
