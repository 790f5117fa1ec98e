/*
 * TimerTask that runs on its Timer's thread, logs the timeout and calls notifyNoAd on the view.
 * Unless it is cancelled first, it runs after its delay however the request went.
 */
package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView2;

import java.util.TimerTask;

/**
 * 广告请求超时：通知没有广告
 */
public class RequestTimeoutTask extends TimerTask {

    private final BaseAdView2 adView;

    public RequestTimeoutTask(BaseAdView2 adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        LogUtil.d("ad request timeout");
        adView.notifyNoAd();
    }
}
