package com.mirelor.schoolrider.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the installed app's version.
 */
public class AppVersionUtil {

    private AppVersionUtil() {
        /*不能实例化*/
    }

    /**
     * The installed versionName, e.g. "3.0.3". The app's own package is always installed.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
