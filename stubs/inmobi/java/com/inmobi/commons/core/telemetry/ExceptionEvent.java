// Stand-in for the InMobi SDK's ExceptionEvent (com.inmobi.commons.core.telemetry): an exception to report.
package com.inmobi.commons.core.telemetry;

public final class ExceptionEvent {
    public final Exception exception;

    public ExceptionEvent(Exception exception) {
        this.exception = exception;
    }
}
