// Stand-in for the InMobi SDK's CrashReporter: logs each reported exception.
package com.inmobi.commons.core.crash;

import android.util.Log;

import com.inmobi.commons.core.telemetry.ExceptionEvent;

public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void report(ExceptionEvent event) {
        Log.e("CrashReporter", "reported", event.exception);
    }
}
