/*
 * Base container for the banner, interstitial, native and video views. It parses the placement
 * config, requests an ad and hands the response to the subclass's showAd on the main thread. The
 * constructor reads the config and then calls the subclass's initView, so subclasses build their
 * views before their own constructors finish. Window visibility drives loading: becoming visible
 * either schedules a refresh from the ad's interval or starts a load on the executor, and becoming
 * hidden cancels the refresh timer. A shared touch listener fills one ClickEvent, which
 * reportClick and sendTrackUrls use to build click and tracking URLs.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.managers.plugin.AdApiClient;
import com.seldeno.sdk.comm.managers.plugin.AdRequestBuilder;
import com.seldeno.sdk.comm.models.ClickEvent;
import com.seldeno.sdk.comm.models.Mode;
import com.seldeno.sdk.comm.models.Vec2;
import com.seldeno.sdk.comm.models.bean.ADSize;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.pi.IAD;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.thread.LoadAdTask;
import com.seldeno.sdk.comm.thread.ReloadAdTask;
import com.seldeno.sdk.comm.thread.RequestTimeoutTask;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.IpUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.StringUtil;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseAdView2 extends RelativeLayout implements IAD {
    /**
     * Code placed in every AdMessage passed to onNoAD by this class and its subclasses: 10000.
     */
    public final int defaultErrorCode;
    public final int renderErrorCode;
    /**
     * Bound to the main looper, so posted runnables such as showAdRunnable run on the UI thread
     * even when requestAd runs on another thread.
     */
    protected Handler handler;
    protected AdResponse adResponse;
    protected IAdListener adListener;
    /**
     * 是否用内置浏览器
     */
    boolean internalBrowser;
    int counter;
    /**
     * 是否获取位置
     */
    private boolean includeLocation;
    protected boolean animationEnabled;
    /**
     * 模式live/test
     */
    protected Mode mode;
    /**
     * Requested ad size in dp, as given by the config; 0 means unset, and BannerView2 then falls
     * back to full width by 50 dp.
     */
    protected int height;
    protected int width;
    /**
     * 超时时间
     */
    private int requestTimeoutSeconds;
    /**
     * 请求AD超时计时器
     */
    private Timer requestTimer;
    /**
     * 线程池
     */
    protected ScheduledExecutorService executor;
    /**
     * A single object reused for every touch. touchListener writes the start and end points and
     * times and the point inside the view, and click and tracking URLs are built from it.
     */
    private ClickEvent clickEvent;
    /**
     * Set to true once a touch moves more than 30 px from its down point; such a touch is not
     * counted as a click.
     */
    private boolean touchMoved;
    /**
     * 自动刷新
     */
    private Timer reloadTimer;
    /**
     * First ad of the latest response; requestAd sets it, and the tracking, click and refresh code
     * reads it.
     */
    private AdEntity adEntity;

    private String placementId;
    private String ip;

    public BaseAdView2(Context context, String placementId, Hashtable<String, String> config) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        defaultErrorCode = 10000;
        renderErrorCode = 10001;
        counter = 0;
        requestTimeoutSeconds = 3;
        // Three threads for load tasks and image downloads. destroy shuts the pool down, after
        // which it accepts no more tasks.
        executor = Executors.newScheduledThreadPool(3);
        animationEnabled = false;
        internalBrowser = false;
        mode = Mode.LIVE;
        height = 0;
        width = 0;
        includeLocation = false;
        clickEvent = new ClickEvent(new Vec2(0, 0), new Vec2(0, 0));
        // Keys are compared ignoring case, but each value is then looked up under the lowercase
        // key. A non-numeric width or height makes parseInt throw, which fails construction.
        for (String key :
                config.keySet()) {
            if (key.equalsIgnoreCase("includeLocation"))
                this.includeLocation = Boolean.parseBoolean(config.get("includeLocation"));
            else if (key.equalsIgnoreCase("animation"))
                this.animationEnabled = Boolean.parseBoolean(config.get("animation"));
            else if (key.equalsIgnoreCase("mode")) {
                // "true" in any case selects LIVE; any other value, including null, selects TEST.
                // The mode is also written to the shared AdRequestBuilder instance, so later
                // requests built by that instance use it.
                this.mode = Boolean.parseBoolean(config.get("mode")) ? Mode.LIVE : Mode.TEST;
                AdRequestBuilder.getInstance(context).mode = this.mode;
            }
            else if (key.equalsIgnoreCase("width"))
                this.width = Integer.parseInt(config.get("width"));
            else if (key.equalsIgnoreCase("height")) {
                this.height = Integer.parseInt(config.get("height"));
            }
        }
        this.placementId = placementId;
        this.ip = IpUtil.getIP(context);
        // Called last, so subclasses see the parsed config. Base field initializers such as
        // touchListener are already set, but a subclass's own field initializers run only after
        // this call returns.
        this.initView(context);
    }

    public void setInternalBrowser(boolean internal) {
        this.internalBrowser = internal;
    }


    /**
     * 添加点击以及展示监测地址
     */
    protected final String wrapWithTracking(String html) {
        // Output order: one hidden 0x0 img tag per impression URL; then, if click URLs exist, a
        // script and an opening div whose onclick injects one script tag per click URL; then the
        // ad html; then the closing div. With impression URL u and click URL c the result is <img
        // ... src="u" /> <script>...</script><div
        // onclick="appendAddtionalClickTracks(['c'])">html</div>.
        StringBuffer sb = new StringBuffer();
        boolean needAdditionalClickTracking = false;

        if (adEntity.getImgtracking() != null && adEntity.getImgtracking().length != 0) {
            for (String url :
                    adEntity.getImgtracking()) {
                // Each URL is HTML-encoded, so quotes and angle brackets cannot end the src
                // attribute early.
                sb.append(MessageFormat.format("<img height=\"0\" width=\"0\" style=\"display: none;\" src=\"{0}\" /> ", TextUtils.htmlEncode(String.valueOf(url))));
            }
        }
        if (adEntity.getThclkurl() != null && adEntity.getThclkurl().length != 0) {
            needAdditionalClickTracking = true;

            String js = "<script type=\"text/javascript\">function appendAddtionalClickTracks(url){if(url == undefined || url.length ==0 ){return;}for(var i=0;i<url.length;i++){var script = document.createElement(\"script\");script.src = url[i];document.getElementsByTagName('body')[0].appendChild(script);}}</script>";

            sb.append(js);
            StringBuffer urlSB = new StringBuffer();
            for (String url :
                    adEntity.getThclkurl()) {
                // Each URL becomes a single-quoted JS string literal followed by a comma; the last
                // comma is cut off below.
                urlSB.append("'" + escapeJsString(String.valueOf(url)) + "',");
            }

            // Two escaping layers are applied: JS first, then HTML for the attribute, which the
            // browser decodes before it runs the handler. For a'b the list entry is 'a\'b', which
            // is encoded as &#39;a\&#39;b&#39;, and the script receives 'a\'b'. The substring
            // cannot go negative, because each entry adds at least three characters.
            String divStrategy = MessageFormat.format("<div onclick=\"appendAddtionalClickTracks([{0}])\">", TextUtils.htmlEncode(urlSB.substring(0, urlSB.length() - 1)));
            sb.append(divStrategy);
        }
        sb.append(html);
        if (needAdditionalClickTracking)
            sb.append("</div>");


        return sb.toString();
    }

    private static String escapeJsString(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 开始刷新定时器
     */
    protected void startReloadTimer() {
        LogUtil.d("start reload timer");
        // A null timer means the window is hidden or the view was destroyed, so no refresh is
        // scheduled.
        if (reloadTimer == null) {
            return;
        }
        // The refresh value is in seconds; 30 becomes a single ReloadAdTask run after 30000 ms.
        int time = adEntity.getRefresh() * 1000;
        LogUtil.d("set timer: " + String.valueOf(time));
        ReloadAdTask reloadTask = new ReloadAdTask<>(this);
        reloadTimer.schedule(reloadTask, time);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            if (reloadTimer != null) {
                // Any earlier timer is cancelled first, so repeated VISIBLE events leave only one
                // timer.
                reloadTimer.cancel();
                reloadTimer = null;
            }
            reloadTimer = new Timer();
            LogUtil.d("response: " + adResponse);
            // If an ad is already loaded and its refresh interval is positive, only the refresh is
            // scheduled. Otherwise, on a first show or with refresh 0, a LoadAdTask runs at once
            // on the executor.
            if (adResponse != null && adEntity.getRefresh() > 0L) {
                startReloadTimer();
            } else {
                LoadAdTask task = new LoadAdTask(this);
                executor.schedule(task, 0L, TimeUnit.MILLISECONDS);
            }
        } else {
            if (reloadTimer != null) {
                try {
                    LogUtil.d("cancel reload timer");
                    reloadTimer.cancel();
                    reloadTimer = null;
                } catch (Exception e) {
                    LogUtil.e("unable to cancel reloadTimer" + e);
                }
            }
        }
    }

    /**
     * 设置监听
     */
    public void setAggAdListener(IAdListener listener) {
        this.adListener = listener;
    }

    /**
     * 广告展示
     */
    protected abstract void showAd();

    /**
     * 初始化
     */
    protected abstract void initView(Context context);

    /**
     * 广告类型
     */
    protected abstract String getType();

    /**
     * 广告点击
     */
    public final void reportClick() {
        LogUtil.e("onClick report");
        // Third-party click URLs are sent before the checks below, so they go out even when the ad
        // has no click URL.
        sendTrackUrls(adEntity.getThclkurl());
        if (adResponse == null || adEntity.getClickurl() == null) {
            return;
        }
        // The click opens something only when preflight is skipped; otherwise the click URL is
        // just logged.
        if (adEntity.isSkipPreflight()) {
            boolean deep = false;
            if (!StringUtil.isEmpty(adEntity.getDeeplink())) {
                Context context = getContext();
                String packageName = adEntity.getPackage_name();
                // The deeplink is used only when it is non-empty and the ad's package is among the
                // device's non-system packages; otherwise the plain click URL opens. In both cases
                // the ClickEvent placeholders are filled from the last touch.
                if (context != null && packageName != null
                        && DeviceInfoUtil.getNonSystemPackageNames(context).contains(packageName)) {
                    deep = true;
                }
            }
            if (deep) {
                openUrl(DeviceInfoUtil.replaceEventPlaceholders(adEntity.getDeeplink(), clickEvent));
            } else {
                openUrl(DeviceInfoUtil.replaceEventPlaceholders(adEntity.getClickurl(), clickEvent));
            }
        } else {
            LogUtil.d("prefetch url: " + adEntity.getClickurl());
        }
    }

    /**
     * 打开url
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        this.getContext().startActivity(intent);
    }

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Down-point coordinates local to the touched view, kept between the events of one
        // gesture.
        private float startX;
        private float startY;

        public final boolean onTouch(View view, MotionEvent event) {
            try {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchMoved = false;
                    startX = event.getX();
                    startY = event.getY();

                    // Raw screen coordinates go into clickEvent for the URL placeholders; the
                    // local ones above only decide whether the touch moved.
                    clickEvent.setStartPoint(new Vec2((int) event.getRawX(), (int) event.getRawY()));
                    clickEvent.setStartTime(System.currentTimeMillis());

                    BaseAdView2.this.performClick();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Movement of more than 30 px on either axis marks the gesture as a drag; a
                    // down at x=100 followed by a move to x=135 sets touchMoved.
                    if (Math.abs(startX - event.getX()) > 30) {
                        touchMoved = true;
                    }
                    if (Math.abs(startY - event.getY()) > 30) {
                        touchMoved = true;
                    }
                    LogUtil.d("touchMove: " + touchMoved);
                    // Returning here means move events never reach onTouchEvent.
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickEvent.setEndPoint(new Vec2((int) event.getRawX(), (int) event.getRawY()));
                    clickEvent.setEndTime(System.currentTimeMillis());
                    clickEvent.setActionPoint(new Vec2((int) event.getX(), (int) event.getY()));

                    LogUtil.d("size x: " + event.getX());
                    LogUtil.d("getHistorySize: " + event.getHistorySize());

                    // A tap counts as a click only when a response is loaded and the touch did not
                    // drag; reportClick then runs, followed by onADClicked.
                    if (BaseAdView2.this.adResponse != null && !BaseAdView2.this.touchMoved) {
                        BaseAdView2.this.reportClick();
                        if (adListener != null) {
                            adListener.onADClicked();
                        }
                    }
                }
            } catch (Throwable e) {
                // Any Throwable is only printed, so the event still reaches onTouchEvent below.
                e.printStackTrace();
            }
            // The return value comes from the container's own onTouchEvent, not from the touched
            // child.
            return BaseAdView2.this.onTouchEvent(event);
        }
    };

    /**
     * 发送埋点url
     */
    public final void sendTrackUrls(String[] urls) {
        // DeviceInfoUtil builds the final URLs from the raw list and the current ClickEvent; each
        // one is sent as a GET with an empty body.
        for (String siteTrackingUrl : DeviceInfoUtil.buildEventUrls(urls, clickEvent)) {
            ReqManager.getExecutor().send(siteTrackingUrl, MethodName.GET, "");
        }
    }

    /**
     * 获取广告内容
     */
    @Override
    public void getAdContent() {
        // The old timer is cancelled before a new one is scheduled, so each view has at most one
        // pending timeout.
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        requestTimer = new Timer();
        RequestTimeoutTask requestTimerTask = new RequestTimeoutTask(this);
        requestTimer.schedule(requestTimerTask, requestTimeoutSeconds * 1000);
        // requestAd runs on the caller's thread; only showAd is moved to the main thread.
        requestAd();
    }

    /**
     * 请求AD的核心方法
     */
    private void requestAd() {
        LogUtil.d("starting adRequest thread");
        AdRequestBuilder builder = AdRequestBuilder.getInstance(getContext());
        // The size is passed as configured, so it is 0x0 when the config gave none.
        adResponse = AdApiClient.requestAds(builder.buildAdsRequest(getContext(), placementId, ip, getType(), new ADSize(width, height), includeLocation));
        LogUtil.w("loadContent  response = " + adResponse);
        try {
            if (adResponse != null) {
                // Only the first ad is used; an empty list makes get(0) throw, and the catch below
                // then reports onNoAD.
                adEntity = adResponse.getAds().get(0);
                LogUtil.d("response received");
                LogUtil.d("getVisibility: " + getVisibility());
                // showAd is posted to the main thread, and the timeout timer is cancelled right
                // after, so RequestTimeoutTask does not fire for a delivered response.
                handler.post(this.showAdRunnable);
                requestTimer.cancel();
            } else {
                LogUtil.d("response is null");
                requestTimer.cancel();
                if (adListener != null) {
                    AdMessage errorMsg = new AdMessage(defaultErrorCode, "request ad failed!");
                    adListener.onNoAD(errorMsg);
                }
            }
        } catch (Throwable e) {
            LogUtil.e("Uncaught exception in adRequest thread e = " + e);
            if (adListener != null) {
                LogUtil.d("notify iAdListener: " + adListener.getClass().getName());
                adListener.onNoAD(new AdMessage(defaultErrorCode, "request ad failed!"));
            }
            LogUtil.e(e.getMessage());
        }
        LogUtil.d("finishing adRequest thread");
    }

    /**
     * 加载下一个AD
     */
    @Override
    public void loadNextAd() {
        LogUtil.d("start load next ad");
        // Unlike getAdContent, this starts no timeout timer.
        requestAd();
    }

    /**
     * 展示广告
     */
    final Runnable showAdRunnable = new Runnable() {
        @Override
        public final void run() {
            BaseAdView2.this.showAd();
        }
    };

    /**
     * 通知不显示广告
     */
    public final void notifyNoAd() {
        if (adListener != null) {
            AdMessage errorMsg = new AdMessage(defaultErrorCode, "request ad failed!");
            adListener.onNoAD(errorMsg);
        }
    }

    /**
     * 关闭广告
     */
    public final void closeAd() {
        if (adListener != null) {
            adListener.onADClose();
        }
        // Removes every child of the parent, not only this view.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeAllViews();
        }
    }

    /**
     * 释放广告：移除自身，停止请求与刷新定时器和线程池
     */
    public void destroy() {
        // Call this last: after shutdownNow the executor rejects new tasks, so a later schedule
        // call on it fails.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
        executor.shutdownNow();
    }
}
