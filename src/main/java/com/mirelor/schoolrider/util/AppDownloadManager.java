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
 * Downloads an update APK in the background into the app's external Downloads folder, reports
 * progress as update(bytesSoFar, totalBytes) on the main thread, and hands the finished file to
 * the package installer. Progress is delivered only between resume() and onPause(); the last
 * value seen while paused is delivered on resume.
 */
public class AppDownloadManager {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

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
     * The newest progress.
     */
    private int mCurrent;
    private int mTotal;
    private Call mCall;

    public AppDownloadManager(Activity activity) {
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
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
        HttpUrl url = HttpUrl.parse(apkUrl);
        final File apkFile = new File(downloadDir(), apkName(url));
        mCall = client().newCall(new Request.Builder().url(url).get().build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(title);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        downloadFailed(title);
                        return;
                    }
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    long done = 0;
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // The last report has current == total, which tells callers it is done.
                            postProgress(done, total);
                        }
                    } finally {
                        out.close();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCall = null;
                            installApk(apkFile);
                        }
                    });
                } catch (IOException e) {
                    downloadFailed(title);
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
     * Records the newest progress and delivers it on the main thread.
     */
    private void postProgress(long current, long total) {
        final int c = (int) current;
        final int t = (int) total;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrent = c;
                mTotal = t;
                deliverProgress();
            }
        });
    }

    /**
     * Hands the newest progress to the listener while delivering is on (main thread only).
     */
    private void deliverProgress() {
        if (mDelivering && mUpdateListener != null) {
            mUpdateListener.update(mCurrent, mTotal);
        }
    }

    /**
     * Ends the download on the main thread and says it failed; another downloadApk may follow.
     */
    private void downloadFailed(final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCall = null;
                showToast(title + "下载失败");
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
        mActivity.startActivity(intent);
    }

    /**
     * The external Downloads folder of the app.
     */
    private File downloadDir() {
        return mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The file name from the link's last path segment.
     */
    private static String apkName(HttpUrl url) {
        return url.pathSegments().get(url.pathSegments().size() - 1);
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
     * Download progress: current bytes of total bytes.
     */
    public interface OnUpdateListener {
        void update(int current, int total);
    }
}
