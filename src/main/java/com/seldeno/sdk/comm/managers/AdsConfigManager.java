/*
 * Base class for per-ad-type managers that fetch an ad slot's configuration, filter its rations
 * and hand them out. loadConfig() takes the config JSON from a SharedPreferences cache named after
 * the ad key, which is valid for 180 seconds, or else from the server, and tries the fetch once
 * more if the result is empty. It then parses "rations" into a sorted list of those the subclass
 * accepts, and "extra" into an AdConfig. Callers then pull rations with nextRation(). Subclasses
 * register a type number in a static registry that createManager() uses to build instances by
 * reflection.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.seldeno.sdk.comm.constants.AdConfig;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.models.bean.ADConfigResponseEntity;
import com.seldeno.sdk.comm.models.bean.ADSConfigBean;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdsConfigManager {

    public Context context;
    public int screenWidth;
    private int screenHeight;
    public String adKey;
    protected SoftReference<Context> contextRef;
    /**
     * Starts true, so the first fetch of each instance goes to the server. It becomes false once a
     * valid config is saved and true again when the cache is stale or cleared.
     */
    private boolean skipCache = true;
    protected List<Ration> rations;
    protected Iterator<Ration> rationIterator;

    private static Gson gson = new Gson();

    public AdsConfigManager(SoftReference<Context> contextRef, String key) {
        LogUtil.d("create AdsConfigManager ……");

        this.contextRef = contextRef;
        this.adKey = key;
        this.context = contextRef.get();
        // The referent must still be alive when the constructor runs, because contextRef.get() is
        // dereferenced directly.
        DisplayMetrics dm = contextRef.get().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Width is normalized to the shorter side, as in portrait; for example 1920x1080 becomes
        // width 1080 and height 1920.
        if (screenWidth > screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
    }

    public Ration nextRation() {
        synchronized (this) {
            Ration ration = null;
            // rationIterator is set only after parseRations keeps at least one ration, so
            // nextRation needs a successful loadConfig first; it returns null once the list is
            // used up.
            if (rationIterator.hasNext()) {
                ration = rationIterator.next();
            }
            return ration;
        }
    }

    public abstract void clear();

    protected abstract boolean acceptRation(Ration ration);

    protected abstract void onNoAd();

    private void parseRations(JSONArray rationsJson, String width, String height) {
        // rations is replaced even when nothing is accepted, so hasRations() reports false
        // afterwards.
        rations = new ArrayList<>();

        List<Ration> usefulRations = new ArrayList<>();
        try {
            for (int i = 0; i < rationsJson.length(); i++) {
                JSONObject rationJson = rationsJson.getJSONObject(i);
                if (rationJson != null) {
                    Ration ration = gson.fromJson(rationJson.toString(), Ration.class);
                    // The config's width and height are applied to every ration and must be
                    // decimal integer strings.
                    ration.setWidth(Integer.parseInt(width));
                    ration.setHeight(Integer.parseInt(height));

                    SharedPreferences pref = context.getSharedPreferences("adx", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // The clear is written only if commit runs below, so the adx file is replaced
                    // by the newest match and otherwise left unchanged.
                    editor.clear();

                    if (!StringUtil.isEmpty(ration.getKey3())) {
                        List<String> apps = DeviceInfoUtil.getInstalledPackages(context);
                        // key3 is a comma-separated package list, and retainAll keeps only the
                        // installed packages it names; for example, key3 "a,b" with installed
                        // [b,c] stores [b] as matchPkg.
                        List<String> key3 = Arrays.asList(ration.getKey3().split(","));
                        apps.retainAll(key3);
                        if (!apps.isEmpty()) {
                            editor.putString("matchPkg", StringUtil.ListToString(apps));
                            editor.commit();
                        }
                    }
                    if (acceptRation(ration)) {
                        usefulRations.add(ration);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e("parseRationsJson jsonException = " + e.toString());
        }

        // When no ration is accepted, the subclass reports that there is no ad and the previous
        // rationIterator is left unchanged.
        if (usefulRations.isEmpty()) {
            onNoAd();
            return;
        }

        rations.addAll(usefulRations);
        Collections.sort(rations);
        rationIterator = rations.iterator();
    }

    private String requestConfig(String uri) {
        String ret = ReqManager.getInstance(contextRef.get()).pullConfig(uri);
        if (!StringUtil.isEmpty(ret)) {
            ADConfigResponseEntity adConfigResponseEntity = null;
            try {
                adConfigResponseEntity = gson.fromJson(ret, ADConfigResponseEntity.class);
            } catch (JsonSyntaxException e) {
                // 不是JSON的应答（如网关错误页）按未取到配置处理，由下面记录
            }
            // Success depends on the status field in the body being 200; only the data part is
            // turned back into JSON and returned.
            if (adConfigResponseEntity != null && adConfigResponseEntity.getStatus() == 200) {
                ADSConfigBean data = adConfigResponseEntity.getData();
                return gson.toJson(data);
            } else {
                LogUtil.d("请检查参数配置：服务器返回结果".concat(String.valueOf(ret)));
            }
        }
        // Any failure, whether an empty reply, non-JSON or a non-200 status, comes back as an
        // empty string.
        return "";
    }

    public final void loadConfig() {
        String adConfig = fetchConfig();

        // 失败时重试一次
        int loop = 0;
        // loop++ < 1 holds only once, so an empty result triggers at most one extra fetch.
        while (StringUtil.isEmpty(adConfig) && loop++ < 1) {
            adConfig = fetchConfig();
        }
        LogUtil.d("the ads config is: ".concat(String.valueOf(adConfig)));

        if (!TextUtils.isEmpty(adConfig)) {
            try {
                JSONObject configJson = new JSONObject(adConfig);
                // Rations are parsed only when width and height are present as well, while extra
                // is parsed on its own.
                if (configJson.has("rations") && configJson.has("width") && configJson.has("height")) {
                    // 解析rations
                    parseRations(configJson.getJSONArray("rations"), configJson.getString("width"),
                            configJson.getString("height"));
                }

                if (configJson.has("extra")) {
                    // 解析配置的config
                    parseExtra(configJson.getJSONObject("extra"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("parseConfiguration = " + e.toString());
            }
        }
    }

    // 缓存未过期时返回本地配置，否则从服务端拉取并保存
    private String fetchConfig() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // The cache file is named after the ad key, so each ad slot keeps its own cached config
        // and timestamp.
        SharedPreferences settings = context.getSharedPreferences(adKey, Context.MODE_PRIVATE);

        if (!skipCache) {
            // 1.本地
            String config = settings.getString("config", null);
            long lastTime = settings.getLong("last_config_time", 0);
            long currentTime = System.currentTimeMillis();
            // if the config was cached and not too old, use it
            if (!StringUtil.isEmpty(config) && currentTime - lastTime < 180000L) {
                LogUtil.d("从本地SharedPreferences获取广告位配置。。。");
                return config;
            }
            // Once the cache is stale, later fetches go to the server until a valid config is
            // saved again.
            skipCache = true;
        }

        // 2.服务端
        LogUtil.d("从服务端获取广告位配置...");
        String uri = buildConfigUrl();
        String adconfig = requestConfig(uri);

        //判断配置是否可用
        if (!StringUtil.isEmpty(adconfig)){
            // A config is saved and returned only if it has both "extra" and "rations"; otherwise
            // the empty result makes loadConfig retry.
            if(isValidConfig(adconfig)) {
                // persist this config so we don't need to fetch it
                // next time
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("config", adconfig);
                editor.putLong("last_config_time", System.currentTimeMillis());
                editor.commit();
                skipCache = false;
            }else {
                adconfig="";
            }

        }

        return adconfig;
    }

    private String buildConfigUrl() {
        // The current time as the t parameter makes each request URL different.
        return String.format("http://sdk.adserver.example/fresh.s?key=%s&t=%s&operate=query&type=0", adKey,
                System.currentTimeMillis());
    }

    private static boolean isValidConfig(String configStr) {
        JSONObject ret = null;
        try {
            ret = new JSONObject(configStr);
            if (ret.has("extra") && ret.has("rations")) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e.toString() );
        }catch (NullPointerException e){
            LogUtil.e(e.toString() );
        }
        LogUtil.d(("ret=" + ret));
        return false;
    }

    /**
     * Synchronized with getConfig, so a reader never sees the config while it is being replaced.
     */
    private synchronized void parseExtra(JSONObject extra) {
        Gson gson = new Gson();
        config = gson.fromJson(extra.toString(), AdConfig.class);
    }

    public final synchronized AdConfig getConfig() {
        return config;
    }

    /**
     * 是否有本类广告可用的 ration
     */
    public final synchronized boolean hasRations() {
        return rations != null && !rations.isEmpty();
    }

    /**
     * 清除本地缓存的配置，下次加载时从服务端拉取
     */
    public final void clearAdCache() {
        Context context = contextRef.get();
        if (context != null) {
            // Removing the config and its timestamp forces the next fetchConfig to go to the
            // server.
            context.getSharedPreferences(adKey, Context.MODE_PRIVATE).edit().clear().commit();
        }
        skipCache = true;
    }

    private AdConfig config;

    private static SparseArray<Class<? extends AdsConfigManager>> managerTypes = new SparseArray<>();

    public static AdsConfigManager createManager(int type, Context context, String adKey) {
        Exception exception = null;
        AdsConfigManager ret = null;
        try {

            // The registered class needs a public no-argument constructor. Reflective failures are
            // logged and null is returned, but an unregistered type makes managerTypes.get return
            // null before that. Types are registered in each subclass's static initializer, so a
            // type is known only after its class has loaded.
            ret = managerTypes.get(type).getConstructor().newInstance();

            ret.contextRef = new SoftReference<>(context);
            ret.adKey = adKey;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            exception = e;
        }
        if (exception != null) {
            LogUtil.e("getManagerByType" + exception.toString() ) ;
        }
        return ret;
    }

    protected static void registerManager(int type, Class<? extends AdsConfigManager> manger) {
        // A later registration for the same type replaces the earlier one.
        managerTypes.put(type, manger);
    }
}
