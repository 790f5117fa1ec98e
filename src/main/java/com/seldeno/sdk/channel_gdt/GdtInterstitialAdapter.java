/*
 * Loads and shows an interstitial through UnifiedInterstitialAD, with the adapter as its listener.
 * handle closes and destroys any previous ad, builds a new one from the ration's two keys and
 * starts loading; onADReceive shows it, informs the host listener and reports a fill. A no-fill
 * informs the listener and rotates the BaseAdView to its next choice, and a close marks the
 * BaseAdView closed. Exposure, click and leave-application are forwarded to the listener, which
 * checkAggAdListener looks up lazily and caches; clean destroys the ad.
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
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAdapter extends AdNetworkAdapter implements UnifiedInterstitialADListener {
    /**
     * Holds at most one ad: handle and clean both destroy the current one before the field is
     * replaced or cleared.
     */
    private UnifiedInterstitialAD unifiedInterstitialAD = null;

    /**
     * Probes for the interstitial class first; if it is missing, the failure is logged and
     * super.load is never called.
     */
    @Override
    public void load(AdLoadRequest request) {
        try{
            Class.forName("com.qq.e.ads.interstitial2.UnifiedInterstitialAD");
            super.load(request);
        }catch(ClassNotFoundException e){
            LogUtil.e("GdtInterstitialAdapter load failed e = "  + e.toString());
        }
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {

    }

    @Override
    public void handle() {
        LogUtil.d( "Into Gdt Interstitial");
        BaseAdView baseAdView = adsLayoutReference.get();
        if(baseAdView == null){
            return;
        }
        Activity activity = baseAdView.activityReference.get();
        if (activity == null) {
            return;
        }
        // Any earlier ad is closed and destroyed before a new one is built, so the field never
        // holds two live instances.
        if(unifiedInterstitialAD != null){
            unifiedInterstitialAD.close();
            unifiedInterstitialAD.destroy();
            unifiedInterstitialAD = null;
        }
        unifiedInterstitialAD  = new UnifiedInterstitialAD(activity, ration.getKey1(), ration.getKey2(),this);
        unifiedInterstitialAD.loadAD();
        if(unifiedInterstitialAD != null){
            unifiedInterstitialAD.show();
        }
    }

    @Override
    public int networkType() {
        return 5104;
    }


    /**
     * Same lazy lookup as the banner adapter: true when a listener is cached or just fetched, and
     * false otherwise, so a later call retries. The config manager must implement
     * IAdListenerManager.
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

    /**
     * Cached host listener; it is declared after checkAggAdListener but is an ordinary instance
     * field used by it.
     */
    private IAdListener iAdListener;

    @Override
    public void onADReceive() {
        LogUtil.d( "Gdt Interstitial onAdReceive");
        // The ad is shown as soon as it arrives, using the instance that handle stored.
        unifiedInterstitialAD.show();
        if (checkAggAdListener()) iAdListener.onADReceive();
        BaseAdView adsLayout = adsLayoutReference.get();
        // The fill is reported whether or not a listener exists, but only while the BaseAdView is
        // still reachable.
        if(adsLayout != null) pushOnFill( adsLayout,ration);
    }

    @Override
    public void onVideoCached() {
        LogUtil.d( " gdt onVideoCached");
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.d( "Gdt Interstitial  onNoAdscode = " + adError.getErrorCode() + " msg =" + adError.getErrorMsg());
        BaseAdView baseAdView = adsLayoutReference.get();
        // If the BaseAdView is gone, the no-fill is neither reported to the listener nor followed
        // by rotation.
        if(baseAdView == null) return;
        if(checkAggAdListener()  )   iAdListener.onNoAD(new AdMessage(10000, "NoAD"));

        if(baseAdView != null)  baseAdView.rotateThreadedPri(0);
    }

    /**
     * The open event is not forwarded anywhere.
     */
    @Override
    public void onADOpened() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if(adsLayout == null) return;
    }

    @Override
    public void onADExposure() {
        LogUtil.d( "Gdt Interstitial  onADExposure");
        BaseAdView baseAdView = adsLayoutReference.get();
        if(baseAdView == null) return;

        if(checkAggAdListener()){
            iAdListener.onADPresent();
            pushOnShow(baseAdView,ration);
        }
    }

    @Override
    public void onADClicked() {
        BaseAdView baseAdView = adsLayoutReference.get();
        if(baseAdView == null) return;
        LogUtil.d( "Gdt Interstitial onADClicked");
        if(checkAggAdListener()){
            iAdListener.onADClicked();
            pushOnclick(baseAdView,ration);
        }
    }

    @Override
    public void onADLeftApplication() {
        LogUtil.d( "Gdt Interstitial onADLeftApplication");
        // Unlike the banner adapter, leaving the application is forwarded to the host listener.
        if(checkAggAdListener()){
            iAdListener.onADLeftApplication();
        }
    }

    @Override
    public void onADClosed() {
        BaseAdView baseAdView = adsLayoutReference.get();
        // A close marks the BaseAdView closed and notifies the listener but does not rotate.
        if(baseAdView != null)  baseAdView.setClosed(true);
        if(checkAggAdListener()){
            iAdListener.onADClose();
        }
        LogUtil.d( "Gdt Interstitial onADClosed");
    }

    @Override
    public void clean() {
        // Base cleanup runs first, then the ad is destroyed and nulled, so a repeated clean call
        // does nothing further here.
        super.clean();
        if(unifiedInterstitialAD!=null){
            unifiedInterstitialAD.destroy();
            unifiedInterstitialAD = null;
        }
    }

}
