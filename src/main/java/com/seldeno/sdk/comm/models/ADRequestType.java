/*
 * Codes 1 to 4 equal the getType values of BannerView, SplashView, NativeADView and
 * InterstitialView.
 */
package com.seldeno.sdk.comm.models;

/**
 * 请求广告服务器时的广告类型
 */
public enum ADRequestType {
    BANNER("1"), SPLASH("2"), NATIVE("3"), INTERSTITIAL("4"), REWARD_VIDEO("5");

    private final String type;

    ADRequestType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
