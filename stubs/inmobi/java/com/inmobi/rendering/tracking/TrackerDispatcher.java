// Stand-in for the InMobi SDK's TrackerDispatcher: pings a tracker URL with a GET on its own thread.
package com.inmobi.rendering.tracking;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class TrackerDispatcher {
    private static final TrackerDispatcher INSTANCE = new TrackerDispatcher();

    public static TrackerDispatcher getInstance() {
        return INSTANCE;
    }

    /** Pings the URL off the calling thread, sending the given headers (may be null). */
    public void dispatch(final String url, final Map<String, String> headers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    Log.d("TrackerDispatcher", url + " -> " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w("TrackerDispatcher", "ping failed: " + url, e);
                }
            }
        }).start();
    }
}
