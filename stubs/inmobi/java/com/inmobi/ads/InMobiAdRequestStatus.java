/*
 * Stand-in for the InMobi SDK class com.inmobi.ads.InMobiAdRequestStatus (not the real SDK): the
 * status a failed load reports, with its message.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
