/*
 * Config manager for interstitial rations whose server type maps to 4. Instead of walking the list
 * once, nextRation() rotates through the rations with a static index. The index is saved through
 * DeviceInfoUtil under "Interstitial" and the ad key after every call, so the rotation goes on
 * across instances and app runs.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.TransFormUtil;

import java.lang.ref.SoftReference;

public class InterstitialAdManager extends AdsConfigManager implements IAdListenerManager {

    private IAdListener listener;

    public static InterstitialAdManager getInstance(SoftReference<Context> contextRef, String key) {
        if (InterstitialAdManager.key == null || !InterstitialAdManager.key.equals(key)) {
            instance = new InterstitialAdManager(contextRef, key);
            InterstitialAdManager.key = key;
        }
        return instance;

    }

    private static InterstitialAdManager instance = null;
    private static String key = null;
    /**
     * Static, so all instances share one position; each constructor reloads it from storage, using
     * the current value as the default.
     */
    private static int index = 0;

    static{
        registerManager(4, InterstitialAdManager.class);
    }

    private InterstitialAdManager(SoftReference<Context> contextRef, String key) {
        super(contextRef, key);
        Context context = contextRef.get();
        if (context != null) {
            index = DeviceInfoUtil.getSharedInt(context, "Interstitial", key, index);
        }
    }

    @Override
    public final Ration nextRation() {
        synchronized (this) {
            if (rationIterator.hasNext()) {
                rationIterator.next();
            }
            // 按保存的下标轮换
            Ration ration;
            // index points to the next ration to return; with three rations, index 2 returns
            // rations[2] and moves to 3, and the next call resets it to 0 and returns rations[0].
            // rations must not be empty.
            if (index < rations.size()) {
                ration = rations.get(index);
                index ++;
            } else {
                index = 0;
                ration = rations.get(index);
            }

            // The position is saved after every call, so a new process resumes the rotation where
            // it left off.
            saveIndex();
            return ration;
        }
    }

    @Override
    public final void clear() {
        synchronized (this) {
            if (rations != null) {
                rations.clear();
                index = 0;
                // The reset index is saved as well, so the rotation starts over at the first
                // ration.
                saveIndex();
            }
        }
    }

    @Override
    protected final boolean acceptRation(Ration ration) {
        if (ration != null) {
            return 4 == TransFormUtil.STYPE2CTYPE(ration.getServerAdType());
        }
        return false;
    }

    @Override
    protected final void onNoAd() {
        if(listener != null) {
            listener.onNoAD(new AdMessage(10000, "请联系运营人员配置广告"));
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

    private void saveIndex() {

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // This uses the static key, which is the key of the most recently created instance.
        DeviceInfoUtil.putSharedInt(context, "Interstitial", key, index);

    }

}
