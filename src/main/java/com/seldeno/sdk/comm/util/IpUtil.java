/*
 * Walks the device's network interfaces in the order the platform lists them and returns the first
 * IPv4 address that is not loopback; an error or no match gives an empty string.
 */
package com.seldeno.sdk.comm.util;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class IpUtil {

    /**
     * 本机第一个非回环 IPv4 地址，没有时为空串
     */
    public static String getIP(Context context) {
        try {
            // getNetworkInterfaces returns null when the device has no interfaces, and
            // Collections.list would throw on null, so null is checked first.
            if (NetworkInterface.getNetworkInterfaces() == null) {
                return "";
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.e("getIP failed e = " + e);
        }
        return "";
    }
}
