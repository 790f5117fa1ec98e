/*
 * Starts an APK download on a fresh OkHttp client. SaveCallback runs on OkHttp's thread, creates
 * the target directory and streams the body through save. The listener hears onDownloadStart on
 * the calling thread. Progress then arrives on the download thread, followed by onDownloadSuccess,
 * or by onDownloadFailed when an IOException ends the transfer.
 */
package com.seldeno.sdk.comm.util;

import android.content.Context;

import com.seldeno.sdk.comm.pi.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载目录与下载：APK 存入 getExternalFilesDir(null)/aggsdk_down/，文件名为 URL 的 "/" 换成 "."，
 * 不以 .apk 结尾时补上 .apk (RewardVideoActivity 按同样规则查找与安装)
 */
public final class DownloadPathUtil {

    private DownloadPathUtil() {
    }

    /**
     * 确保目录存在，返回该目录路径
     */
    public static String createExternalDir(Context context, String dirPath) throws IOException {
        // Succeeds when the directory already exists; mkdirs also creates any missing parent
        // directories.
        File dir = new File(dirPath);
        // Throws instead of returning a path that cannot hold files.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        return dir.getPath();
    }

    /**
     * 异步下载 APK；监听依次收到开始、进度、成功或失败 (在下载线程上)
     */
    public static void download(final Context context, final String url, final OnDownloadListener listener) {
        // Fires on the calling thread before the request is built or sent.
        listener.onDownloadStart();
        String fileName = url.replace("/", ".");
        if (!fileName.endsWith(".apk")) {
            fileName += ".apk";
        }
        // A new client for each download shares no pool or timeouts with NetHelper and keeps
        // OkHttp's defaults.
        new OkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new SaveCallback(listener, context, "/aggsdk_down/", fileName));
    }

    /**
     * 下载回调：把应答存入 getExternalFilesDir(null) 下的 dir/fileName，并通知监听成功或失败
     */
    static class SaveCallback implements Callback {

        private final OnDownloadListener listener;
        private final Context context;
        private final String dir;
        private final String fileName;

        SaveCallback(OnDownloadListener listener, Context context, String dir, String fileName) {
            this.listener = listener;
            this.context = context;
            this.dir = dir;
            this.fileName = fileName;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.e("download failed e = " + e);
            listener.onDownloadFailed();
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // The directory is made only after a response arrives, on the download thread; dir
                // begins and ends with a slash, so the path is the external files base followed by
                // /aggsdk_down/.
                String path = createExternalDir(context, context.getExternalFilesDir(null) + dir);
                // save closes the response itself, so it is not closed here.
                save(response, new File(path, fileName), listener);
            } catch (IOException e) {
                LogUtil.e("download failed e = " + e);
                listener.onDownloadFailed();
            }
        }
    }

    /**
     * 把应答写入 file (先写临时文件，完成后改名)，报告进度与成功
     */
    static void save(Response response, File file, OnDownloadListener listener) throws IOException {
        // Closing through try-with-resources covers every path, including the throw for a
        // non-success code.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            // contentLength is -1 when the server sends no length, which turns off the progress
            // reports below.
            long total = r.body().contentLength();
            // Writing to a .tmp sibling means file appears under its final name only after the
            // whole body is written.
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The percentage is computed in long before the cast: 4096 of 8192 bytes
                        // gives 50. It is reported after every chunk, so the same value can
                        // repeat.
                        listener.onDownloading((int) (done * 100 / total));
                    }
                }
            }
            // renameTo signals failure by returning false, not by throwing; the rename stays
            // within one directory.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        }
        // Runs after the response is closed, and only when every step above succeeded.
        listener.onDownloadSuccess();
    }
}
