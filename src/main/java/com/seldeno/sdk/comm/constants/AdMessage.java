/*
 * Immutable error pair: for code 3 and msg "x", toString gives AdMessage{code=3, msg='x'}, and a
 * null msg prints as null.
 */
package com.seldeno.sdk.comm.constants;

/**
 * 广告错误信息
 */
public class AdMessage {
    private final int code;
    private final String msg;

    public AdMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "AdMessage{code=" + code + ", msg='" + msg + "'}";
    }
}
