/*
 * Sends the SDK's HTTP calls through one shared OkHttp client with 10-second connect and read
 * timeouts. setUA stores an agent that every request built after it carries; requests built
 * earlier go without it. sendGetRequest is fire-and-forget on OkHttp's own threads.
 * doGetHttpResponse and doPostRequest block the caller and share one retry loop in execute, so
 * they belong off the main thread, where Android forbids network I/O.
 */
package com.seldeno.sdk.comm.net;

import com.seldeno.sdk.comm.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 请求工具；请求带上 WebView 的 User-Agent
 */
public final class NetHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One static client lets every call share its connection pool; the timeouts apply to each
     * attempt separately, not to the whole retry loop.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Volatile, so an agent set on one thread is seen by requests built on another.
     */
    private static volatile String userAgent;

    public static void setUA(String ua) {
        userAgent = ua;
    }

    private static Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        // With no stored agent, OkHttp adds its own default User-Agent header instead.
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        return builder;
    }

    /**
     * 异步 GET，忽略应答
     */
    public static void sendGetRequest(String url) {
        try {
            // enqueue returns at once; the callbacks below run on an OkHttp worker thread.
            client.newCall(newRequest(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("sendGetRequest failed url = " + url + " e = " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is never read; closing the response releases its connection for
                    // reuse.
                    response.close();
                }
            });
        } catch (IllegalArgumentException e) {
            // Request.Builder.url rejects a malformed url with IllegalArgumentException, so a bad
            // link only logs here instead of throwing to the caller.
            LogUtil.e("sendGetRequest bad url = " + url);
        }
    }

    /**
     * 同步 GET，返回应答内容；失败后再试 retryTimes 次，仍失败返回 null
     */
    public static String doGetHttpResponse(String url, int retryTimes) {
        return execute(url, null, retryTimes);
    }

    /**
     * 同步 POST JSON，返回应答内容；失败后再试 retryTimes 次，仍失败返回 null
     */
    public static String doPostRequest(String url, String json, int retryTimes) {
        // A null json is sent as an empty body, so the request still goes out as a POST.
        return execute(url, RequestBody.create(JSON, json == null ? "" : json), retryTimes);
    }

    private static String execute(String url, RequestBody body, int retryTimes) {
        // retryTimes counts extra attempts: 0 gives one try and 2 gives three; a negative value
        // skips the loop and returns null without sending anything.
        for (int i = 0; i <= retryTimes; i++) {
            try {
                Request.Builder builder = newRequest(url);
                if (body != null) {
                    builder.post(body);
                }
                // try-with-resources closes the response on every path, including the non-success
                // log, so retries do not leak connections.
                try (Response response = client.newCall(builder.build()).execute()) {
                    // A non-2xx code or a missing body is not returned as text; it is logged and
                    // the next attempt starts.
                    if (response.isSuccessful() && response.body() != null) {
                        return response.body().string();
                    }
                    LogUtil.e("request failed url = " + url + " code = " + response.code());
                }
            } catch (IOException | IllegalArgumentException e) {
                // IO errors and malformed URLs are both retried, though a malformed URL fails the
                // same way on every pass.
                LogUtil.e("request failed url = " + url + " e = " + e);
            }
        }
        return null;
    }
}
