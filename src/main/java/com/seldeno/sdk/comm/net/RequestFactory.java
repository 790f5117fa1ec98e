/*
 * Keeps one process-wide factory holding the request executor, by default an OkHttpRequestManager,
 * which callers can read or replace.
 */
package com.seldeno.sdk.comm.net;

import android.content.Context;

import com.seldeno.sdk.comm.pi.IRequestExecutor;

/**
 * KEEP AGGSDK!
 */


public class RequestFactory {

    private static RequestFactory instance;
    private RequestFactory(Context context) {
        if (requestManager == null) {
            requestManager = new OkHttpRequestManager();
        }
    }

    private IRequestExecutor requestManager;

    /**
     * Only the first call builds the factory; later calls return it whatever context is passed.
     */
    public static RequestFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestFactory.class) {
                if(instance == null) {
                    instance = new RequestFactory(context);
                }
            }
        }
        return instance;
    }

    public IRequestExecutor getRequestManager() {
        return requestManager;
    }

    /**
     * Replacing the executor here affects every caller that fetches it afterwards, since all share
     * the one factory.
     */
    public void setRequestManager(IRequestExecutor requestManager) {
        this.requestManager = requestManager;
    }
}
