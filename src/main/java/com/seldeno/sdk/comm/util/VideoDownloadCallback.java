/*
 * Fixes only the save folder and the file name, and hands both, with the listener, to
 * DownloadPathUtil.SaveCallback.
 */
package com.seldeno.sdk.comm.util;

import android.content.Context;

import com.seldeno.sdk.comm.pi.OnDownloadListener;

/**
 * 激励视频下载回调：把视频存入 getExternalFilesDir(null)/aggsdk_video/cache/，文件名为 URL 的 "/"
 * 换成 "." (RewardVideoActivity 从那里播放)，并通知监听成功或失败
 */
public class VideoDownloadCallback extends DownloadPathUtil.SaveCallback {

    public VideoDownloadCallback(OnDownloadListener listener, Context context, String url) {
        // For example, "a/b/v.mp4" becomes "a.b.v.mp4", so the whole URL fits into one file name.
        super(listener, context, "/aggsdk_video/cache/", url.replace("/", "."));
    }
}
