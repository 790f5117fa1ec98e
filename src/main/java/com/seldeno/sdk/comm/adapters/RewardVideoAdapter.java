/*
 * Loads a rewarded video ad for a BaseAdView and starts a full-screen activity to play it.
 * handle() runs on the view's shared scheduler. It builds query parameters from the ration's key,
 * fetches and parses an ad response, then downloads the first ad's video with OkHttp and reports
 * start, cache and failure to the listener. A failure at either stage calls rotateThreadedPri(0)
 * on the view. showVideo() starts RewardVideoActivity only once adResponse is set and the download
 * callback has set videoCached; just before that it refreshes the static rewardListener so the
 * activity reports to the current view's listener.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.seldeno.sdk.comm.activity.RewardVideoActivity;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.AdLoadRequest;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.managers.plugin.AdApiClient;
import com.seldeno.sdk.comm.managers.plugin.AdRequestBuilder;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.models.bean.VideoAdsRequest;
import com.seldeno.sdk.comm.pi.IRewardVidoListenerManager;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.pi.OnDownloadListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.TransFormUtil;
import com.seldeno.sdk.comm.util.VideoDownloadCallback;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.VideoAdView;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RewardVideoAdapter extends AdNetworkAdapter implements IVideoListener {
    /**
     * Reset to false at the start of each handle() and set to true only in onDownloadSuccess, so
     * showVideo refuses to play until the latest download has finished.
     */
    private boolean videoCached = false;
    /**
     * Static, so it is shared by every adapter instance and overwritten on each hasRewardListener
     * call; it holds the listener of whichever view checked last.
     */
    public static RewardVideoListener rewardListener;
    protected AdResponse adResponse;
    private Activity activity;
    private VideoAdView videoView;

    @Override
    public void load(AdLoadRequest request) {
        try {
            // 确认视频视图类可用
            Class.forName("com.seldeno.sdk.comm.view.VideoAdView");
            super.load(request);
        } catch (ClassNotFoundException e) {
            LogUtil.e("RewardVideoAdapter load failed e = " + e.toString());
        }
    }

    @Override
    protected int networkType() {
        return 6005;
    }

    @Override
    public void handle() {
        LogUtil.d("Into RewardVideo Logic");
        videoCached = false;
        final BaseAdView adView = adsLayoutReference.get();
        if (adView == null) {
            return;
        }
        adView.setVideoListener(this);
        final Activity activity = adView.activityReference.get();
        if (activity == null) {
            return;
        }
        // The ad request and download setup run on the scheduler so that the blocking HTTP call
        // does not run on the caller's thread.
        BaseAdView.scheduler.execute(new Runnable() {
            public void run() {
                Gson gson = new Gson();
                VideoAdsRequest request = AdRequestBuilder.getInstance(activity).buildVideoAdsRequest(activity,
                        ration.getKey1());
                // The request object goes through JSON, then a map, then a URL query string, so
                // every serialized field becomes a query parameter.
                String params = TransFormUtil.getUrlParamsByMap(TransFormUtil.json2map(gson.toJson(request)));
                String url = "http://app.adserver.example/api.m" + "?" + params;
                String resData = ReqManager.getExecutor().get(url, MethodName.GET, "");
                adResponse = AdApiClient.parseResponse(resData);
                // A null parse result counts as a load failure, whatever the HTTP outcome was.
                if (adResponse == null) {
                    if (hasRewardListener(adView)) {
                        rewardListener.onVideoLoadFail("视频加载失败");
                    }
                    if (adView != null) {
                        adView.rotateThreadedPri(0);
                    }

                } else {
                    // This assumes the response holds at least one ad with a video; only the first
                    // ad is used, both here and in showVideo.
                    String videoUrl = adResponse.getAds().get(0).getVideo().getUrl();
                    OnDownloadListener listener = new OnDownloadListener() {
                        @Override
                        public void onDownloadStart() {
                            if (hasRewardListener(adView)) {
                                rewardListener.onVideoLoadSuccess();
                            }
                        }

                        @Override
                        public void onDownloading(int progress) {
                        }

                        @Override
                        public void onDownloadSuccess() {
                            videoCached = true;
                            if (hasRewardListener(adView)) {
                                rewardListener.onVideoCached();
                            }
                        }

                        @Override
                        public void onDownloadFailed() {
                            if (hasRewardListener(adView)) {
                                rewardListener.onVideoLoadFail("视频下载失败");
                            }
                            // adView cannot be null here because handle() returned early if it was
                            // null before scheduling.
                            adView.rotateThreadedPri(0);
                        }
                    };
                    OkHttpClient client = new OkHttpClient();
                    Request downloadRequest = new Request.Builder().url(videoUrl).build();
                    // Because onDownloadStart is called directly before the download is queued,
                    // onVideoLoadSuccess fires at queue time; onVideoCached is the signal that the
                    // file is ready.
                    listener.onDownloadStart();
                    client.newCall(downloadRequest).enqueue(new VideoDownloadCallback(listener, activity, videoUrl));
                }
            }
        });
    }

    /**
     * Reads the view's current listener on every call and keeps it in rewardListener, where
     * RewardVideoActivity finds it.
     */
    public static boolean hasRewardListener(BaseAdView adView) {
        // adsConfigManager must implement IRewardVidoListenerManager, otherwise this cast throws
        // ClassCastException.
        return (rewardListener = ((IRewardVidoListenerManager) adView.adsConfigManager).getVideoListener()) != null;
    }

    @Override
    public void clean() {
        // The base class is cleaned first, then the video view is released and dropped so that a
        // later clean() skips it.
        super.clean();
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
    }

    @Override
    public void initAdapter(BaseAdView adview, Ration ration) {

    }

    @Override
    public void showVideo() {
        Log.e("TAG", "showVideo.............");
        final BaseAdView adView = adsLayoutReference.get();
        if (adView == null) {
            return;
        }
        if (adView != null) {
            // Any child views are removed from the ad container before the playback activity is
            // launched.
            adView.removeAllViews();
        }

        activity = adView.activityReference.get();
        // Both conditions are needed: adResponse can be set while its video is still downloading,
        // and videoCached stays true only until the next handle() resets it.
        if (adResponse != null && videoCached) {
            if (activity == null) {
                return;
            }
            hasRewardListener(adView); // the activity reports to this view's listener
            Intent intent = new Intent(activity, RewardVideoActivity.class);
            // The activity gets the first ad of the response under the key agg_reward_video.
            intent.putExtra("agg_reward_video", adResponse.getAds().get(0));
            activity.startActivity(intent);

        } else {
            // This is reached when nothing has been loaded yet or the download has not finished.
            LogUtil.d("请加载视频或等视频加载完，再show...");
        }
    }

}
