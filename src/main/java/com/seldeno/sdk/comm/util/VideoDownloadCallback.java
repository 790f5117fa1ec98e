package com.seldeno.sdk.comm.util;

import android.content.Context;

import com.seldeno.sdk.comm.pi.OnDownloadListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 激励视频下载回调：把视频存入 getExternalFilesDir(null)/aggsdk_video/cache/，文件名为 URL 的 "/"
 * 换成 "." (RewardVideoActivity 从那里播放)，并通知监听成功或失败
 */
public class VideoDownloadCallback implements Callback {

    private final OnDownloadListener listener;
    private final Context context;
    private final String url;

    public VideoDownloadCallback(OnDownloadListener listener, Context context, String url) {
        this.listener = listener;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("video download failed e = " + e);
        listener.onDownloadFailed();
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String dir = DownloadPathUtil.createExternalDir(context,
                    context.getExternalFilesDir(null) + "/aggsdk_video/cache/");
            DownloadPathUtil.save(response, new File(dir, url.replace("/", ".")), listener);
        } catch (IOException e) {
            LogUtil.e("video download failed e = " + e);
            listener.onDownloadFailed();
        }
    }
}
