package com.mirelor.schoolrider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an update APK in the background into the app's external Downloads folder (the cache
 * folder when there is no external storage), reports progress as update(bytesSoFar, totalBytes)
 * on the main thread, and hands the finished file to the package installer. Progress is delivered
 * only between resume() and onPause(); the last value seen while paused is delivered on resume.
 */
public class AppDownloadManager {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Least time in ms between two progress reports while downloading.
     */
    private static final long PROGRESS_INTERVAL = 100;

    private static OkHttpClient sClient;

    private final Activity mActivity;
    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnUpdateListener mUpdateListener;

    /**
     * Whether progress is delivered now (between resume() and onPause()).
     */
    private boolean mDelivering = true;
    /**
     * A progress value not yet delivered, and its numbers.
     */
    private boolean mPending;
    private int mCurrent;
    private int mTotal;
    private Call mCall;

    public AppDownloadManager(Activity activity) {
        mActivity = activity;
        mAppContext = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
    }

    public void setUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Starts downloading apkUrl unless a download is already running. title names the download
     * in messages; description is not shown.
     */
    public void downloadApk(String apkUrl, final String title, String description) {
        if (mCall != null) {
            return;
        }
        HttpUrl url = apkUrl == null ? null : HttpUrl.parse(apkUrl.trim());
        if (url == null) {
            showToast(title + "下载地址无效");
            return;
        }
        final File apkFile = new File(downloadDir(), apkName(url));
        final File partFile = new File(apkFile.getPath() + ".part");
        mCall = client().newCall(new Request.Builder().url(url).get().build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(title, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        downloadFailed(title, "HTTP " + response.code());
                        return;
                    }
                    ResponseBody body = response.body();
                    long total = body != null ? body.contentLength() : 0;
                    long done = 0;
                    long lastReport = 0;
                    InputStream in = body != null ? body.byteStream() : null;
                    OutputStream out = new FileOutputStream(partFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while (in != null && (read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            long now = System.currentTimeMillis();
                            // The last chunk is reported below, once the file is in place.
                            if (now - lastReport >= PROGRESS_INTERVAL && (total <= 0 || done < total)) {
                                lastReport = now;
                                postProgress(done, Math.max(total, 0));
                            }
                        }
                    } finally {
                        out.close();
                    }
                    if (total > 0 && done != total) {
                        partFile.delete();
                        downloadFailed(title, "文件不完整");
                        return;
                    }
                    if ((apkFile.exists() && !apkFile.delete()) || !partFile.renameTo(apkFile)) {
                        downloadFailed(title, "无法保存文件");
                        return;
                    }
                    // The final report has current == total, which tells callers it is done.
                    postProgress(done, done);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCall = null;
                            installApk(apkFile);
                        }
                    });
                } catch (IOException e) {
                    partFile.delete();
                    downloadFailed(title, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Starts delivering progress again, first the last value seen while paused.
     */
    public void resume() {
        mDelivering = true;
        deliverProgress();
    }

    /**
     * Stops delivering progress; the download goes on.
     */
    public void onPause() {
        mDelivering = false;
    }

    /**
     * Records the newest progress and delivers it on the main thread. Values are clamped to int.
     */
    private void postProgress(long current, long total) {
        final int c = (int) Math.min(current, Integer.MAX_VALUE);
        final int t = (int) Math.min(total, Integer.MAX_VALUE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrent = c;
                mTotal = t;
                mPending = true;
                deliverProgress();
            }
        });
    }

    /**
     * Hands the pending progress to the listener while delivering is on (main thread only).
     */
    private void deliverProgress() {
        if (mDelivering && mPending && mUpdateListener != null) {
            mPending = false;
            mUpdateListener.update(mCurrent, mTotal);
        }
    }

    /**
     * Ends the download on the main thread and says why it failed; another downloadApk may follow.
     */
    private void downloadFailed(final String title, final String reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCall = null;
                showToast(title + "下载失败：" + reason);
            }
        });
    }

    /**
     * Opens the package installer on the file, shared through the manifest's FileProvider.
     */
    private void installApk(File apkFile) {
        Uri uri = FileProvider.getUriForFile(mAppContext, mAppContext.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            (mActivity.isFinishing() ? mAppContext : mActivity).startActivity(intent);
        } catch (RuntimeException e) {
            // No installer: the file stays where it is.
            Log.e("installApk: " + e);
            showToast("安装包已下载：" + apkFile.getPath());
        }
    }

    /**
     * The external Downloads folder of the app, or its cache folder when there is none.
     */
    private File downloadDir() {
        File dir = mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = mAppContext.getCacheDir();
        }
        return dir;
    }

    /**
     * The file name from the link's last path segment when it names an .apk, else "update.apk".
     */
    private static String apkName(HttpUrl url) {
        String last = url.pathSegments().get(url.pathSegments().size() - 1);
        return last.toLowerCase().endsWith(".apk") && last.indexOf('/') < 0 ? last : "update.apk";
    }

    private void showToast(String msg) {
        Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().dns(new ApiDns()).build();
        }
        return sClient;
    }

    /**
     * Download progress: current bytes of total bytes (total is 0 while unknown).
     */
    public interface OnUpdateListener {
        void update(int current, int total);
    }
}
