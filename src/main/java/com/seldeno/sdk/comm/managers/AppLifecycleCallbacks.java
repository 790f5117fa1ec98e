/*
 * Application-wide activity lifecycle listener. It keeps AppInitializer.activityCount equal to the
 * number of activities started and not yet stopped, and forwards resume, pause and destroy to the
 * initializer's callback when one is set.
 */
package com.seldeno.sdk.comm.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    final AppInitializer initializer;

    AppLifecycleCallbacks(AppInitializer initializer) {
        this.initializer = initializer;
    }

    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public final void onActivityStarted(Activity activity) {
        AppInitializer.activityCount++;
    }

    public final void onActivityResumed(Activity activity) {
        // The callback is read at each event, so it can be set or replaced after these callbacks
        // are registered.
        if (initializer.callback != null) {
            initializer.callback.onResumed(activity);
        }
    }

    public final void onActivityPaused(Activity activity) {
        if (initializer.callback != null) {
            initializer.callback.onPaused(activity);
        }
    }

    public final void onActivityStopped(Activity activity) {
        AppInitializer.activityCount--;
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public final void onActivityDestroyed(Activity activity) {
        if (initializer.callback != null) {
            initializer.callback.onDestroyed(activity);
        }
    }

}
