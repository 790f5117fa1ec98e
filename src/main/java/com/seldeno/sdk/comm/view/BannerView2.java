/*
 * Displays banner ads as HTML in two WebViews held by a ViewFlipper: each new ad is loaded into
 * the hidden page and then flipped into view. initView runs from the base constructor and builds
 * the flipper, its layout, the logo and the optional slide animations. showAd is posted to the
 * main thread after each response; it chooses the ad markup, loads it and flips. Link taps inside
 * a page are sent out as ACTION_VIEW intents instead of navigating inside the WebView.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.plugin.AdRequestBuilder;
import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.AdType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.LogUtil;

import java.util.Hashtable;

public class BannerView2 extends BaseAdView2 {

	/**
	 * Assigned only after the base constructor, and so initView, has returned; it is read later by
	 * the WebView link callback.
	 */
	private Context context;
	/**
	 * These fields have no initializers on purpose: initView runs inside super(), and any
	 * initializer here would run afterwards and overwrite what initView stored.
	 */
	private ViewFlipper viewFlipper;
	private WebView webView1;
	private WebView webView2;
	private Animation inAnimation;
	private Animation outAnimation;
	
	public BannerView2(Context context, String placementId,
			Hashtable<String, String> config) {
		super(context, placementId, config);
		this.context = context;
	}

	@Override
	protected final void initView(Context context) {
        this.webView1 = AdRequestBuilder.getInstance(context).createWebView(context);
        this.webView2 = AdRequestBuilder.getInstance(context).createWebView(context);
        
        LogUtil.d("Create banner view flipper");
        // Detaching can throw IllegalArgumentException; the override catches it and stops
        // automatic flipping instead of letting it propagate.
        this.viewFlipper = new ViewFlipper(getContext()) {
            protected final void onDetachedFromWindow()
            {
                try
                {
                    super.onDetachedFromWindow();
                    return;
                }
                catch (IllegalArgumentException e)
                {
                    stopFlipping();
                }
            }
        };
        
        this.viewFlipper.addView(webView1);
        this.viewFlipper.addView(webView2);

        float density = getResources().getDisplayMetrics ().density;
        // Width and height are dp values from the config, and +0.5F rounds to the nearest pixel;
        // 320x50 at density 2.0 gives 640x100 px.
        if ((this.width > 0) && (this.height > 0)) {
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (int)(this.width * density + 0.5F), (int)(this.height * density + 0.5F));
	        addView(this.viewFlipper, params);
        } else {
	        // When either size is missing, the banner spans the parent width, is 50 dp tall and is
	        // pinned to the bottom; at density 3.0 that is 150 px.
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50 * density + 0.5F));
	        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        addView(this.viewFlipper, params);
        }
        
        ImageView adLogo = new ImageView(getContext());
        // An alpha of 127 out of 255 gives a half-transparent black backing behind the logo.
        adLogo.setBackgroundColor(Color.argb(127, 0, 0, 0));
        adLogo.setImageResource(R.drawable.ad_logo);
        // 25x13 are raw pixels and are not scaled by density.
        RelativeLayout.LayoutParams adLogoParams = new RelativeLayout.LayoutParams(25, 13);
        adLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adLogoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(adLogo, adLogoParams);
        
        // Both pages share the base touch listener, so taps on either page are recorded and
        // reported as clicks.
        this.webView1.setOnTouchListener(touchListener);
        this.webView2.setOnTouchListener(touchListener);
        
        LogUtil.d("animation: " + this.animationEnabled);
        // animationEnabled is already parsed at this point, because the base constructor reads the
        // config before it calls initView.
        if (this.animationEnabled) {
            // The incoming page moves from one parent height below (1.0) up to its place (0.0).
            // The outgoing page on the animation below moves from 0.0 to -1.0 and leaves through
            // the top. Both take 1000 ms.
            this.inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
            this.inAnimation.setDuration(1000L);
            this.outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F);
            this.outAnimation.setDuration(1000L);
            this.viewFlipper.setInAnimation(this.inAnimation);
            this.viewFlipper.setOutAnimation(this.outAnimation);
        }
	}

	@Override
	protected final void showAd() {
        // Targets whichever page is not on screen, so the visible ad stays in place until the new
        // one is flipped in.
        WebView currentWebView = (viewFlipper.getCurrentView() == webView1) ? webView2 : webView1;

        AdEntity adEntity = adResponse.getAds().get(0);

        String htmlString = null;
        if (adEntity != null) {
            if (adListener != null)
            {
                adListener.onADReceive();
            }
        
            if (AdType.HTML == adEntity.getAdtype())
            {
                LogUtil.d("banner html ad: " + adEntity.getAdm());
                htmlString = adEntity.getAdm();
                // The tracking wrapper is added only when impression or third-party click URLs
                // exist; wrapWithTracking reads the first ad stored by requestAd.
                if ((adEntity.getImgtracking() != null) || (adEntity.getThclkurl() != null)) {
                    htmlString = wrapWithTracking(htmlString);
                    LogUtil.d("banner html ad add additional tracking: " + htmlString);
                }
            }
            else if (AdType.PARAMTER == adEntity.getAdtype())
            {
            	htmlString = AdRequestBuilder.buildAdHtml(getContext(), adEntity);
                LogUtil.d("banner ad: " + "params to html: " + htmlString);
            }
            
            // When the type is neither HTML nor parameter, the markup stays null. Nothing is
            // loaded and onADPresent is skipped, but the flip below still happens.
            if (htmlString != null) {
            	currentWebView.getSettings().setDefaultTextEncodingName("utf-8");
            	// The base URL is null and the encoding is explicitly UTF-8, matching the default
            	// text encoding set just above.
            	currentWebView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
            	currentWebView.setWebViewClient(new WebViewClient() {
					// Returning true stops the WebView from navigating. The URL opens in whatever
					// activity handles ACTION_VIEW, started with the context saved by the
					// constructor.
					public boolean shouldOverrideUrlLoading(WebView view, String url) { 
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent); 
						return true;
					}
            	});
            	if (adListener != null) {
            		adListener.onADPresent();
            	}
            }
            
            // With exactly two children, showNext from the first page and showPrevious from the
            // second both land on the page just loaded.
            if (viewFlipper.getCurrentView() == this.webView1) {
            	LogUtil.d("show next ad.");
            	viewFlipper.showNext();
            } else {
            	LogUtil.d("show previous ad.");
            	viewFlipper.showPrevious();
            }
        } else {
        	LogUtil.d("No banner Ad");
        	if (adListener != null) {
        		adListener.onNoAD(new AdMessage(defaultErrorCode, "NO banner ADS"));
        	}
        }
	}
	
	@Override
	protected String getType() {
		return ADRequestType.BANNER.type();
	}
}
