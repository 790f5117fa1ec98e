/*
 * Fixed table of four ad network name strings.
 */
package com.seldeno.sdk.comm.constants;

public final class NetworkNames {

    public static final String[] names = new String[] { "GDT", "OTHER", "INMOBI", "CSJ" };
}
