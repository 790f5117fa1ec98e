/*
 * Builds the request beans sent to the ad server and the HTML page that shows an image ad. A
 * single shared instance runs init once. init caches the permission results, the user agent and
 * the display metrics, plus soft references to the telephony, location and window services and to
 * a DeviceInfoUtil helper. The build methods read these caches and call init again when a soft
 * reference has been cleared. buildAdsRequest fills an AdsRequest with app, device and optional
 * location data, and buildVideoAdsRequest fills a flat VideoAdsRequest for reward video. The
 * static buildAdHtml turns one AdEntity into a page with impression and click tracking.
 */
package com.seldeno.sdk.comm.managers.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.Mode;
import com.seldeno.sdk.comm.models.bean.ADSize;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.models.bean.AdsRequest;
import com.seldeno.sdk.comm.models.bean.App;
import com.seldeno.sdk.comm.models.bean.Device;
import com.seldeno.sdk.comm.models.bean.Geo;
import com.seldeno.sdk.comm.models.bean.VideoAdsRequest;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.IpUtil;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * 广告请求建造类
 */
public class AdRequestBuilder {

	public Mode mode;

	/**
	 * Sent as sdk_ver in every AdsRequest and logged by init at debug level.
	 */
	public static final String SDK_VER = "1.5";

	private String baseUrl;
	private String userAgent = null;
	/**
	 * Results of checkCallingOrSelfPermission taken in init; permission changes are seen only when
	 * init runs again.
	 */
	private int phonePermission;
	private int finePermission;
	private int coarsePermission;
	/**
	 * Held softly, so the handles can be dropped under memory pressure; the build methods check
	 * get() and re-run init when it returns null.
	 */
	private SoftReference<TelephonyManager> telephonyManager;
	/**
	 * Filled only when init creates a new window manager reference, so it reflects the display at
	 * that moment.
	 */
	private DisplayMetrics displayMetrics;
	private SoftReference<DeviceInfoUtil> commonUtil;
	private SoftReference<LocationManager> locationManager;
	private SoftReference<WindowManager> windowManager;

	/** 构造方法 */
	private AdRequestBuilder(Context ctx) {
		init(ctx);
	}

	/** 单例对象 */
	private static AdRequestBuilder instance = null;

	/**
	 * 单例获取方法
	 * 
	 * @param ctx
	 *            上下文对象
	 * @return 类实例
	 */
	public static AdRequestBuilder getInstance(Context ctx) {
		// Double-checked creation: the first caller's context initializes the shared builder, and
		// contexts passed later are not used here.
		if (null == instance) {
			synchronized (AdRequestBuilder.class) {
				if (null == instance) {
					instance = new AdRequestBuilder(ctx);
				}
			}
		}
		return instance;

	}

	/** 初始化方法 */
	private void init(Context context) {
		if (Log.isLoggable("agg_sdk", Log.DEBUG)) {
			LogUtil.d("Other SDK Version:" + SDK_VER);
		}
		// 获取UA
		userAgent = PluginManager
				.getString("User_Agent", null);

		/* Check for permissions. */
		phonePermission = context
				.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
		finePermission = context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		coarsePermission = context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

		/* Initialize the location manager if locations are asked. */
		if (locationManager == null || locationManager.get() == null) {
			// Without either location permission the reference stays null, and buildAdsRequest
			// then sends no location.
			if (finePermission == PackageManager.PERMISSION_GRANTED
					|| coarsePermission == PackageManager.PERMISSION_GRANTED) {
				locationManager = new SoftReference<LocationManager>(
						(LocationManager) context
								.getSystemService(Context.LOCATION_SERVICE));
			}
		}

		/* Get a handle to the telephony manager. */
		if (telephonyManager == null || telephonyManager.get() == null) {
			telephonyManager = new SoftReference<TelephonyManager>(
					(TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE));
		}

		if (windowManager == null || windowManager.get() == null) {

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			windowManager = new SoftReference<WindowManager>(wm);

			// The metrics are re-read only together with the window manager, that is, when that
			// soft reference was empty or cleared.
			displayMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displayMetrics);
		}

		if (commonUtil == null || commonUtil.get() == null) {

			commonUtil = new SoftReference<DeviceInfoUtil>(new DeviceInfoUtil());
		}

		baseUrl = "http://sdk.adserver.example/sdk";

		// 未缓存UA时通过WebView获取
		if (null == userAgent) {
			// createWebView stores the WebView's default user agent as a side effect; the view
			// itself is not needed, so it is destroyed at once.
			createWebView(context).destroy();
		}
	}

	/**
	 * 获取WebView
	 * 
	 * @param context
	 *            上下文对象
	 * @return WebView对象
	 */
	public final WebView createWebView(Context context) {
		// The caller owns the returned view and must destroy it; each call also overwrites
		// userAgent with the view's default string.
		WebView webview = new WebView(context);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		userAgent = settings.getUserAgentString();
		webview.setBackgroundColor(Color.TRANSPARENT);

		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		return webview;
	}

	/**
	 * 
	 * 构造html
	 * 
	 * @param context
	 *            Activity上下文
	 * @param data
	 *            广告内容
	 * @return html格式的文本
	 */
	public static String buildAdHtml(Context context, AdEntity data) {
		String[] imgTrack = data.getImgtracking();
		String[] clickTrack = data.getThclkurl();
		String clickUrl; // 判断是否是deeplink
		// The deep link is used only when some installed app can handle it; otherwise, or when it
		// is not a deep link, the ordinary click URL is used.
		if (AndroidUtil.isDeepLink(data.getDeeplink())) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(data.getDeeplink()));
			if (AndroidUtil.deviceCanHandleIntent(context, intent))
				clickUrl = data.getDeeplink();
			else
				clickUrl = data.getClickurl();
		} else {
			clickUrl = data.getClickurl();
		}
		String imgUrl = data.getImgurl();
		StringBuffer html = null;
		// Any missing piece aborts with null before building: both tracking arrays must be
		// non-empty, and both URLs non-null.
		if (imgTrack == null || imgTrack.length == 0) {
			Log.e("agg_sdk", "imgtracking is null");
			return null;
		}
		if (clickTrack == null || clickTrack.length == 0) {
			Log.e("agg_sdk", "clktracking is null");
			return null;
		}
		if (clickUrl == null) {
			Log.e("agg_sdk", "clickUrl is null");
			return null;
		}
		if (imgUrl == null) {
			Log.e("agg_sdk", "imageUrl is null");
			return null;
		}
		try {
			html = new StringBuffer();
			html.append("<!DOCTYPE HTML>")
					.append("<meta charset='utf-8'>")
					.append("<style type='text/css'>")
					.append("html,body{ width:100%; height:100%;}")
					.append("* { padding: 0px; margin: 0px;}")
					.append("a:link{ text-decoration: none;}")
					.append("</style>");
			// In a MessageFormat pattern, the quoted '"' is a literal double quote, giving
			// href="…" and src="…". Both URLs are HTML-encoded first, so a&b becomes a&amp;b.
			html.append(MessageFormat
					.format("<a href='\"'{0}'\"' onclick=\"loadAdClick();return true;\"><img width=\"100%\" height=\"100%\" src='\"'{1}'\"'></a>",
							TextUtils.htmlEncode(clickUrl),
							TextUtils.htmlEncode(imgUrl)));
			// Each impression URL starting with http (https included) becomes a hidden image that
			// loads with the page; a null entry throws inside the try, and the method returns
			// null.
			for (String url : imgTrack) {
				if (!url.equals("") && url.startsWith("http")) {
					html.append(MessageFormat
							.format("<img width='0' height='0' src=\"{0}\" style='display:none' />",
									TextUtils.htmlEncode(url)));
				}
			}
			html.append("<script type='text/javascript'>")
					.append("function appendPingImg(aUrl) {")
					.append("var x1 = document.createElement('img');")
					.append("x1.width = '1';")
					.append("x1.height = '1';")
					.append("x1.src = aUrl;")
					.append("document.body.appendChild(x1);").append("}");
			// The anchor's onclick calls loadAdClick, which appends a 1x1 image for each
			// click-tracking URL so that the page fetches it.
			html.append("function loadAdClick() {");
			for (String click : clickTrack) {
				if (!click.equals("") && click.startsWith("http")) {
					// These URLs land inside a double-quoted JavaScript string, so they get
					// JavaScript escaping instead of HTML encoding.
					html.append(MessageFormat.format(
							"appendPingImg(\"{0}\");", escapeJsString(click)));
				}
			}
			html.append("}</script>");
		} catch (Exception e) {
			LogUtil.e("html dom generation failed" + e);
			return null;
		}
		return html.toString();
	}

	/**
	 * 转义JavaScript字符串字面量中的特殊字符
	 */
	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 构造获取广告的请求参数
	 * 
	 * @param context
	 *            上下文对象
	 * @param mpid
	 *            广告位ID
	 * @param ip
	 *            IP地址
	 * @param adType
	 *            广告类型
	 * @param adSize
	 *            期望广告的宽高
	 * @param includeLocation
	 *            是否可以获取地理位置信息
	 */
	@SuppressLint("MissingPermission")
	public final AdsRequest buildAdsRequest(Context context, String mpid,
			String ip, String adType, ADSize adSize, boolean includeLocation) {
		// 构造请求体
		AdsRequest adsRequest = new AdsRequest();
		// app describes the placement and the host app, and device the handset; geo is attached to
		// device only when a location is found.
		App app = new App(); // app参数
		Device device = new Device(); // 设备参数
		Geo geo = new Geo(); // 用户地理位置参数信息

		app.setAds_id(mpid);
		app.setAds_width(adSize.getWidth());
		app.setAds_height(adSize.getHeight());
		app.setAdtype(adType);

		// app bundle
		app.setApp_pkgname(context.getPackageName());

		// app version
		try {
			// If the package lookup fails, the app version stays unset and building continues.
			app.setApp_ver(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("Package Name Not Found:" + e);
			e.printStackTrace();
		}
		// The helper is only softly held; if it was collected, init recreates it before the calls
		// below.
		if (commonUtil.get() == null) {

			init(context);
		}

		app.setApp_name(commonUtil.get().getUrlEncodedAppLabel(
				context.getPackageName(), context));// app
		// name

		device.setOs("0"); // OS平台
		device.setAnid(commonUtil.get().getUniqueDeviceId(context)); // 获取android设备唯一标示
		device.setOs_ver(android.os.Build.VERSION.RELEASE); // os version
		if (telephonyManager.get() == null) {
			init(context);
		}
		device.setCarrier(commonUtil.get().getSimOperatorType(
				telephonyManager.get())); // SIM运营提供商

		device.setIp(ip);// 获取IP地址
		device.setMac(commonUtil.get().getWifiMacAddress(context));// mac

		device.setConn(commonUtil.get().getNetworkType(context,
				telephonyManager.get()));

		// Build.MANUFACTURER -- The manufacturer of the product/hardware.
		device.setManu(android.os.Build.MANUFACTURER.toLowerCase());
		SharedPreferences shared = context.getSharedPreferences("adx",
				Context.MODE_PRIVATE);
		// A comma-separated package list from the "adx" preferences, so "a,b" is sent as [a, b];
		// when StringUtil.isEmpty reports it empty, checkapps is not set.
		String matchPkg = shared.getString("matchPkg", null);
		LogUtil.d("matchPkg is: " + matchPkg);
		if (!StringUtil.isEmpty(matchPkg)) {
			device.setCheckapps(Arrays.asList(matchPkg.split(",")));
		}

		try {
			// Model and user agent are URL-encoded as UTF-8; if encoding fails, the fields not yet
			// set stay unset.
			device.setModel(URLEncoder.encode(android.os.Build.MODEL, "utf-8"));
			device.setUa(URLEncoder.encode(userAgent, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("Unable to format ua/brand/model "
					+ ",UnsupportedEncodingException: " + e);
		}

		device.setImei(DeviceInfoUtil.getDeviceImei(context)); // imei
		try {
			device.setImsi(telephonyManager.get().getSubscriberId()); // imsi
		} catch (SecurityException e) {
			// 未授予READ_PHONE_STATE或系统限制读取时不带imsi
		}

		// Screen size and density come from the metrics cached in init, not from a fresh read.
		device.setPw(String.valueOf(displayMetrics.widthPixels)); // 屏幕宽
		device.setPh(String.valueOf(displayMetrics.heightPixels)); // 屏幕高
		device.setDensity(String.valueOf(displayMetrics.density)); // 屏幕像素密度
		if (includeLocation) {
			// 获取地理位置信息-定位数据
			if (locationManager == null) {
				// Even after init runs again, the reference stays null when no location permission
				// is granted, so the null check below is still needed.
				init(context);

			}
			Location location = null;
			LocationManager manager = locationManager != null ? locationManager
					.get() : null;
			if (manager != null) {
				// Only the last known fix is used and no new location is requested; GPS is chosen
				// when fine permission is granted and GPS is enabled, otherwise the network
				// provider under coarse permission.
				if (finePermission == PackageManager.PERMISSION_GRANTED
						&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					location = manager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				} else if (coarsePermission == PackageManager.PERMISSION_GRANTED
						&& manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					location = manager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}

			// With no location, the request carries no geo object at all.
			if (location != null) {
				if (Log.isLoggable("agg_sdk", Log.DEBUG)) {
					Log.d("agg_sdk", "location is longitude: "
							+ location.getLongitude() + ", " + "latitude: "
							+ location.getLatitude());
				}
				geo.setLon(location.getLongitude()); // longitude
				geo.setLat(location.getLatitude()); // latitude
				device.setGeo(geo);
			}
		}
		// Language and country are fixed values, not read from the device locale.
		device.setLan("zh"); // 语言
		device.setCountry("CN"); // 设置国家
		adsRequest.setApp(app);
		adsRequest.setDevice(device);
		adsRequest.setSdk_ver(SDK_VER);
		return adsRequest;
	}

	/**
	 * Builds the flat reward-video request; unlike buildAdsRequest, it takes no location, and it
	 * puts the IMEI value into uuid.
	 */
	@SuppressLint("MissingPermission")
	public final VideoAdsRequest buildVideoAdsRequest(Context context,
			String mpid) {
		// 初始化对象
		VideoAdsRequest request = new VideoAdsRequest();
		// Re-runs init when either soft reference was cleared, since both are used below without
		// further checks.
		if (commonUtil.get() == null || telephonyManager.get() == null) {
			init(context);
		}

		// 设置Conn
		request.setConn(commonUtil.get().getNetworkType(context,
				telephonyManager.get()));

		// One failure in this block skips the fields after it, so a failed package lookup leaves
		// appv unset while the earlier fields keep their values.
		try {

			// 设置AppName
			request.setAppname(URLEncoder.encode(
					commonUtil.get().getUrlEncodedAppLabel(
							context.getPackageName(), context), "utf-8"));
			// 设置Model
			request.setModel(URLEncoder.encode(android.os.Build.MODEL, "utf-8"));
			// 设置UA
			request.setUa(URLEncoder.encode(userAgent, "utf-8"));
			// 设置Appv
			request.setAppv(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 设置Uuid
		request.setUuid(DeviceInfoUtil.getDeviceImei(context));
		// 设置Mac
		request.setMac(commonUtil.get().getWifiMacAddress(context));
		// 设置设备类型
		request.setDevicetype(1);
		// 设置广告位ID
		request.setAdid(mpid);
		// 设置系统版本
		request.setOsv(android.os.Build.VERSION.RELEASE);
		// 设置Brand
		request.setBrand(android.os.Build.BRAND);
		// 设置设备高度
		request.setHeight(DeviceInfoUtil.getScreenHeight(context));
		// 设置设备宽度
		request.setWidth(DeviceInfoUtil.getScreenWidth(context));
		// 设置广告类型
		request.setAdtype(ADRequestType.REWARD_VIDEO.type());
		// 设置系统类型
		request.setOs("0");
		// 设置屏幕像素密度
		request.setDensity(displayMetrics.density);
		// 设置设备唯一ID
		request.setAnid(commonUtil.get().getUniqueDeviceId(context));
		// 设置IP
		request.setIp(IpUtil.getIP(context));

		// 设置运营商
		request.setCarrier(commonUtil.get().getSimOperatorType(
				telephonyManager.get()));
		// 设置包名
		request.setPkgname(context.getPackageName());
		// 设置视频播放方向
		request.setOrientation(0);
		// 设置屏幕宽度
		request.setPw(displayMetrics.widthPixels);
		// 设置屏幕高度
		request.setPh(displayMetrics.heightPixels);
		// Height and width come from DeviceInfoUtil, while pw, ph and density come from the
		// metrics cached in init; adtype comes from ADRequestType.REWARD_VIDEO.
		return request;
	}

}
