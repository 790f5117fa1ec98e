/*
 * Builds, once per process, a map from network id to adapter class. Each listed adapter is created
 * by reflection and calls back into addClassName to register itself. getInstance is synchronized
 * and creates and loads the singleton on its first call, so all callers share one map; its Context
 * argument is not used. A listed class that cannot be found, constructed or linked is logged and
 * skipped.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;
import android.util.SparseArray;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.pi.IModuleManager;
import com.seldeno.sdk.comm.util.LogUtil;

/**
 * 广告适配器注册表：首次创建时逐个实例化已知的适配器并调用其 load(this)，
 * 适配器在其广告平台的类可用时按 networkType 注册自己，不可用的跳过
 */
public class AdLoadRequest implements IModuleManager {

    /**
     * Order matters: if two adapters register the same id, the one later in this list wins,
     * because SparseArray.put replaces the earlier entry.
     */
    private static final String[] ADAPTER_CLASS_NAMES = {
            "com.seldeno.sdk.comm.adapters.BannerAdapter",
            "com.seldeno.sdk.comm.adapters.SplashAdapter",
            "com.seldeno.sdk.comm.adapters.NativeADAdapter",
            "com.seldeno.sdk.comm.adapters.InterstitialAdapter",
            "com.seldeno.sdk.comm.adapters.RewardVideoAdapter",
            "com.seldeno.sdk.channel_gdt.GdtBannerAdapter",
            "com.seldeno.sdk.channel_gdt.GdtSplashAdapter",
            "com.seldeno.sdk.channel_gdt.GdtNativeADAdapter",
            "com.seldeno.sdk.channel_gdt.GdtInterstitialAdapter",
            "com.seldeno.sdk.channel_gdt.GdtRewardVideoAdapter",
            "com.seldeno.sdk.channel_csj.CSJBannerAdapter",
            "com.seldeno.sdk.channel_csj.CSJSplashAdapter",
            "com.seldeno.sdk.channel_csj.CSJNativeADAdapter",
            "com.seldeno.sdk.channel_csj.CSJInterstitialAdapter",
            "com.seldeno.sdk.channel_csj.CSJRewardVideoAdapter",
            "com.seldeno.sdk.channel_inmobi.InmobiBannerAdapter",
            "com.seldeno.sdk.channel_inmobi.InmobiNativeADAdapter",
            "com.seldeno.sdk.channel_inmobi.InmobiInterstitialAdapter",
    };

    private static AdLoadRequest instance;

    /**
     * getClassName returns this same array, so callers see, and can change, the live map rather
     * than a copy.
     */
    public final SparseArray<Class<? extends AdNetworkAdapter>> adapterClasses = new SparseArray<>();

    private AdLoadRequest() {
    }

    public static synchronized AdLoadRequest getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoadRequest();
            // instance is assigned before loading starts, so an unchecked exception from an
            // adapter's load propagates and leaves a partly filled singleton that later calls
            // return as is.
            instance.loadAdapters();
        }
        return instance;
    }

    private void loadAdapters() {
        for (String name : ADAPTER_CLASS_NAMES) {
            try {
                ((AdNetworkAdapter) Class.forName(name).getConstructor().newInstance()).load(this);
            } catch (ReflectiveOperationException | LinkageError e) {
                LogUtil.d("adapter unavailable: " + name + " e = " + e);
            }
        }
    }

    @Override
    public void addClassName(int channelId, Class<? extends AdNetworkAdapter> adapter) {
        adapterClasses.put(channelId, adapter);
    }

    @Override
    public SparseArray<Class<? extends AdNetworkAdapter>> getClassName() {
        return adapterClasses;
    }
}
