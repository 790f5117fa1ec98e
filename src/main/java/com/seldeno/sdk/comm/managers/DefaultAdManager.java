/*
 * Config manager for ad rations whose server type maps to 1; it reports "no ad" to an IAdListener.
 * getInstance keeps one instance and builds a new one only when the key differs from the last one
 * requested, and rations are handed out once each, in sorted order.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.TransFormUtil;

import java.lang.ref.SoftReference;

public class DefaultAdManager extends AdsConfigManager implements IAdListenerManager {
    private IAdListener listener = null;

    public static DefaultAdManager getInstance(SoftReference<Context> contextRef, String key) {
        // For example, asking for "A" twice returns the same object; asking for "B" replaces it,
        // and asking for "A" again builds a fresh instance with no rations loaded.
        if (DefaultAdManager.key == null || !DefaultAdManager.key.equals(key)) {
            instance = new DefaultAdManager(contextRef, key);
            DefaultAdManager.key = key;
        }
        return instance;

    }

    private static DefaultAdManager instance = null;
    private static String key = null;

    static {
        // Type 1 is registered with the base class registry when this class is initialized.
        registerManager(1, DefaultAdManager.class);
    }

    private DefaultAdManager(SoftReference<Context> contextRef, String key) {
        super(contextRef, key);
    }

    @Override
    public final Ration nextRation() {
        synchronized (this) {
            Ration ration = null;
            if (rationIterator.hasNext()) {
                ration = rationIterator.next();
            }
            return ration;
        }
    }

    @Override
    public final void clear() {
        synchronized (this) {
            if (rations != null) {
                rations.clear();
            }
        }
    }

    @Override
    protected final boolean acceptRation(Ration ration) {
        if (ration != null) {
            // Only rations whose server ad type converts to 1 are kept.
            return 1 == TransFormUtil.STYPE2CTYPE(ration.getServerAdType());
        }
        return false;
    }

    @Override
    protected final void onNoAd() {
        if (listener != null) {
            // The listener gets code 10000 when the config has no usable ration of this type.
            listener.onNoAD(new AdMessage(10000, "请联系运营处理！"));
        }
    }

    @Override
    public void setAdListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public IAdListener getAdListener() {
        return this.listener;
    }

}
