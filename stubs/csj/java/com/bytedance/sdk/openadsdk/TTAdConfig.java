// Stand-in for the CSJ SDK class TTAdConfig (not the real SDK): the SDK's init configuration, carrying the app id.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    String appId;

    private TTAdConfig() {
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
