package com.mirelor.schoolrider.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.mirelor.schoolrider.MyApplication;

/**
 * Toast工具类
 */

public class ToastUtils {

    /**
     * One shared Toast serves every text message, so each message reuses this instance instead of
     * creating a new one. A layout toast drops it after showing, as its view has no text to set.
     */
    private static Toast toast = null;

    private ToastUtils(){
        /*不能实例化*/
    }

    /**
     * The Toast is built once from the application context and centered. Each call resets the
     * duration to short, so a long duration must be set after this returns.
     */
    public static Toast getToast(String msg){
        if (toast == null){
            toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(msg);
        return toast;
    }

    public static void toast(String msg){
        getToast(msg).show();
    }

    public static void showToastShort(Context mContext,String msg) {
        showToastShortOnUiThread(mContext,msg);
    }

    /**
     * The context must be an Activity or the cast throws. The show is posted to that Activity's UI
     * thread.
     */
    public static void showToastShortOnUiThread(Context mContext, final String msg){
        ((Activity)mContext).runOnUiThread(()->{getToast(msg).show();});
    }

    /**
     * 显示长时间的吐司
     */
    public static void showToastLong(Context mContext,String msg) {
        getToast(msg).setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * 显示长时间的吐司
     */
    public static void showToastLong(Context mContext,int resId) {
        View toastRoot = LayoutInflater.from(mContext).inflate(resId, null);
        // The empty text is only passed so the Toast exists; the inflated view supplies the
        // content.
        getToast("").setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
        toast = null;
    }


    /**
     * 显示短时间的吐司
     */
    public static void showToastShort(Context mContext,int resId) {
        View toastRoot = LayoutInflater.from(mContext).inflate(resId, null);
        getToast("").setView(toastRoot);
        toast.show();
        toast = null;
    }
}
