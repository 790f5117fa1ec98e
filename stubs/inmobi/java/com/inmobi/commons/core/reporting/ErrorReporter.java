// Stand-in for the InMobi SDK's ErrorReporter: logs each reported exception.
package com.inmobi.commons.core.reporting;

import android.util.Log;

import com.inmobi.commons.core.events.ExceptionEvent;

public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(ExceptionEvent event) {
        Log.e("ErrorReporter", "reported", event.exception);
    }
}
