/*
 * Carries out request calls by handing them to NetHelper's static methods. send fires a request
 * and drops its result, get blocks and returns the response text, and the listener form of get
 * runs that blocking call on the ThreadExecutor pool. setUA passes the user agent straight to
 * NetHelper.
 */
package com.seldeno.sdk.comm.net;

import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.pi.INetWorkResponse;
import com.seldeno.sdk.comm.pi.IRequestExecutor;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.StringUtil;
import com.seldeno.sdk.comm.util.TransFormUtil;

/**
 * KEEP AGGSDK!
 */


public class OkHttpRequestManager implements IRequestExecutor {

    @Override
    public void setUA(String ua) {
        NetHelper.setUA(ua);
    }

    @Override
    public void close() {
        // The class has no fields or resources of its own, so closing only logs.
        LogUtil.d("RequestManager close");
    }

    /**
     * Any response is discarded; use get to read it.
     */
    @Override
    public void send(final String url, final MethodName name, final String params) {
        LogUtil.d("RequestManager send : url = " + url + " methodName = " + name.getName() + "\n params = " + params);
        switch (name) {
            case POST:
                NetHelper.doPostRequest(url, params, 1);
                break;
            case GET:
                // With no params the url is sent unchanged. Otherwise params must be a JSON
                // object, which is turned into a map and then into a query string appended after a
                // question mark.
                if (StringUtil.isEmpty(params)) {
                    NetHelper.sendGetRequest(url);
                } else {
                    StringBuffer sb = new StringBuffer(url);
                    String s = TransFormUtil.getUrlParamsByMap(TransFormUtil.json2map(params));
                    NetHelper.sendGetRequest(sb.append("?").append(s).toString());
                }
                break;
            // Methods other than POST and GET send nothing.
            default: break;
        }
    }

    /**
     * Blocks until NetHelper returns. Every method but POST is sent as GET to the bare url, and
     * params are then not used.
     */
    @Override
    public String get(String url, MethodName name, String params) {
        switch (name) {
            case POST:
                return NetHelper.doPostRequest(url, params, 1);
            default:
                return NetHelper.doGetHttpResponse(url, 1);
        }
    }

    /**
     * Only logs and returns an empty array, never null, whatever the request.
     */
    @Override
    public byte[] getBytes(String url, MethodName name, String params) {
        byte[] bytes = new byte[0];
        LogUtil.d("RequestManager getBytes :  url = " + url + " methodName = " + name.getName() + "\n params = " + params);
        return bytes;
    }

    /**
     * Runs the blocking get on the shared pool. The listener, if not null, is called on that pool
     * thread, not the caller's; when the pool refuses the task it is called at once on the
     * caller's thread with null, as for a failed request.
     */
    @Override
    public void get(final String url, final MethodName name, final String params,final INetWorkResponse listener) {
        boolean added = ThreadExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String content = get(url,name,params);
                if (listener != null) listener.result(content);
            }
        });
        if (!added && listener != null) listener.result(null);
    }

}
