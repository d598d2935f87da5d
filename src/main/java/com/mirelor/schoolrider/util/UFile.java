/*
 * Builds the app's working directories and files and moves downloaded images into the gallery.
 * getDiskCacheDir picks a root through getExternalCacheDir when external storage is mounted and
 * falls back to the internal cache otherwise; getTextStorePath and getImageCachePath add a
 * subfolder to it. getLogFile returns a file named after today's date under getLogPath and then
 * calls delLogFile. saveThePicture queues a DownloadManager job into the images folder and
 * registers a DownloadManagerReceiver; when that job finishes successfully, the receiver passes
 * the file to scanFile, which uses getMimeType to publish it.
 */
package com.mirelor.schoolrider.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonSyntaxException;
import com.mirelor.schoolrider.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/**
 * 描述：有关文件操作的类
 */
public class UFile {

    /**
     * Subfolder names that getDiskCacheDir appends to the chosen cache root.
     */
    public static final String TEXT_FOLD = "texts";
    public static final String IMAGES_FOLD = "images";

    /**
     * 获取用于存放文本格式文件的本地缓存目录路径
     * @return 文本文件存储目录路径
     */
    public static String getTextStorePath() {
        // The trailing separator lets callers append a file name directly.
        return getDiskCacheDir(TEXT_FOLD).getPath() + File.separator;
    }

    public static File getDiskCacheDir(String subdir) {
        String cachePath = null;
        // When external storage is mounted, the root comes from getExternalCacheDir. Otherwise it
        // is the app's internal cache directory, so callers get a path in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = getExternalCacheDir().getPath();
        } else {
            cachePath = MyApplication.getInstance().getCacheDir().getPath();
        }
        File cacheDir = new File(cachePath + File.separator + subdir);
        if (!cacheDir.exists()) {
            // The result of mkdirs is not checked, so the File is returned whether or not creation
            // succeeded.
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 返回当天的日志文件（不存在时创建），并删除一周前的日志文件
     * @return 当天的日志文件
     */
    public static File getLogFile() {
        String logPath = getLogPath() + File.separator + "log";
        File file = new File(logPath);
        if(!file.exists()) {
            file.mkdirs();
        }

        // The name uses FORMAT_DATE, for example "2024-05-06"-style yyyy-MM-dd text, so there is
        // one log file per day and every call on the same day returns the same file.
        String logFile = logPath + File.separator+UTime.millisToStringDate(System.currentTimeMillis(),UTime.FORMAT_DATE);

        file = new File(logFile);
        if(!file.exists()) {
            try {
                // If creation fails, the error is only printed and the File is still returned.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleanup runs on every call, so old logs are pruned only while logs are being fetched.
        delLogFile();
        return file;
    }

    /**
     * 删除一周以前的日志文件
     */
    public static void delLogFile() {
        // This pattern matches FORMAT_DATE, so the computed name equals the file that getLogFile
        // wrote seven days earlier. Only that one day's file is removed, and files from older days
        // are not touched.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String fileName = format.format(UTime.getDateBefore(7));
        File file = new File(getLogPath() + File.separator + "log", fileName);
        if (file.exists()) {
            file.delete();
        }
    }



    public static String getLogPath(){
        String packageName= MyApplication.getInstance().getPackageName();
        // Resolves to <external storage root>/Log/<package name>, which is shared storage rather
        // than an app-scoped folder.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator+"Log"+File.separator+packageName;
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 获取用于存放图片文件的本地缓存目录路径
     * @return 图片文件存储目录路径
     */
    public static String getImageCachePath(){
        String path = getDiskCacheDir(IMAGES_FOLD).getPath()+File.separator;
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        return path;
    }

    /**
     * 定位本地的存储目录：API Level >= 29 时为应用的外部文件目录下的image目录，
     * 否则为外部存储根目录下的“.包名”目录
     * @return 存储目录
     */
    public static File getExternalCacheDir() {
        String packageName = MyApplication.getInstance().getPackageName();
        File file;
        // VERSION_CODES.Q is API 29. From there the app's own external files "image" folder is
        // used; before that it is a dot-prefixed folder named after the package at the storage
        // root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = MyApplication.getInstance().getExternalFilesDir("image");
        } else {
            file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "." + packageName);
        }
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 保存图片到指定的目录下，即下载指定的url地址上的图片，并下载到应用程序私有图片目录中
     * @param url 需要下载的图片地址
     * @param context 应用程序的context
     */
    public static void saveThePicture(String url,Context context) {
        try {
            //创建下载任务
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Allows the download over both Wi-Fi and mobile data.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.allowScanningByMediaScanner();//更新到图库
            request.setShowRunningNotification(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
//设置下载文件的路径，保存为jpg格式
            String fileNameWithSuffix = url.substring(url.lastIndexOf("/") + 1);
            String fileName = fileNameWithSuffix.substring(0,fileNameWithSuffix.lastIndexOf("."));
            String filePath = getImageCachePath()+ fileName +".jpg";
            File file = new File(filePath);
            // DownloadManager receives the destination as a file Uri pointing into the image cache
            // folder.
            request.setDestinationUri(Uri.fromFile(file));
//启动下载
            long downloadId = downloadManager.enqueue(request);
//注册下载完成的广播
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // A new receiver is registered for each download. It answers only its own download's
            // completion, unregisters itself then, and scans its file only if the download succeeded.
            context.registerReceiver(new DownloadManagerReceiver(file, downloadId), filter);
        } catch (SecurityException e) {
            e.printStackTrace();
            // A SecurityException here is reported to the user as a missing storage permission.
            ToastUtils.toast("图片下载失败，请打开本地存储权限");
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ToastUtils.toast("数据格式异常。");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toast("图片下载失败，请检查开启储存权限");
        }
    }


   /**
    * The Uri constructor only sets uri. onReceive reads file and downloadId, which stay unset for
    * receivers built that way, so such a receiver answers no download.
    */
   static class DownloadManagerReceiver extends BroadcastReceiver {
        Uri uri;
        File file;
        long downloadId;
        private DownloadManager manager;
        public DownloadManagerReceiver(Uri uri) {
            this.uri = uri;
        }
        public DownloadManagerReceiver(File file, long downloadId) {
            this.file = file;
            this.downloadId = downloadId;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The service is looked up again on each broadcast because the receiver gets its
            // Context only here.
            manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
                    && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                // Unregistering before the query makes the receiver one-shot, so it never handles
                // a second completion.
                context.unregisterReceiver(this);
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
                // moveToFirst is false when the row no longer exists. If the status is anything
                // but successful, the cursor is closed with no toast or scan.
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    ToastUtils.toast("文件下载完成。");
                    scanFile(context,file);
                }
                cursor.close();
            }
        }
    }


    /**
     * 更新指定的图片到图库的mimeType的相册目录中，并将该图片加入到图库中
     * @param context 应用程序上来文
     * @param file 需要刷新和加入图库的文件
     */
    public static void scanFile(Context context, File file) {
        // The MIME type is looked up from the file name's extension, for example "photo.jpg" gives
        // "image/jpeg". It is null for unknown extensions.
        String type =  getMimeType(file);
        // From API 29 the file is copied into a new MediaStore row under DCIM, holding its name,
        // MIME type and relative path.
        if (Build.VERSION.SDK_INT >= 29) {
            String fileName = file.getName();
            ContentValues imageValues = new ContentValues();
            imageValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            imageValues.put(MediaStore.MediaColumns.MIME_TYPE, type);
            imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            // insert returns the Uri of the new image row, and the bytes are then written through
            // that Uri.
            Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
            try (OutputStream out = context.getContentResolver().openOutputStream(imageUri)) {
                // The bytes are copied, so the cached file stays where it was after publishing.
                Files.copy(file.toPath(), out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //第一个参数表示文件的路径,第二个参数是图片类型,第三个参数是一个回调，扫描完成的时候调用
            MediaScannerConnection.scanFile(context,new String[]{file.getPath()}, new String[]{type},
                    (path, uri)->{
                        ToastUtils.toast("图片已成功保存到"+ path);
                    });
        }
    }

    /**
     * 获取一个文件的MIME格式
     * @param file 一个文件的抽象路径
     * @return 在MIME、web中标准化数据格式
     */
    public static String getMimeType(File file) {
        // Uses the JDK's built-in file-name map, so only the extension is considered and the file
        // contents are never read.
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }
}
