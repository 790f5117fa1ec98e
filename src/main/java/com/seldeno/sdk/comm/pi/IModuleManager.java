/*
 * Registers ad adapter classes by channel id and hands back the whole id-to-class map.
 */
package com.seldeno.sdk.comm.pi;

import android.util.SparseArray;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;

/**
 * KEEP AGGSDK!
 */

public interface IModuleManager {
    void addClassName(int channelId, Class<? extends AdNetworkAdapter> adapter);

    SparseArray<Class<? extends AdNetworkAdapter>> getClassName();
}
