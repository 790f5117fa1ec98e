// Stand-in for the InMobi SDK's RenderView: plain, a view whose deferred task does nothing.
package com.inmobi.rendering;

import android.content.Context;
import android.view.View;

public class RenderView extends View {
    public RenderView(Context context) {
        super(context);
    }

    public void onDeferredTask() {
    }
}
