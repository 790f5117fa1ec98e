/*
 * Full-screen image splash ad built on BaseAdView2. initView builds an image view that fills the
 * layout and a hidden skip label in the top-right corner. showAd takes the first ad of adResponse,
 * reports receipt, and downloads its image on the inherited executor. It then posts back through
 * the inherited handler to set the bitmap, reveal the skip label if the config allows it, and
 * report presentation. Tapping the label calls closeAd, and touches on the image go to the
 * inherited touchListener.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.LogUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

/**
 * 开屏广告：全屏图片，配置 canSkipAd 为 true 时显示跳过按钮
 */
public class SplashView2 extends BaseAdView2 {

	private ImageView contentImage;
	private TextView skipView;
	private Bitmap contentBitmap;
	/**
	 * Read once from the placement config; it decides whether the skip label appears after the
	 * image is set.
	 */
	private final boolean canSkipAd;

	public SplashView2(Context context, String placementId,
			Hashtable<String, String> config) {
		super(context, placementId, config);
		// parseBoolean gives false for a missing key or for any value other than "true" (case
		// ignored), so the skip label stays hidden by default.
		canSkipAd = Boolean.parseBoolean(config.get("canSkipAd"));
	}

	@Override
	protected final void initView(Context context) {
		LogUtil.d("initialize SplashView");
		contentImage = new ImageView(context);
		contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		contentImage.setOnTouchListener(touchListener);
		// takes the whole touch, so that its ACTION_UP (the click) reaches touchListener
		contentImage.setClickable(true);
		addView(contentImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		skipView = new TextView(context);
		skipView.setText("跳过");
		skipView.setTextColor(Color.WHITE);
		skipView.setBackgroundColor(Color.argb(160, 0, 0, 0));
		skipView.setGravity(Gravity.CENTER);
		// 8 dp in pixels: at density 2.0 this is 16 px, used as the label's vertical padding and
		// as its margin on every side.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		// Horizontal padding is twice the vertical one, for example 32 px by 16 px at density 2.0.
		skipView.setPadding(2 * padding, padding, 2 * padding, padding);
		skipView.setVisibility(View.GONE);
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeAd();
			}
		});
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		skipParams.setMargins(padding, padding, padding, padding);
		addView(skipView, skipParams);
	}

	@Override
	protected final void showAd() {
		// Expects at least one ad in the response, and only the first is shown.
		AdEntity adEntity = adResponse.getAds().get(0);
		if (adListener != null) {
			adListener.onADReceive();
		}
		final String imgUrl = adEntity.getImgurl();
		// A zero delay runs the blocking image download on the executor at once instead of on the
		// calling thread.
		executor.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					contentBitmap = BitmapFactory.decodeStream(new URL(imgUrl).openStream());
					// The views are changed only inside this posted task, through the inherited
					// handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							contentImage.setImageBitmap(contentBitmap);
							skipView.setVisibility(canSkipAd ? View.VISIBLE : View.GONE);
							if (adListener != null) {
								adListener.onADPresent();
							}
						}
					});
				} catch (IOException e) {
					LogUtil.e("splash showContent error = " + e);
					if (adListener != null) {
						adListener.onNoAD(new AdMessage(defaultErrorCode, "render error"));
					}
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
		// Image tracking URLs are sent right after the download is scheduled, without waiting for
		// it to finish or fail.
		sendTrackUrls(adEntity.getImgtracking());
	}

	@Override
	protected String getType() {
		return ADRequestType.SPLASH.type();
	}
}
