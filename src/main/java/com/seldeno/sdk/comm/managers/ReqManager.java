/*
 * Singleton wrapper around a static IRequestExecutor taken from RequestFactory when the first
 * ReqManager is built. It sends report requests and fetches config strings. getExecutor() returns
 * null until getInstance has run once, so static callers rely on something such as ADManager.init
 * having created the manager first.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;

import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.net.RequestFactory;
import com.seldeno.sdk.comm.pi.IRequestExecutor;
import com.seldeno.sdk.comm.view.BaseAdView;

public class ReqManager {

    private static ReqManager instance = null;
    private static IRequestExecutor executor = null;

    private ReqManager(Context context) {
        executor = RequestFactory.getInstance(context).getRequestManager();
    }

    public static ReqManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReqManager.class) {
                if (instance == null) {
                    instance = new ReqManager(context);
                }
            }
        }
        return instance;
    }

    public void report(String url, String body) {
        // Reports are sent as GET requests, with the body passed to the executor.
        executor.send(url, MethodName.GET, body);

    }

    public void storeInfo(BaseAdView adView, int adType, String result) {
    }
    
    public String pullConfig(String url) {
        
        // Config fetches pass null as the third argument.
        return executor.get(url, MethodName.GET, null);
    }
    
    public static IRequestExecutor getExecutor() {
        return executor;
    }

}
