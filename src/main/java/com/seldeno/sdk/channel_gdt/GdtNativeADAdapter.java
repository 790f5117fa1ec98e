/*
 * Wraps the ad library's unified native ad as an AdNetworkAdapter that fills a BaseAdView.
 * handle() builds a NativeUnifiedAD and, on the UI thread, inflates a reusable layout and requests
 * one ad; the library answers through onADLoaded or onNoAD on this same object. showAd binds the
 * first ad to the title, description, buttons and either a poster image or a MediaView, depending
 * on the ad's pattern type, and then places the view into the layout. Exposure, click and error
 * events are passed to the IAdListener and reported through pushOnShow, pushOnclick or
 * rotateThreadedPri. The current ad in mAdData is shared with an activity callback that resumes it
 * or destroys it along with the hosting activity.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.AppInitializer;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own NativeADUnifiedListener, so the manager created in handle() reports loads and
 * failures straight back to this instance.
 */
public class GdtNativeADAdapter extends AdNetworkAdapter implements NativeADUnifiedListener{

	//广告容器
	private BaseAdView adsLayout;
	/**
	 * Taken from the layout in handle(). It is used to match lifecycle events to this adapter's ad
	 * and to bind the ad to its container.
	 */
	private Activity mActivity;
	private NativeUnifiedAD mAdManager;
	/**
	 * The single ad in use. It is replaced on each load, destroyed before a new load starts, and
	 * destroyed when mActivity is destroyed.
	 */
	private NativeUnifiedADData mAdData;
	/**
	 * Filled lazily by checkAggAdListener and stays null until the layout's config manager
	 * supplies a listener.
	 */
	private IAdListener iAdListener = null;
	/**
	 * Ensures the AppInitializer callback is assigned only on the first handle() call for this
	 * instance.
	 */
	private boolean isRegister = false;
	/**
	 * Inflated once on the UI thread and reused by later handle() calls; all the widget fields
	 * below point into it.
	 */
	private View view;
	private AQuery mAQuery;
	private ImageView mImagePoster;
	private TextView mTitleText;
	private TextView mDescText;
	private MediaView mMediaView;
	private Button download_btn;
	private Button cta_btn;
	private ViewGroup ad_info_container;
	private NativeAdContainer mContainer;
	@Override
	public void load(AdLoadRequest request) {
		// Looks up a class of the ad library by name before delegating. If the class can't be
		// found, the load is only logged and super.load is never reached.
		try {
			Class.forName("com.qq.e.ads.nativ.NativeExpressAD");
			super.load(request);
		} catch (ClassNotFoundException e) {
			LogUtil.e("GdtNativeAdapter load failed e = " + e.toString());
		}
	}

	@Override
	public int networkType() {
		return 5103;
	}

	@Override
	public void handle() {
		LogUtil.d("Into Gdt native");
		// Both references are weak. If the layout or its activity is already gone, there is
		// nothing to show into, so the call ends without reporting a missing ad.
		adsLayout = adsLayoutReference.get();
		if (adsLayout == null){
			return;
		}
		mActivity = adsLayout.activityReference.get();
		if (mActivity == null) {
			return;
		}
		if (!isRegister) {
			AppInitializer appInitializer = AppInitializer
					.getInstance(mActivity);
			// The callback is a single field on the AppInitializer instance, so this assignment
			// replaces any callback set earlier; clean() sets it back to null.
			appInitializer.callback = new AppInitializer.ActivityCallback() {
				@Override
				public final void onResumed(Activity activity) {
					if (activity != mActivity) {
						return;
					}
					if (mAdData != null) {
						mAdData.resume();
					}
				}

				@Override
				public final void onPaused(Activity activity) {
				}

				@Override
				public final void onDestroyed(Activity activity) {
					// Destroys and drops the ad only when the destroyed activity is the one this
					// adapter loaded for.
					if (mActivity == activity) {
						if (mAdData != null) {
							mAdData.destroy();
						}
						mAdData = null;
					}
				}
			};
			isRegister = true;
		}
		// A new manager is built on every handle() call, using the ration's two keys and this
		// adapter as its listener.
		mAdManager = new NativeUnifiedAD(mActivity, ration.getKey1(), ration.getKey2(),
				this);
		// Inflation and the load request both run on the UI thread, and the layout is inflated
		// only when no view exists yet.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if(view == null){
					view = LayoutInflater.from(mActivity).inflate(R.layout.layout_gdt_native, null, false);
					mImagePoster = (ImageView) view.findViewById(R.id.img_poster);
					mMediaView = view.findViewById(R.id.gdt_media_view);
					mContainer = view.findViewById(R.id.native_ad_container);
					mDescText = view.findViewById(R.id.text_desc);
					mTitleText = view.findViewById(R.id.text_title);
					download_btn = view.findViewById(R.id.btn_download);
					cta_btn = view.findViewById(R.id.btn_cta);
					ad_info_container = view.findViewById(R.id.ad_info_container);
					mAQuery = new AQuery(view);
				}
				mAdManager.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");
		        mAdManager.setVideoADContainerRender(1);
				mAdManager.setVideoPlayPolicy(getVideoPlayPolicy(mActivity));
				// Releases the previous ad before asking for another, so at most one ad is held at
				// a time; loadData(1) requests a single ad.
				if(mAdData != null){
					mAdData.destroy();
					mAdData = null;
				}
				if (mAdManager != null) {
					mAdManager.loadData(1);
				}
			}
		});
	}

	@Override
	public void initAdapter(BaseAdView adsLayout, Ration ration) {
	}

	// 根据视频自动播放策略、当前网络和时间得出播放策略
	public static int getVideoPlayPolicy(Context context) {
	        // A null option gives 1, and policy 1 gives 1. For policy 0, a connected Wi-Fi network
	        // gives 1 and anything else gives 2. For policy 2, hours 22 and 23 give 1 and hours 0
	        // to 21 give 2, so 21:59 gives 2. Any other policy gives 0. Because getVideoOption
	        // sets policy 1, the options shown here lead to 1.
	        VideoOption option = getVideoOption();
	        if (option == null)
	            return 1;
	        int autoPlayPolicy = option.getAutoPlayPolicy();
	        if (autoPlayPolicy == 1)
	            return 1;
	        if (autoPlayPolicy == 0) {
	            ConnectivityManager cm = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            if (netInfo != null && netInfo.isConnected()) {
	                return 1;
	            } else {
	                return 2;
	            }
	        }
	        if (autoPlayPolicy == 2) {
	            Calendar c = Calendar.getInstance();
	            c.setTimeInMillis(System.currentTimeMillis());
	            int hour = c.get(Calendar.HOUR_OF_DAY);
	            if (hour >= 22) {
	                return 1;
	            } else {
	                return 2;
	            }
	        }
	        return 0;
	}

	@Nullable
	public static VideoOption getVideoOption() {
		// Builds a fresh option set on every call; the same settings feed the manager's play
		// policy and the MediaView binding in showAd.
		VideoOption.Builder builder = new VideoOption.Builder();
		builder.setAutoPlayPolicy(1);
		builder.setAutoPlayMuted(true); // 自动播放时为静音
		builder.setDetailPageMuted(false); // 视频详情页不静音
		builder.setNeedCoverImage(true); // 需要视频封面图
		builder.setNeedProgressBar(true); // 需要视频控制条
		builder.setEnableDetailPage(true); // 启用视频详情页
		builder.setEnableUserControl(false); // 不启用用户控制
		return builder.build();
	}

	@Override
	public void clean() {
		super.clean();
		LogUtil.d("clean()");
		// The callback is cleared only when handle() resolved an activity, because the
		// AppInitializer instance is looked up through that activity.
		if (mActivity != null) {
			AppInitializer.getInstance(mActivity).callback = null;
		}
	}

	private boolean checkAggAdListener() {
		// A missing listener is looked up again on every call, so a listener registered later is
		// still picked up; once found, it is kept.
		if (iAdListener == null) {
			BaseAdView adsLayout = adsLayoutReference.get();
			if (adsLayout == null)
				return false;
			// Relies on the layout's adsConfigManager implementing IAdListenerManager; the cast
			// throws otherwise.
			iAdListener = ((IAdListenerManager) adsLayout.adsConfigManager).getAdListener();
			if (iAdListener == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onADLoaded(List<NativeUnifiedADData> list) {
		// A null or empty result does nothing here: there is no listener call and no rotation.
		if (list != null && list.size() > 0){
			// Only the first ad is used. showAd runs before onADReceive and pushOnFill, so the
			// view is already bound when they are called.
			mAdData = list.get(0);
			showAd(mAdData);
			adsLayout = adsLayoutReference.get();
			if (checkAggAdListener()) {
				iAdListener.onADReceive();
			}
			if (adsLayout != null) {
				super.pushOnFill(adsLayout, ration);
			}
		}
	}

	private void showAd(NativeUnifiedADData nativeUnifiedADData){
		int patternType = nativeUnifiedADData.getAdPatternType();
		// The info area stays hidden until an image has loaded or a video has cached.
		ad_info_container.setVisibility(View.INVISIBLE);
		List<View> clickableViews = new ArrayList<>();
		mTitleText.setText(nativeUnifiedADData.getTitle());
		mDescText.setText(nativeUnifiedADData.getDesc());
		// The download button joins the ad's clickable views, while the CTA button is bound
		// separately through bindCTAViews. Only one of the two is visible, chosen by whether the
		// ad has CTA text.
		clickableViews.add(download_btn);
		updateAdAction(download_btn, nativeUnifiedADData);
		List<View> ctaViews = new ArrayList<View>();
		ctaViews.add(cta_btn);
		nativeUnifiedADData.bindCTAViews(ctaViews);
		String ctaString = nativeUnifiedADData.getCTAText();
		if (!TextUtils.isEmpty(ctaString)) {
			cta_btn.setText(ctaString);
			cta_btn.setVisibility(View.VISIBLE);
			download_btn.setVisibility(View.INVISIBLE);
		} else {
			cta_btn.setVisibility(View.INVISIBLE);
			download_btn.setVisibility(View.VISIBLE);
		}
		// Placement for the ad's own overlay in bindAdToView: the top-right corner, inset 10
		// pixels from the right and top edges.
		FrameLayout.LayoutParams layoutParamsForAppIconAndDesc = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsForAppIconAndDesc.gravity = Gravity.RIGHT;
		layoutParamsForAppIconAndDesc.rightMargin = 10;
		layoutParamsForAppIconAndDesc.topMargin = 10;
		// 图文类型: 1 和 4
		if (patternType == 4
				|| patternType == 1) {
			// The poster is shown and the MediaView hidden. The view goes into the layout right
			// away, before the image has arrived.
			clickableViews.add(mImagePoster);
			mImagePoster.setVisibility(View.VISIBLE);
			mMediaView.setVisibility(View.GONE);
			AQuery aQuery = mAQuery.id(mImagePoster);
			aQuery.image(nativeUnifiedADData.getImgUrl(),
					true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,
												Bitmap bm, AjaxStatus status) {
							// The bitmap is applied only while the poster is still visible, so a
							// late image does not reappear after the layout has switched to video.
							if(iv.getVisibility() == View.VISIBLE){
								ad_info_container.setVisibility(View.VISIBLE);
								iv.setImageBitmap(bm);
							}
						}
					});
			if (adsLayout != null) {
				adsLayout.removeAllViews();
				adsLayout.addView(view);
			}
		} else if (patternType == 3) {
			// Pattern 3 only logs. Nothing is bound to the poster or the media view, and the view
			// is not added to the layout here.
			LogUtil.d(" AdPatternType.NATIVE_3IMAGE");

		} else if (patternType == 2) {
			clickableViews.add(mMediaView);
			// For video, the view is added to the layout only after the video has cached; if
			// caching fails, the ad is reported as no ad instead.
			nativeUnifiedADData.preloadVideo(new VideoPreloadListener() {
				@Override
				public void onVideoCached() {
					LogUtil.d("onVideoCached");
					mMediaView.setVisibility(View.VISIBLE);
					mImagePoster.setVisibility(View.GONE);
					ad_info_container.setVisibility(View.VISIBLE);
					nativeUnifiedADData.bindMediaView(mMediaView, getVideoOption(),
							new NativeADMediaListener() {
								@Override
								public void onVideoInit() {
									LogUtil.d("onVideoInit: ");
								}

								@Override
								public void onVideoLoading() {
									LogUtil.d("onVideoLoading: ");
								}

								@Override
								public void onVideoReady() {
									LogUtil.d("onVideoReady");
								}

								@Override
								public void onVideoLoaded(int videoDuration) {
									LogUtil.d("onVideoLoaded: ");
								}

								@Override
								public void onVideoStart() {
									LogUtil.d("onVideoStart");
								}

								@Override
								public void onVideoPause() {
									LogUtil.d("onVideoPause: ");
								}

								@Override
								public void onVideoResume() {
									LogUtil.d("onVideoResume: ");
								}

								@Override
								public void onVideoCompleted() {
									LogUtil.d("onVideoCompleted: ");
								}

								@Override
								public void onVideoError(AdError adError) {
									LogUtil.d("onVideoError: ");
								}

								@Override
								public void onVideoStop() {
									LogUtil.d("onVideoStop");
								}

								@Override
								public void onVideoClicked() {
									LogUtil.d("onVideoClicked");
								}
							});
					if (adsLayout != null) {
						adsLayout.removeAllViews();
						adsLayout.addView(view);
					}
				}

				@Override
				public void onVideoCacheFailed(int errorNo, String msg) {
					LogUtil.d("onVideoCacheFailed : " + msg);
					// The video ad cannot be shown: no ad, and the next ration is tried.
					if (checkAggAdListener()) {
						iAdListener.onNoAD(new AdMessage(10000, "onVideoCacheFailed"));
					}
					if (adsLayout != null) {
						adsLayout.rotateThreadedPri(0);
					}
				}
			});
		}
		// Runs for every pattern type, including 3 and a video that is still caching, with the
		// clickable views gathered above.
		nativeUnifiedADData.bindAdToView(mActivity, mContainer, layoutParamsForAppIconAndDesc, clickableViews);
		nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
			@Override
			public void onADExposed() {
				// Show and click are reported only when a listener is available; with no listener,
				// pushOnShow and pushOnclick are skipped too.
				if (checkAggAdListener()) {
					iAdListener.onADPresent();
					pushOnShow(adsLayout, ration);
				}
			}

			@Override
			public void onADClicked() {
				LogUtil.d("GdtNativeADAdapter onADClicked");
				if (checkAggAdListener()) {
					iAdListener.onADClicked();
					pushOnclick(adsLayout, ration);
				}
			}

			@Override
			public void onADError(AdError error) {
				LogUtil.d("GdtNativeADAdapter  onADError error code :" + error.getErrorCode()
						+ "  error msg: " + error.getErrorMsg());
				if (checkAggAdListener()) {
					iAdListener.onNoAD(new AdMessage(10000,
							"onAdLoadFailed"));
				}
				if (adsLayout != null) {
					// Both error paths rotate to the next ration, whether or not a listener is
					// available to hear of the missing ad.
					adsLayout.rotateThreadedPri(0);
				}
			}

			@Override
			public void onADStatusChanged() {
				// Refreshes the download button's label whenever the app status changes, so
				// download progress stays current.
				updateAdAction(download_btn, nativeUnifiedADData);
			}
		});
	}

	@Override
	public void onNoAD(AdError adError) {

		LogUtil.d("Gdt Native onNoAdscode = " + adError.getErrorCode() + " msg =" + adError.getErrorMsg());
		// Without a layout there is no rotation and no listener call. Otherwise the listener, if
		// any, is told of the failure and the layout rotates.
		BaseAdView adView = adsLayoutReference.get();
		if (adView == null)
			return;
		if (checkAggAdListener()) {
			iAdListener.onNoAD(new AdMessage(10000,
					"Gdt NoAd."));
		}
		if (adView != null) {
			adView.rotateThreadedPri(0);
		}
	}


	public static void updateAdAction(Button button, NativeUnifiedADData adItem) {
		// Non-app ads get a fixed label. For app ads, the status code picks the label, and unknown
		// codes fall back to the non-app label. Code 4 shows progress as a percentage, so progress
		// 37 displays as 37%.
		if (!adItem.isAppAd()) {
			button.setText("浏览");
			return;
		}
		switch (adItem.getAppStatus()) {
			case 0:
				button.setText("下载");
				break;
			case 1:
				button.setText("启动");
				break;
			case 2:
				button.setText("更新");
				break;
			case 4:
				button.setText(adItem.getProgress()+ "%");
				break;
			case 8:
				button.setText("安装");
				break;
			case 16:
				button.setText("下载失败，重新下载");
				break;
			default:
				button.setText("浏览");
				break;
		}
	}
}
