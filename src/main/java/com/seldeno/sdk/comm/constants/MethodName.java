/*
 * Each constant's string equals its own identifier, which is also the HTTP method name.
 */
package com.seldeno.sdk.comm.constants;

public enum MethodName {
    GET("GET"), POST("POST");

    private final String name;

    MethodName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
