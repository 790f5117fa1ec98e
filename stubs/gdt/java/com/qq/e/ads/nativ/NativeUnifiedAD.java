// Stand-in for the GDT SDK class NativeUnifiedAD. Not the real SDK: loadData with a non-empty app id and
// position id reports onADLoaded on the main thread with that many ads (see NativeUnifiedADData): a video ad
// (pattern 2) when the position id starts with "video", else an image ad (pattern 1). An empty id reports
// onNoAD. The video settings have no effect.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String appId;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Activity activity, String appId, String posId, NativeADUnifiedListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVastClassName(String className) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad: empty app id or position id"));
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                NativeUnifiedADData ad = new NativeUnifiedADData();
                ad.patternType = posId.startsWith("video") ? 2 : 1;
                ads.add(ad);
            }
            listener.onADLoaded(ads);
        });
    }
}
