package com.mirelor.schoolrider.util;

/**
 * Wrapper around android.util.Log, so the app's logging goes through one place.
 */
public class Log {

    /**
     * Tag used by the one-argument methods.
     */
    private static final String TAG = "SchoolRider";

    private Log() {
    }

    /**
     * Logs at info level under the given tag. A null message is logged as "null".
     */
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    /**
     * Logs at error level under the app's default tag. A null message is logged as "null".
     */
    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
