/*
 * HTTP contract: a fire-and-forget send, blocking string and byte gets, and a get that delivers
 * its result through INetWorkResponse, each tagged with a MethodName.
 */
package com.seldeno.sdk.comm.pi;

import com.seldeno.sdk.comm.constants.MethodName;

/**
 * KEEP AGGSDK!
 */

public interface IRequestExecutor {
    void setUA(String ua);
    void close();
    void send(String url, MethodName name, String params);
    String get(String url, MethodName name, String params);
    byte[] getBytes(String url, MethodName name, String params);
    void get(String url, MethodName name, String params, INetWorkResponse listener);
}
