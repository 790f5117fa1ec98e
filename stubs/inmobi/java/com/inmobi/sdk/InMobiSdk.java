/*
 * Stand-in for the InMobi SDK class com.inmobi.sdk.InMobiSdk (not the real SDK): only the members
 * the channel_inmobi adapters call. Nothing needs setting up, so both do nothing.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    public enum LogLevel { DEBUG }

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel level) {
    }
}
