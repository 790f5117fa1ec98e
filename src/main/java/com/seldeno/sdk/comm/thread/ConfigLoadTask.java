/*
 * Runs the slot configuration load on whatever thread executes this task, then hands off to the
 * view's rotation. The view is held weakly, so a queued task does not keep a destroyed view alive.
 */
package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.managers.AdsConfigManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.WeakReference;

/**
 * 拉取广告位配置，有可用的 ration 时开始轮播；配置取不到或没有 ration 时停止，不再重试
 */
public class ConfigLoadTask implements Runnable {

    private final WeakReference<BaseAdView> viewReference;

    public ConfigLoadTask(BaseAdView view) {
        this.viewReference = new WeakReference<>(view);
    }

    @Override
    public void run() {
        // The strong local keeps the view reachable for the rest of run once it has been obtained.
        BaseAdView view = viewReference.get();
        // Returns quietly when the view has been collected or has no config manager, without
        // logging.
        if (view == null || view.adsConfigManager == null) {
            return;
        }
        AdsConfigManager manager = view.adsConfigManager;
        manager.loadConfig();
        if (manager.getConfig() == null || !manager.hasRations()) {
            LogUtil.e("no ads config for key " + manager.adKey);
            return;
        }
        // Reached only when the config is present and hasRations is true.
        view.rotateAd();
    }
}
