/*
 * Renders a native ad made of an image and a display title. initView inflates the layout and wires
 * a whole-view click and a close button, and showAd fetches the image on the executor and then
 * shows it on the main thread. The title text is posted separately. The image container, title and
 * close button become visible only when the image arrives, so the title may be set while still
 * hidden. The close button notifies the listener and removes this view from its parent.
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
import android.widget.TextView;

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

public class NativeAdView extends BaseAdView2 {

	private Bitmap contentBitmap;
	private ImageView contentImage;
	private TextView titleView;
	private View imageContainer;
	private ImageButton closeButton;
	
	public NativeAdView(Context context, String placementId,
			Hashtable<String, String> config) {
		super(context, placementId, config);
	}
	
	@Override
	protected final void initView(Context context) {
		LogUtil.d("initialize NativeADView");
		View view = LayoutInflater.from(context).inflate(R.layout.layout_nativead, null, false);
		this.removeAllViews();
		this.addView(view);
		// The whole inflated layout is the click target, and each click fires onADClicked before
		// reportClick with no drag check. touchListener is not attached here, so the ClickEvent
		// keeps whatever it last held, initially zero points.
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View clickedView) {
					if (NativeAdView.this.adListener != null) {
						NativeAdView.this.adListener.onADClicked();
					}
					reportClick();
				}
		});
		
		this.contentImage = ((ImageView)findViewById(R.id.content_image));
        this.titleView = ((TextView)findViewById(R.id.displaytitle));
        this.imageContainer = findViewById(R.id.imageContainer);
        this.closeButton = ((ImageButton)findViewById(R.id.close_btn));
        
        this.closeButton.setOnClickListener(new View.OnClickListener() {
        	public final void onClick(View clickedView) {
        		if (adListener != null) {
        			adListener.onADClose();
        		}
        		ViewGroup parent = (ViewGroup)getParent();
        		if (parent != null) {
        			parent.removeView(NativeAdView.this);
        		}
        	}
		});
	}

	@Override
	protected final void showAd() {
		// Declared final so the posted runnables can read it; a null entry ends with onNoAD.
		final AdEntity adEntity = adResponse.getAds().get(0);
        if (adEntity == null) {
	        if (adListener != null) {
	        	adListener.onNoAD(new AdMessage(defaultErrorCode, "ON NO AD"));
	        }
	        return;
        }
        
        if (adListener != null) {
	        adListener.onADReceive();
        }
        
        	
    	try {
    		// A malformed URL reports onNoAD at once, but the title post at the end of this method
    		// still runs.
    		final URL url = new URL(adEntity.getImgurl());
            Runnable nativaRunnable = new Runnable() {
    	        public void run() {
    	        	try {
    	        		InputStream in = url.openStream();
    	        		// The network read and decoding happen off the main thread; the view
    	        		// updates are posted back through handler.
    	        		contentBitmap = BitmapFactory.decodeStream(in);
    	        		in.close();
    	        		handler.post(new Runnable() {
    	        			public final void run() {
    	    	        		contentImage.setImageBitmap(contentBitmap);
    	    	        		// The container, title and close button become visible together,
    	    	        		// and only after the bitmap is set.
    	    	        		imageContainer.setVisibility(View.VISIBLE);
    	    	    	        titleView.setVisibility(View.VISIBLE);
    	    	    	        closeButton.setVisibility(View.VISIBLE);
    	    	    	        if (adListener != null) {
    	    	    	        	adListener.onADPresent();
    	    	    	        }
    	    	    	        LogUtil.d("onImgTracking report");
    	    	    	        sendTrackUrls(adEntity.getImgtracking());
    	        			}
    	        		});
    	        	}catch(IOException ioException){
    	        		ioException.printStackTrace();
    	        		// A read failure reports onNoAD from the executor thread and leaves all
    	        		// three views hidden.
    	        		LogUtil.e("Native showContent ioError = " + ioException.toString());
    	        		if (adListener != null) {
    	        			adListener.onNoAD(new AdMessage(defaultErrorCode, " render error"));
    	        		}
    	        	}
    	        }
            };
	        executor.schedule(nativaRunnable, 0, TimeUnit.MILLISECONDS);
    	}catch(MalformedURLException urlException){
    		urlException.printStackTrace();
    		LogUtil.e("Native showContent urlError = " + urlException.toString());
    		
    		if (adListener != null) {
    			adListener.onNoAD(new AdMessage(defaultErrorCode, " render error"));
    		}
    	}
    	
    	// Runs whether or not the image loads, so the title text is set even when the views stay
    	// hidden.
    	handler.post(new Runnable() {
			@Override
			public void run() {
				titleView.setText(adEntity.getDisplaytitle());
			}
    	});
	}

	@Override
	protected String getType() {
		return ADRequestType.NATIVE.type();
	}
	
	@Override
	public String toString() {
	    	// Debug text listing the view references and the bitmap, not the ad data.
	    	return "NativeAD{image_content=" + contentImage + ", titleView=" + titleView + ", imgContentBitmap=" + contentBitmap + ", imageContainer=" + imageContainer + ", close_btn=" + closeButton + "}";
	}
}
