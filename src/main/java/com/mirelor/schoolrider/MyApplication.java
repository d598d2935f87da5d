/*
 * Keeps the running Application object in a static field, set in onCreate, holds a shared session
 * cookie string and starts the Bugly crash reporter.
 */
package com.mirelor.schoolrider;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {



    private  static  MyApplication myApplication;
    public String cookie="";

    public static MyApplication getInstance() {
        return myApplication;
    }


    @Override
    public void onCreate() {
        myApplication = this;
        super.onCreate();
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

    }
}
