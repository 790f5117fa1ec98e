// Stand-in for the InMobi SDK's Verification: an OM verification script (vendor, parameters, script URL) as a tracker.
package com.inmobi.ads.verification;

import com.inmobi.ads.NativeTracker;

import java.util.Map;

public final class Verification extends NativeTracker {
    public final String vendor;
    public final String parameters;

    public Verification(String vendor, String parameters, String url, TrackerEventType eventType, Map<String, String> data) {
        super(url, eventType, data);
        this.vendor = vendor;
        this.parameters = parameters;
    }
}
