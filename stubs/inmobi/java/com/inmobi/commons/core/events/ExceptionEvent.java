// Stand-in for the InMobi SDK's ExceptionEvent (com.inmobi.commons.core.events): an exception to report.
package com.inmobi.commons.core.events;

public final class ExceptionEvent {
    public final Exception exception;

    public ExceptionEvent(Exception exception) {
        this.exception = exception;
    }
}
