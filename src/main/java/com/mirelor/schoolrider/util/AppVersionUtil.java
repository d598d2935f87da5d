package com.mirelor.schoolrider.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mirelor.schoolrider.BuildConfig;

/**
 * Reads the installed app's version.
 */
public class AppVersionUtil {

    private AppVersionUtil() {
        /*不能实例化*/
    }

    /**
     * The installed versionName, e.g. "3.0.3". Falls back to BuildConfig.VERSION_NAME when the
     * package manager has no name for it, so callers can always split it on ".".
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null && name.length() > 0) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getAppVersionName: " + e.getMessage());
        }
        return BuildConfig.VERSION_NAME;
    }
}
