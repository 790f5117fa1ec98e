/*
 * Plays a rewarded video ad full screen from a locally cached file, counts down its remaining
 * seconds and reports playback progress, clicks and close to tracking URLs. onCreate reads the
 * AdEntity, wires the views and registers the player listeners. onPrepared starts updateProgress,
 * which re-posts itself every second through uiHandler. Completion loads the logo image, and the
 * handler's message 12 then swaps in the end page. Network work (images, tracking, click URLs)
 * runs on a cached thread pool and returns to the UI thread through uiHandler. onDestroy clears
 * that handler and nulls videoView so late messages are ignored.
 */
package com.seldeno.sdk.comm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.adapters.RewardVideoAdapter;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.bean.ADVideoEntity;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.pi.OnDownloadListener;
import com.seldeno.sdk.comm.util.DownloadPathUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.AggRewardVideoView;
import com.seldeno.sdk.comm.view.RewardVideoContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 激励视频广告页面
 */
public class RewardVideoActivity extends AppCompatActivity {

    /** 总时长 */
    int totalSeconds;
    /** 剩余显示时间 */
    int remainingSeconds;
    /** 当前播放时间 */
    private static int currentPosition;
    /** 视频总播放时间 */
    double duration;
    /** 当前播放位移(视频未播放完时不一定等于总时长) */
    double playedPosition;

    /** 视频广告的类型：1：应用推广类、2：应用下载类、0：导量类 */
    int adType;

    // 播放追踪相关变量
    boolean startTracked, quarterTracked, halfTracked, threeQuarterTracked, finishTracked;

    private ViewGroup progressContainer;//JuhuaBar容器
    private TextView countdownText;//倒计时文字
    private ImageView videoIcon;//视频图标
    private TextView titleText;//标题文字
    private TextView descText;
    private Button closeButton;
    private Button downloadButton;
    private Button completeDownloadButton;
    private ImageView completeVideoIcon;
    private TextView completeTitleText;//完成页面标题
    private TextView completeDescText;//完成页面描述
    private AggRewardVideoView videoView;//视频播放View

    private RelativeLayout completeContainerBg;
    private RewardVideoContainer completeContainer;
    private RewardVideoContainer bottomContainer;
    private AdEntity adEntity;

    /** 视频对象 */
    ADVideoEntity video;

    // 线程池
    ExecutorService executor;
    /**
     * prepared guards against a repeated onPrepared callback restarting the countdown loop;
     * completed keeps onResume from restarting playback once the end page is shown.
     */
    private boolean prepared = false;
    private boolean completed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agg_activity_reward_video);

        // Before Jelly Bean the window flag hides the status bar; later versions use the system UI
        // flag and also hide the support action bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            getSupportActionBar().hide();
        }

        // The keys read here must match those written in onSaveInstanceState; "refresh" holds
        // remainingSeconds.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition");
            duration = savedInstanceState.getDouble("duration");
            remainingSeconds = savedInstanceState.getInt("refresh");
            adEntity = (AdEntity) savedInstanceState.getSerializable("adEntity");
        }

        // With no saved state, the ad comes from the launching intent's "agg_reward_video" extra.
        if (adEntity == null) {
            adEntity = (AdEntity) getIntent().getSerializableExtra("agg_reward_video");
        }

        video = adEntity.getVideo();

        // 初始化线程池
        executor = Executors.newCachedThreadPool();
        adType = adEntity.getAdct();

        progressContainer = (ViewGroup) findViewById(R.id.progressBar_container);
        descText = (TextView) findViewById(R.id.text_desc);
        titleText = (TextView) findViewById(R.id.text_title);
        completeTitleText = (TextView) findViewById(R.id.complete_text_title);
        completeDescText = (TextView) findViewById(R.id.complete_text_desc);
        downloadButton = (Button) findViewById(R.id.btn_download);
        completeDownloadButton = (Button) findViewById(R.id.complete_btn_download);

        titleText.setText(video.getTitle());
        descText.setText(video.getDesc());
        completeTitleText.setText(video.getTitle());
        completeDescText.setText(video.getDesc());

        videoView = (AggRewardVideoView) findViewById(R.id.videoview);
        closeButton = (Button) findViewById(R.id.close);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        completeVideoIcon = (ImageView) findViewById(R.id.complete_video_icon);
        countdownText = (TextView) findViewById(R.id.countdown);
        bottomContainer = (RewardVideoContainer) findViewById(R.id.bottom_container);
        completeContainerBg = (RelativeLayout) findViewById(R.id.complete_container_bg);
        completeContainer = (RewardVideoContainer) findViewById(R.id.complete_container);
        // 信息栏与结束页卡片的点击处理相同
        View.OnClickListener containerClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (adType) {
                    case 0: // 导量
                        break;
                    case 1: // 应用推广
                        openDetailPage();
                        break;
                    case 2: // 应用下载
                        if (isApkDownloaded()) {
                            installApk();
                        } else {
                            // downloading becomes true only after the first progress callback, so
                            // a click between start and first progress shows no toast.
                            if (downloading) {
                                Toast.makeText(RewardVideoActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
                            }
                            // Set after the download call, this flag blocks a second download on
                            // later clicks; onDownloadFailed clears both flags so another click
                            // can retry.
                            if (!downloadStarted) {
                                String fileUrl = video.getC_url();

                                DownloadPathUtil.download(RewardVideoActivity.this, fileUrl, new OnDownloadListener() {
                                    @Override
                                    public void onDownloadStart() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(RewardVideoActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDownloadSuccess() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(RewardVideoActivity.this, "下载完成...", Toast.LENGTH_SHORT).show();
                                                downloading = false;
                                                installApk();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDownloading(int progress) {
                                        downloading = true;
                                    }

                                    @Override
                                    public void onDownloadFailed() {
                                        downloading = false;
                                        downloadStarted = false;
                                        LogUtil.d("onDownloadFailed");
                                    }
                                });
                                downloadStarted = true;
                            }
                        }
                        break;
                }

                // 点击追踪
                if (RewardVideoAdapter.rewardListener != null) {
                    RewardVideoAdapter.rewardListener.onVideoAdClicked();
                }
                // Each click URL is requested on its own pool task through ReqManager.pullConfig,
                // so a slow URL does not hold up the others.
                final String[] clkurls = video.getClkurls();
                for (final String s : clkurls) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReqManager.getInstance(RewardVideoActivity.this).pullConfig(s);
                        }
                    });
                }
            }
        };
        completeContainer.setOnClickListener(containerClick);
        bottomContainer.setOnClickListener(containerClick);

        // 加载图片
        loadImageAsync(video.getIcon(), 11);

        // 关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracktype 9 is reported for the close action before the activity finishes.
                sendTrackUrls(9);
                finish();
            }
        });

        // 设置要播放的资源
        String videoName = null;
        File cacheVideoFile = null;
        try {
            final String cacheVideoPath = DownloadPathUtil.createExternalDir(this, getExternalFilesDir(null) + "/aggsdk_video/cache/");
            videoName = video.getUrl().replace("/", ".");
            cacheVideoFile = new File(cacheVideoPath, videoName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (cacheVideoFile != null) {
            // From Android N the file is handed to the player through the FileProvider authority
            // packageName + ".AggFileProvider"; older versions parse the plain path as a URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".AggFileProvider", cacheVideoFile);
                videoView.setVideoURI(uriForFile);
            } else {
                videoView.setVideoURI(Uri.parse(getExternalFilesDir(null) + "/aggsdk_video/cache/" + videoName));
            }

        }

        // 准备完成后开始倒计时
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Only the first onPrepared call starts the countdown loop; a second call would
                // start a parallel chain of posted updates.
                if (prepared) {
                    return;
                }

                prepared = true;

                // 显示倒计时，隐藏关闭按钮
                countdownText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);

                // 获取视频总时长
                duration = videoView.getDuration();
                // duration is in milliseconds and truncated to whole seconds, for example 30500 ms
                // gives 30. A video shorter than one second gives 0, so updateProgress sends no
                // tracking and posts no further update.
                totalSeconds = (int) (duration / 1000);

                // 发送视频播放追踪
                updateProgress(totalSeconds);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The loading indicator and the bottom info bar change only when the first
                        // frame renders, not at prepare time, and onAdShow is reported at that
                        // moment.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // 隐藏JuhuaBar
                            bottomContainer.setVisibility(View.VISIBLE);
                            progressContainer.setVisibility(View.GONE);
                            videoView.setBackgroundColor(Color.TRANSPARENT);

                            // 视频展现出来时
                            if (RewardVideoAdapter.rewardListener != null) {
                                RewardVideoAdapter.rewardListener.onAdShow();
                            }
                        }
                        return true;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Message 12 switches to the end page even if the logo fails to load, because
                // loadImageAsync still sends the id with a null object.
                loadImageAsync(video.getLogo(), 12);

                completed = true;
                // 普通视频播放完成
                if (RewardVideoAdapter.rewardListener != null) {
                    RewardVideoAdapter.rewardListener.onVideoComplete("视频播放完成");
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Showing the close button gives the user a way out, since the back key is
                // consumed. Returning true marks the error as handled.
                closeButton.setVisibility(View.VISIBLE);
                if (RewardVideoAdapter.rewardListener != null) {
                    RewardVideoAdapter.rewardListener.onShowFail("视频播放失败");
                }
                return true;
            }
        });
    }

    /**
     * Messages from pool threads are applied on the main thread. The videoView null check drops
     * any that arrive after onDestroy.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (videoView == null) { // 页面已销毁
                return;
            }
            switch (msg.what) {
                case 11:
                    Drawable iconDrawable = (Drawable) msg.obj;
                    if (iconDrawable != null) {
                        videoIcon.setImageDrawable(iconDrawable);
                        completeVideoIcon.setImageDrawable(iconDrawable);
                    }
                    break;
                // Message 12 hides the video, info bar and countdown, shows the close button and
                // raises the end-page background above the other views.
                case 12:
                    Drawable bgDrawable = (Drawable) msg.obj;
                    if (bgDrawable != null) {
                        completeContainerBg.setBackground(bgDrawable);
                    }
                    // 结束页
                    bottomContainer.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    completeContainerBg.setVisibility(View.VISIBLE);
                    completeContainerBg.bringToFront();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must stay in step with the reads in onCreate.
        outState.putInt("currentPosition", currentPosition);
        outState.putDouble("duration", duration);
        outState.putInt("refresh", remainingSeconds);
        outState.putSerializable("adEntity", adEntity);
    }

    /**
     * 打开广告详情页面
     */
    public void openDetailPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The detail page receives the video's c_url, the same URL that type-2 ads use as the
        // download source.
        intent.putExtra("agg_open_url", video.getC_url());
        startActivity(intent);
    }

    // 发送追踪地址
    final void sendTrackUrls(int type) {
        // Only entries whose tracktype equals type are sent; every URL in a matching entry is
        // requested on its own pool task.
        final ADVideoEntity.Playtracksinfo[] playtracksinfos = video.getPlaytracksinfo();
        for (ADVideoEntity.Playtracksinfo playtracksinfo : playtracksinfos) {
            if (playtracksinfo.getTracktype() == type) {
                final String[] urls = playtracksinfo.getUrls();
                for (final String url : urls) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReqManager.getInstance(RewardVideoActivity.this).pullConfig(url);
                        }
                    });
                }
            }
        }
    }

    /**
     * msgId selects what uiHandler does with the drawable: 11 for the icons, 12 for the end-page
     * background. Both caught exceptions still send msgId with no object, so the UI step happens
     * without an image.
     */
    public void loadImageAsync(final String url, final int msgId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    Drawable iconDrawable = Drawable.createFromStream(in, url);
                    in.close();
                    Message msg = uiHandler.obtainMessage();
                    msg.what = msgId;
                    msg.obj = iconDrawable;
                    uiHandler.sendMessage(msg);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(msgId);
                } catch (IOException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(msgId);
                }
            }
        });
    }

    /**
     * Both flags are written from download callbacks and read by the click handler.
     */
    boolean downloadStarted;
    boolean downloading;

    // 安装apk
    final void installApk() {
        File apkFile = null;
        try {
            final String filePath = DownloadPathUtil.createExternalDir(RewardVideoActivity.this, getExternalFilesDir(null) + "/aggsdk_down/");
            // The APK name is c_url with '/' replaced by '.' and ".apk" appended if missing under
            // aggsdk_down/; isApkDownloaded builds the same name, and the two must stay identical.
            String fileName = video.getC_url().replace("/", ".");
            if (!fileName.endsWith(".apk")) {
                fileName += ".apk";
            }
            apkFile = new File(filePath, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (apkFile != null && apkFile.getPath().endsWith(".apk")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // From Android N the installer gets a FileProvider URI plus a read grant; older
            // versions use a file URI and start the installer in a new task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(RewardVideoActivity.this, getPackageName() + ".AggFileProvider", apkFile);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            startActivity(i);
        }
    }

    // 判断是否已经下载了安装包
    final boolean isApkDownloaded() {
        final String url = video.getC_url();
        File file = null;

        String fileName = url.replace("/", ".");
        try {
            final String dir = DownloadPathUtil.createExternalDir(RewardVideoActivity.this, getExternalFilesDir(null) + "/aggsdk_down/");
            if (!fileName.endsWith(".apk")) {
                fileName += ".apk";
            }
            file = new File(dir, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A zero-length file counts as not downloaded, so a click starts the download again
        // instead of trying to install it.
        return file != null && file.exists() && file.length() > 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key, so only the close button leaves the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is kept in the static field so onResume, or a recreated instance through
        // saved state, can seek back to it.
        currentPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After completion the end page stays shown and the video is not restarted.
        if (completed) {
            videoView.pause();
        } else {
            videoView.seekTo(currentPosition);
            videoView.start();

            // Button labels are reset on every resume. For adType 2, when the APK file now exists,
            // for example after returning from a finished download, they read "立即安装".
            switch (adType) {
                case 0: // 导量
                    break;
                case 1: // 应用推广
                    downloadButton.setText("打开详情");
                    completeDownloadButton.setText("打开详情");
                    break;
                case 2: // 应用下载
                    if (isApkDownloaded()) {
                        downloadButton.setText("立即安装");
                        completeDownloadButton.setText("立即安装");
                    } else {
                        downloadButton.setText("立即下载");
                        completeDownloadButton.setText("立即下载");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes all pending messages and posted runnables, which also stops the
        // pending updateProgress tick before videoView is nulled.
        uiHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        videoView = null;
        currentPosition = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs once from onPrepared with totalSeconds and then once a second through
     * uiHandler.postDelayed. It stops when sec reaches 0, after showing 0.
     */
    void updateProgress(int sec) {
        // 更新顶部显示时间
        countdownText.setText(String.valueOf(sec));

        // 如果还没播放完，就向服务端发送播放跟踪
        if (sec > 0) {
            if (videoView.isPlaying()) {
                playedPosition = videoView.getCurrentPosition();
            }
            final double percent = playedPosition / duration; // 获取播放百分比
            // sec equals totalSeconds only on the first call, so the start event (tracktype 1) is
            // sent right after preparation.
            if (sec == totalSeconds) {
                if (!startTracked) {
                    sendTrackUrls(1);
                    startTracked = true;
                }
            }
            // A quartile event fires only if a one-second tick lands inside its window. For a 30 s
            // video each tick advances about 0.033, so every window is hit.
            if (percent >= 0.2 && percent <= 0.3) {
                if (!quarterTracked) {
                    sendTrackUrls(2);
                    quarterTracked = true;
                }
            }
            if (percent >= 0.45 && percent <= 0.55) {
                if (!halfTracked) {
                    sendTrackUrls(3);
                    halfTracked = true;
                }
            }
            if (percent >= 0.7 && percent <= 0.8) {
                if (!threeQuarterTracked) {
                    sendTrackUrls(4);
                    threeQuarterTracked = true;
                }
            }
            // Since the loop stops once remaining seconds truncate to 0, the finish event needs a
            // tick with percent at least 0.95 while sec is still positive. For a 30 s video that
            // means percent between 0.95 and about 0.967.
            if (percent >= 0.95) {
                if (!finishTracked) {
                    sendTrackUrls(5);
                    finishTracked = true;
                }
            }

            // 更新剩余时间
            remainingSeconds = (int) ((1 - percent) * (duration / 1000));
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgress(remainingSeconds);
                }
            }, 1000);
        }
    }
}
