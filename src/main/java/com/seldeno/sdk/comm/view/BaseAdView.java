/*
 * An abstract RelativeLayout that shows one ad at a time and runs a rotation loop for it.
 * initManager stores the config manager and schedules a ConfigLoadTask on a static three-thread
 * scheduler that every instance shares. rotateAd asks the manager for the next Ration, and
 * handleAd either passes it to AdNetworkAdapter.handleOne or schedules a RotateTask or
 * ConfigLoadTask after a delay. Adapters place their views through pushSubView, pushSubViewForIzp,
 * AddSubView or addView, each of which replaces all children and records the active ration.
 * isTerminated, set by setClosed(true) and by destroy, makes rotateAd return at once, and
 * countRequests sends a request report describing the device from a scheduler thread.
 */
package com.seldeno.sdk.comm.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdConfig;
import com.seldeno.sdk.comm.managers.AdsConfigManager;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.managers.plugin.PluginManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.thread.ConfigLoadTask;
import com.seldeno.sdk.comm.thread.RolloverTask;
import com.seldeno.sdk.comm.thread.RotateTask;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 继承自 {@link RelativeLayout} 抽象类
 * <p/>
 * 定义Activity中使用的AggAdSDKView的基础属性和方法
 * <p/>
 */
public abstract class BaseAdView extends RelativeLayout {

    /**
     * 单独的SDK全并中广告轮播定时器线程池执行器，三个线程
     */
    public static ScheduledExecutorService scheduler;
    public static int refreashTime = 15000; // 广告刷新间隔时间 (毫秒)
    /**
     * 广告View的宽和高，默认是320x50像素大小
     */
    public static int adsWidth = 320;
    /**
     * Static, like adsWidth, so a change affects every instance. pushSubView and pushSubViewForIzp
     * use both values as the child's LayoutParams size in pixels.
     */
    public static int adsHeight = 50;
    /**
     * 是否已填充了广告
     */
    public static boolean isadFill;
    public static final int CLICK = 0;
    public static final int IMPRESSION = 1;
    public static final int FAIL = 2;
    /**
     * Set only by iscloseBtn, from the activity's display metrics.
     */
    public double mDensity = 0.0;
    /**
     * new Handler() binds to the Looper of the constructing thread, so construction must happen on
     * a thread that has one. rollover posts its RolloverTask through this handler.
     */
    public Handler handler;
    public String key;
    public AdsConfigManager adsConfigManager;
    /**
     * Activity 软引用
     */
    public SoftReference<Activity> activityReference;
    /**
     * Points to this view itself. The push and add methods insert ads through it and do nothing
     * once get() returns null.
     */
    public SoftReference<RelativeLayout> superViewReference;
    /**
     * Once true, rotateAd returns at once, so no further ad is requested through it.
     */
    public boolean isTerminated;
    /**
     * The ration chosen by the last rotateAd. It becomes activeRation when an ad view is attached
     * or an impression is reported.
     */
    public Ration nextRation;
    public IVideoListener videoListener;
    /**
     * 当前展示的{@link Ration}
     */
    public Ration activeRation;
    /**
     * 广告关闭状态
     */
    private boolean isClosed = false;
    /**
     * 广告轮播是否暂停状态
     */
    private boolean isStoped = false;
    /**
     * 广告View是否可见
     */
    private boolean hasWindow;
    /**
     * Interface between SDK mediation and any ad adapters
     * that may access external ad networks.
     * 该接口用作 SDK中间层 和 任何访问外接广告联盟广告的广告适配器 之间的桥梁。
     */
    private AdNetworkAdapter aggAdapter = null;
    private AdNetworkAdapter lastAggAdapter = null;
    /**
     * 横竖屏标志位
     */
    public int orientation = 1;
    /**
     * Strong reference kept alongside activityReference. countRequests reads this one and skips
     * its work when it is null.
     */
    private Activity mActivity;
    private int mParentWidth;
    private int mParentHeight;
    /**
     * Zero means no cap. onMeasure applies a cap only when it is positive.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * token is rebuilt on each countRequests call. publicUrl caches the device query string after
     * its first build.
     */
    public String token = "";
    public String publicUrl = "";
    public IAdListener iAdListener;

    public BaseAdView(Activity activity, String key) {
        super(activity);
        mActivity = activity;
        activityReference = new SoftReference<>(activity);
        superViewReference = new SoftReference<>(this);
        this.key = key;

        this.isTerminated = false;
        this.handler = new Handler();

        // The first construction creates the shared static 3-thread pool; later views use it too.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(3);
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        maxWidth = 0;
        maxHeight = 0;
    }

    /**
     * Same setup as the two-argument constructor, plus the orientation flag.
     */
    public BaseAdView(Activity activity, int orientation, String key) {
        super(activity);
        mActivity = activity;
        activityReference = new SoftReference<>(activity);
        superViewReference = new SoftReference<>(this);
        this.key = key;
        this.isTerminated = false;
        this.handler = new Handler();

        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(3);
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        maxWidth = 0;
        maxHeight = 0;

        this.orientation = orientation;
    }

    /**
     * Constructor used for layout inflation. The key comes from the SDK_KEY meta-data, and the
     * context is cast to Activity, so inflating with a context that is not an Activity throws
     * ClassCastException.
     */
    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String key = getSDKKey(context);
        // A missing meta-data value becomes an empty key rather than null.
        if (key == null) {
            key = "";
        }

        mActivity = (Activity) context;
        activityReference = new SoftReference<>((Activity) context);
        superViewReference = new SoftReference<>(this);
        this.key = key;
        this.isTerminated = false;
        this.handler = new Handler();

        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(3);
        }

        // The config load starts from the subclass's initManager: a load scheduled here could
        // run before the subclass has set adsConfigManager.

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        maxWidth = 0;
        maxHeight = 0;
    }

    public IVideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(IVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * 获取SDK key
     */
    private String getSDKKey(Context context) {
        // When several meta-data values are found, only the first one is used. With none, the
        // method returns null.
        Iterator<String> iterator = DeviceInfoUtil.getMetaDataValues(context, "SDK_KEY").iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    /**
     * 返回广告是否已经关闭
     */
    public boolean isClosed() {
        return this.isClosed;
    }

    /**
     * 关闭广告并做清楚工作.
     *
     * @param closed true 关闭广告
     */
    public void setClosed(boolean closed) {
        // Any call clears the pause flag. Passing false does not reset isTerminated, so rotation
        // stopped by an earlier close stays stopped.
        this.isClosed = closed;
        this.isStoped = false;
        if (closed) {
            closedAd();
        }
    }

    /**
     * 关闭时移除所有子View并终止轮播
     */
    private void closedAd() {
        // Children are removed directly, and the terminated flag stops later rotateAd calls.
        removeAllViews();
        isTerminated = true;
    }

    /**
     * @param paused if false 继续播放广告，
     *               if true 暂停轮播广告
     */
    public void setPauseAd(boolean paused) {
        // While this is true, handleAd returns without scheduling anything. Setting it back to
        // false schedules nothing by itself, so a later rotateAd call is needed.
        this.isStoped = paused;
    }

    public void setMaxWidth(int width) {
        this.maxWidth = width;
    }

    public void setMaxHeight(int height) {
        this.maxHeight = height;
    }

    /***
     * 广告View大小的计算方法
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measured size is cached. If the parent is later absent, the last cached
        // width still applies.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mParentWidth = parent.getMeasuredWidth();
            mParentHeight = parent.getMeasuredHeight();
        }

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // A parent width of 0 (parent missing or not yet measured) falls back to the config
        // manager's screen width, when a manager is set. Otherwise the incoming width spec is
        // kept.
        if (mParentWidth == 0) {
            if (adsConfigManager != null) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        adsConfigManager.screenWidth, MeasureSpec.AT_MOST);
            }
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    mParentWidth, MeasureSpec.AT_MOST);
        }

        // The caps are compared with the incoming spec sizes, not with the parent-based spec.
        // Example: incoming width 1080, parent 1080, maxWidth 720 gives AT_MOST 720; with incoming
        // width 600 the parent-based AT_MOST 1080 stays.
        if (maxWidth > 0 && widthSpecSize > maxWidth) {

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    maxWidth, MeasureSpec.AT_MOST);
        }
        if (maxHeight > 0 && heightSpecSize > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * VISIBLE sets hasWindow, GONE or INVISIBLE clears it, and any other value leaves it
     * unchanged.
     */
    private void changeVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            this.hasWindow = true;
            return;
        }
        if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
            this.hasWindow = false;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        changeVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        changeVisibility(visibility);
    }

    /**
     * 广告轮播轮换广告的方法抽象
     */
    public void rotateAd() {
        LogUtil.e("isTerminated" + isTerminated);
        if (isTerminated) {
            return;
        }

        // Requires adsConfigManager, set by initManager, before the first rotation.
        this.nextRation = this.adsConfigManager.nextRation(); // 获取下一个广告平台配置信息
        LogUtil.d("current ration is: " + this.nextRation);
        handleAd();
    }

    /**
     * 手机屏幕是否已锁屏
     */
    private boolean isScreenLocked() {
        // inKeyguardRestrictedInputMode reports whether the keyguard is currently showing.
        KeyguardManager km = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * 接受广告平台ration的创建信息 做 广告平台处理
     */
    private void handleAd() {
        // The checks run in order: pause, missing ration, locked screen, then network. A paused
        // view schedules nothing, while the other failures all reschedule.
        if (isStoped) {
            LogUtil.d("stop required ad");
            return;
        }

        if (this.nextRation == null) {
            LogUtil.d("nextRation is null!");
            // With nextRation null, rotateAdByThread always takes its config-load branch and
            // schedules a ConfigLoadTask with no delay.
            rotateAdByThread();
            return;
        }

        if (isScreenLocked()) {
            LogUtil.d("screen is locked");
            // The locked-screen and no-network cases retry with a RotateTask after 5 seconds
            // instead of requesting the ad.
            rotateThreadedPri(5);
            return;
        }

        if (!DeviceInfoUtil.isNetworkAvailable(getContext())) {
            LogUtil.d("network is unavailable");
            rotateThreadedPri(5);
            return;
        }

        try {
            // Any Throwable from the adapter goes to rollover. That reloads the config when
            // nextRation is null and otherwise posts a RolloverTask to the handler.
            AdNetworkAdapter.handleOne(this, this.nextRation);
        } catch (Throwable throwable) {
            LogUtil.d("Throwable  ==" + throwable.getMessage());
            LogUtil.e("Caught an exception in adapter:" + throwable);
            rollover();
        }
    }

    /**
     * 通过定时器 重新加载广告方法
     *
     * @param delaySeconds 定时器间隔时间 秒
     */
    public void rotateThreadedPri(int delaySeconds) {
        // The delay is in seconds. Example: rotateThreadedPri(5) runs the RotateTask about 5
        // seconds later on the shared scheduler.
        scheduler.schedule(new RotateTask(this), delaySeconds, TimeUnit.SECONDS);
    }

    public void rotateAdByThread() {

        // With a config and a ration, the next RotateTask waits adConfig.refreshInterval seconds;
        // for example, an interval of 30 means a rotation about 30 seconds later. Otherwise the
        // config is reloaded with no delay.
        AdConfig adConfig = this.adsConfigManager.getConfig();
        if ((adConfig == null) || (this.nextRation == null)) {
            scheduler.schedule(new ConfigLoadTask(this), 0L, TimeUnit.SECONDS);
        } else {
            int refreshInterval = adConfig.refreshInterval;
            LogUtil.d("本次请求结束，会在" + refreshInterval + "s后再次发起请求.");
            scheduler.schedule(new RotateTask(this), refreshInterval, TimeUnit.SECONDS);
        }
    }

    public void rotateThreadedDelayed(int delaySeconds) {
        //获取当前轮播配置
        AdConfig adConfig = this.adsConfigManager.getConfig();
        //如果服务器配置为null或者下条广告配置为null，则请求一次广告配置信息
        if ((adConfig == null) || (this.nextRation == null)) {
            // Unlike rotateAdByThread, the config reload here is delayed by delaySeconds.
            // delaySeconds is ignored when a config and ration exist.
            scheduler.schedule(new ConfigLoadTask(this), delaySeconds, TimeUnit.SECONDS);
        } else {
            //否则取出轮播时间
            int refreshInterval = adConfig.refreshInterval;
            // The wait here comes from the config's refreshInterval, not from the delaySeconds
            // argument.
            LogUtil.d("会在" + refreshInterval + "s后发起请求.");
            //在该时间后进行再次轮播操作
            scheduler.schedule(new RotateTask(this), refreshInterval, TimeUnit.SECONDS);
        }
    }

    /**
     * A null view returns before the existing children are cleared. The impression is reported
     * only when nextRation is set, and the ad is added at a fixed adsWidth × adsHeight pixel size,
     * centred.
     */
    public void pushSubView(View view) {
        RelativeLayout rootView = this.superViewReference.get();
        if (rootView == null) {
            return;
        }
        if (view == null) {
            return;
        }
        rootView.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adsWidth, adsHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(view, layoutParams);

        if (this.nextRation == null) {
            return;
        }

        LogUtil.d("Added subview");
        this.activeRation = this.nextRation;
        reportImpression();
    }


    /**
     * Unlike pushSubView, this neither checks the view nor the ration. reportImpression reads the
     * ad type of nextRation, so nextRation must be non-null here.
     */
    public void pushSubViewForIzp(ViewGroup view) {
        RelativeLayout rootView = this.superViewReference.get();
        if (rootView == null) {
            return;
        }
        rootView.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adsWidth, adsHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(view, layoutParams);
        LogUtil.d("Added subview");
        this.activeRation = this.nextRation;
        reportImpression();
    }


    /**
     * The swap is posted to the main looper, so this can be called from scheduler threads. The ad
     * fills the width and wraps its height, the close-button hook runs after it, and no impression
     * is reported.
     */
    public void AddSubView(ViewGroup adView) {
        LogUtil.d("添加子布局");
        final RelativeLayout rootView = superViewReference.get();
        if (rootView == null) {
            LogUtil.d("AddSubView return");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rootView.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootView.addView(adView, layoutParams);
                addCloseButton(BaseAdView.this);

                if (nextRation == null) {
                    LogUtil.d("nextRation == null");
                }
                activeRation = nextRation;
            }
        });

    }

    /**
     * Any single-argument addView on this view replaces all children. The inner
     * rootView.addView(view, layoutParams) calls the two-argument overload, so this override does
     * not recurse.
     */
    @Override
    public void addView(View view) {
        RelativeLayout rootView = this.superViewReference.get();
        if (rootView == null) {
            return;
        }
        rootView.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(view, layoutParams);
        addCloseButton(this);
        this.activeRation = nextRation;
    }


    /**
     * Requires nextRation to be non-null, since its ad type is read. For ad type 1,
     * rotateThreadedDelayed(15) uses 15 seconds only when the config or ration is missing;
     * otherwise the config's refreshInterval applies. Example: with refreshInterval 30, the next
     * rotation comes after 30 seconds.
     */
    public void reportImpression() {
        activeRation = nextRation;
        if (iAdListener != null) {
            iAdListener.onADPresent();
        }
        //刷新类型的广告位延时后再次轮播
        if (activeRation.getAdtype() == 1) {
            rotateThreadedDelayed(15);
        }
    }

    /**
     * Nothing is reported before an ad has become active or while no listener is set.
     */
    public void reportClick() {
        if ((activeRation == null) || (iAdListener == null)) {
            return;
        }
        iAdListener.onADClicked();
    }

    /**
     * 获取下一个广告配置信息
     */
    public void rollover() {
        // With no ration, the config is reloaded directly on the calling thread. Otherwise the
        // rollover runs on the handler's thread.
        if (this.nextRation == null) {
            LogUtil.d("重新获取广告位配置");
            this.adsConfigManager.loadConfig();
            return;
        }

        this.handler.post(new RolloverTask(this));
    }


    /**
     * The device query string is built once per instance and reused. Later calls only rebuild the
     * token and timestamp. Only the user agent and app label are URL-encoded; the other values are
     * appended as they are.
     */
    public void countRequests(Ration ration) {
        if (mActivity == null) {
            return;
        }

        try {
            if (TextUtils.isEmpty(publicUrl)) {
                // The telephony service supplies the carrier and connection type.
                TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                String userAgent = PluginManager.getString("User_Agent", "");
                StringBuilder builder = new StringBuilder();
                builder.append("ua=").append(URLEncoder.encode(userAgent, "utf-8"));
                builder.append("&osv=").append(Build.VERSION.SDK_INT + "");
                builder.append("&brand=").append(Build.BRAND);
                builder.append("&model=").append(Build.MODEL);
                builder.append("&pw=").append(DeviceInfoUtil.getScreenWidth(mActivity));
                builder.append("&ph=").append(DeviceInfoUtil.getScreenHeight(mActivity));
                builder.append("&carrier=").append(DeviceInfoUtil.getSimOperatorType(telephonyManager));
                builder.append("&conn=").append(DeviceInfoUtil.getNetworkType(mActivity, telephonyManager));
                builder.append("&os=").append("0");
                builder.append("&uuid=").append(DeviceInfoUtil.getDeviceImei(mActivity));
                builder.append("&anid=").append(DeviceInfoUtil.getUniqueDeviceId(mActivity));
                builder.append("&mac=").append(DeviceInfoUtil.getWifiMacAddress(mActivity));
                builder.append("&adid=").append(key);
                builder.append("&appname=").append(URLEncoder.encode(DeviceInfoUtil.getAppLabel(mActivity), "utf-8"));
                builder.append("&pkgname=").append(mActivity.getPackageName());
                builder.append("&appv=").append(DeviceInfoUtil.getVersionName(mActivity));

                publicUrl = builder.toString();
            }
            token = this.key + "||" + DeviceInfoUtil.getDeviceImei(mActivity) + "|" + System.currentTimeMillis();
            // The req parameter is Base64 of the cached device query plus "&adtype=N", using
            // Base64.DEFAULT (with line breaks), URL-encoded. The token is an MD5 of key, IMEI and the
            // current millis, so it changes on every call.
            final String url = String.format("https://app-tj.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s", key, ration.getChannel_name(), "req", System.currentTimeMillis(), Uri.encode(new String(Base64.encode((publicUrl + "&adtype=" + ration.getAdtype()).getBytes(), Base64.DEFAULT))), StringUtil.toMD5(token));
            // The request runs on the shared scheduler, so the caller's thread does no network
            // work. UnsupportedEncodingException can come only from URLEncoder, and UTF-8 is
            // always supported.
            scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    ReqManager.getInstance(mActivity).pullConfig(url);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a touch inside the inner area, which excludes a 1/16 margin of the width and a
     * 1/6 margin of the height on each side, and 1 otherwise. Integer division applies: at 320×50
     * the inner area is x 20 to 300 and y 8 to 41.
     */
    private int isMissTouch(MotionEvent e) {
        float downMoveX = e.getX();
        float downMoveY = e.getY();
        int factorWidth = 16;
        int factorHeight = 6;
        if (downMoveX >= getWidth() / factorWidth && downMoveX <= getWidth() * (factorWidth - 1) / factorWidth && downMoveY >= getHeight() / factorHeight && downMoveY <= getHeight() * (factorHeight - 1) / factorHeight)
            return 0;

        return 1;
    }

    /**
     * Stores the display density in mDensity and always returns false. activityReference must
     * still hold the activity, or get() returns null.
     */
    private boolean iscloseBtn(MotionEvent e) {
        DisplayMetrics metric = new DisplayMetrics();
        activityReference.get().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mDensity = metric.density;

        return false;
    }

    /**
     * 不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //返回false 则不进行丢弃
        return false;
    }

    /**
     * The listener receives onADPresent from reportImpression and onADClicked from reportClick.
     */
    public void setAggListener(IAdListener iAdListener) {
        this.iAdListener = iAdListener;
    }

    /**
     * 添加父布局关闭按钮
     * specified types view addCloseButton if needed
     */
    public void addCloseButton(BaseAdView adView) {
    }

    /**
     * Must run before rotateAd, which reads the manager. The first config load is scheduled with
     * no delay.
     */
    public void initManager(AdsConfigManager adsConfigManager) {
        this.adsConfigManager = adsConfigManager;
        scheduler.schedule(new ConfigLoadTask(this), 0L, TimeUnit.SECONDS);
    }

    public abstract int getType();

    public AdNetworkAdapter getAdapter() {
        return aggAdapter;
    }

    /**
     * One replaced adapter is kept, and it is cleaned on the next call. Example: after setting A,
     * then B, then C, setting C cleans A and keeps B as the last adapter.
     */
    public void setAdapter(AdNetworkAdapter aggAdapter) {
        if (lastAggAdapter != null) {
            lastAggAdapter.clean();
            lastAggAdapter = null;
        }
        lastAggAdapter = this.aggAdapter;
        this.aggAdapter = aggAdapter;
    }

    public void destroy() {
        // The current and the previous adapter are cleaned and rotation ends; the shared scheduler
        // stays for the other views.
        isTerminated = true;
        // Neither adapter reference is cleared, so a second destroy call cleans both again.
        if (lastAggAdapter != null) {
            lastAggAdapter.clean();
        }
        if (aggAdapter != null) {
            aggAdapter.clean();
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 50 dp at
     * density 2.75 is 137.5 + 0.5, giving 138 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rounds the same way in the other direction. Example: 138 px at density 2.75 is about 50.18 +
     * 0.5, giving 50 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
