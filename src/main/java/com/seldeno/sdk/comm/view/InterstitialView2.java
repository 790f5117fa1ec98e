/*
 * Shows a full-size image interstitial. initView inflates a layout with an image, a close button
 * and an ad logo, and showAd downloads the first ad's image on the executor and then shows it on
 * the main thread. The close button and logo become visible only once the image is set, and
 * onADPresent and the impression tracking URLs follow at that same point. The close button
 * notifies the listener and then removes this view from its parent.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class InterstitialView2 extends BaseAdView2 {

	private ImageView adLogo;
	private Bitmap contentBitmap;
	private ImageButton closeButton;
	private ImageView contentImage;
	
	public InterstitialView2(Context context, String placementId,
			Hashtable<String, String> config) {
		super(context, placementId, config);
	}
	
	/**
	 * 广告展示
	 */
	@Override
	protected final void showAd() {
        // First ad of the response; a null entry ends with onNoAD, and no download starts.
        AdEntity adEntity = adResponse.getAds().get(0);
        if (adEntity == null) {
	        	if (adListener != null) {
	        		adListener.onNoAD(new AdMessage(defaultErrorCode, "NO ADS"));
	        	}
	        return;
        }
        
        if (adListener != null) {
	        adListener.onADReceive();
        }
        
		try {
			// A malformed image URL fails here, before any task is scheduled, and onNoAD is then
			// called on the current thread.
			final URL url = new URL(adEntity.getImgurl());
	        Runnable interstitialRunnable = new Runnable() {
		        public void run() {
		            try {
		            	InputStream in = url.openStream();
		            	// Download and decoding run on an executor thread; the views are touched
		            	// only inside the runnable posted to the main thread.
		            	contentBitmap = BitmapFactory.decodeStream(in);
		            	in.close();
		            	handler.post(new Runnable() {
		            		public final void run() {
		                		contentImage.setImageBitmap(contentBitmap);
		                		closeButton.setVisibility(View.VISIBLE);
		                		adLogo.setVisibility(View.VISIBLE);
		                		if (adListener != null) {
		            	        	adListener.onADPresent();
		                		}
		                		LogUtil.d("onImgTracking report");
		                		// Impression URLs are sent only after the image has been placed on
		                		// screen.
		                		sendTrackUrls(adEntity.getImgtracking());
		            		}
		            	});
		            }catch(IOException e){
		            	e.printStackTrace();
		                // On a read failure, onNoAD is called from the executor thread, not the
		                // main thread, and the close button and logo stay hidden.
		                LogUtil.e("interstitial showContent ioError = " + e.toString());
		                if (adListener != null) {
		                	adListener.onNoAD(new AdMessage(defaultErrorCode, "render error"));
		                }
		            }
		        }
	        };
	        executor.schedule(interstitialRunnable, 0, TimeUnit.MILLISECONDS);
		}catch(MalformedURLException e){
			e.printStackTrace();
		    LogUtil.e("interstitial showContent urlError = " + e.toString());
		    if (adListener != null) {
		    	adListener.onNoAD(new AdMessage(defaultErrorCode, " render error"));
		    }
		}
	}
	
	/**
	 * 初始化
	 */
	@Override
	protected final void initView(Context context) {
		LogUtil.d("initialize InterstitialAdView");
		View view = LayoutInflater.from(context).inflate(R.layout.layout_interstitial, null, false);
		// Existing children are cleared first, so only one inflated layout is present.
		this.removeAllViews();
		this.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		contentImage = (ImageView)findViewById(R.id.content_image);
		// The shared touch listener records the ClickEvent and reports taps; the click listener
		// below also calls reportClick whenever a response exists.
		contentImage.setOnTouchListener(touchListener);
		contentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View clickedView) {
				if (adResponse != null) {
					reportClick();
				}
			}
		});
		closeButton = (ImageButton)findViewById(R.id.dialog_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View clickedView)
			{
				if (adListener != null) {
					adListener.onADClose();
				}
				// Removes only this view, unlike the base closeAd, which empties the whole parent.
				if (getParent() != null) {
					((ViewGroup)getParent()).removeView(InterstitialView2.this);
				}
			}
		});
		adLogo = (ImageView) findViewById(R.id.ad_logo);
	}

	@Override
	protected String getType() {
		return ADRequestType.INTERSTITIAL.type();
	}
}
