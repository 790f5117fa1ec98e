/*
 * Shows a banner through UnifiedBannerView, with the adapter itself as the banner's listener.
 * handle builds the banner from the ration's two keys, sets refresh to 0 and starts loading.
 * onADReceive adds the banner to the BaseAdView, informs the host listener and reports a fill,
 * while onNoAD reports no-fill and rotates the BaseAdView to its next choice. Exposure, click and
 * close are forwarded to the host listener, which checkAggAdListener looks up lazily and caches;
 * clean destroys the banner.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAdapter extends AdNetworkAdapter implements UnifiedBannerADListener {
    /**
     * Created in handle, attached in onADReceive, then destroyed and nulled in clean; onADReceive
     * relies on handle having set it.
     */
    private UnifiedBannerView unifiedBannerView = null;

    /**
     * Cached host listener, resolved on first need from the BaseAdView's config manager.
     */
    private IAdListener iAdListener= null;
    /**
     * Probes for the banner class first; if it is missing, the failure is logged and the request
     * never reaches super.load.
     */
    @Override
    public void load(AdLoadRequest request) {
        try{
            Class.forName("com.qq.e.ads.banner2.UnifiedBannerView");
            super.load(request);
        }catch(ClassNotFoundException  e){
            LogUtil.e("GdtBannerAdapter load failed e = "  + e.toString());
        }
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {

    }

    @Override
    public void handle() {
        LogUtil.d( "Into Gdt Banner");
        BaseAdView baseAdView = adsLayoutReference.get();
        if(baseAdView == null){
            return;
        }
        Activity activity = baseAdView.activityReference.get();
        if (activity == null) {
            return;
        }
        // The two ration keys are passed as the banner's ids, and this adapter receives every
        // callback below.
        unifiedBannerView = new UnifiedBannerView(activity, ration.getKey1(), ration.getKey2(), this);
        unifiedBannerView.setRefresh(0);
        unifiedBannerView.loadAD();
    }

    @Override
    public int networkType() {
        return 5101;
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.d( "Gdt Banner onNoAdscode = " + adError.getErrorCode() + " "
                + "msg =" + adError.getErrorMsg());

        BaseAdView baseAdView = adsLayoutReference.get();
        // No-fill rotates to the next network whether or not a listener can be resolved.
        if(checkAggAdListener()){
            iAdListener.onNoAD(new AdMessage(10000, "Gdt NoAd."));
        }
        if(baseAdView != null)  baseAdView.rotateThreadedPri(0);
    }

    /**
     * Returns true if a listener is cached or can be fetched now, and false if the BaseAdView is
     * gone or gives no listener; a later call then retries. The config manager must implement
     * IAdListenerManager, or the cast throws.
     */
    private boolean checkAggAdListener(){
        if(iAdListener == null){
            BaseAdView view = adsLayoutReference.get();
            if(view == null) return false;
            iAdListener = ((IAdListenerManager) view.adsConfigManager).getAdListener();

            if(iAdListener == null){
                return false;
            }
            return true;
        }
        return true;
    }
    @Override
    public void onADReceive() {
        LogUtil.d( "Gdt Banner onADReceive.");
        BaseAdView baseAdView = adsLayoutReference.get();
        if(baseAdView == null){
            return;
        }

        // The banner is attached before the host is told, and the fill is reported even when no
        // listener exists.
        baseAdView.AddSubView(unifiedBannerView);
        if(checkAggAdListener()){
            iAdListener.onADReceive();
        }
        pushOnFill(baseAdView,ration);
    }

    @Override
    public void onADExposure() {
        BaseAdView baseAdView = adsLayoutReference.get();
        LogUtil.d( "Gdt Banner onADExposure");
        // Show reporting is tied to the listener: with no listener, pushOnShow is skipped as well.
        if(checkAggAdListener()){
            iAdListener.onADPresent();
            pushOnShow(baseAdView,ration);
        }
    }

    @Override
    public void onADClosed() {
        LogUtil.d( "Gdt Banner onADClosed");
        BaseAdView baseAdView = adsLayoutReference.get();
        // Closing marks the BaseAdView closed but does not rotate to another network.
        if(baseAdView != null)  baseAdView.setClosed(true);
        if(checkAggAdListener()){
            iAdListener.onADClose();
        }
    }

    @Override
    public void onADClicked() {
        BaseAdView baseAdView = adsLayoutReference.get();
        if(baseAdView == null) return;
        LogUtil.d( "Gdt Banner onADClicked");
        if(checkAggAdListener()){
            iAdListener.onADClicked();
            pushOnclick(baseAdView,ration);
        }
    }

    /**
     * Leave-application and overlay events are only logged.
     */
    @Override
    public void onADLeftApplication() {
        LogUtil.d( "Gdt Banner onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        LogUtil.d( "Gdt Banner onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        LogUtil.d( "Gdt Banner onADCloseOverlay");
    }

    @Override
    public void clean() {
        // Base cleanup runs first. The banner is then destroyed and the field nulled, so a second
        // clean call does nothing more here.
        super.clean();
        if(unifiedBannerView!=null){
            unifiedBannerView.destroy();
            unifiedBannerView = null;
        }
    }

}
