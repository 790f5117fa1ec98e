// Stand-in for the InMobi SDK's NativeTracker: a tracker URL fired for one event type.
package com.inmobi.ads;

import java.util.Map;

public class NativeTracker {
    public enum TrackerEventType { TRACKER_EVENT_TYPE_IMPRESSION, TRACKER_EVENT_TYPE_CLICK, TRACKER_EVENT_TYPE_OMID }

    public final String url;
    /** Extra request headers sent with the ping; may be null. */
    public final Map<String, String> data;
    public final TrackerEventType eventType;

    public NativeTracker(String url, TrackerEventType eventType, Map<String, String> data) {
        this.url = url;
        this.eventType = eventType;
        this.data = data;
    }
}
