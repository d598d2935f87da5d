/*
 * Holds app-wide constants: intent and storage keys, a page size, and JavaScript snippets for
 * WebView pages. It also holds mutable static login fields that stay empty strings until init
 * loads them from the "Cookie" preferences file.
 */
package com.mirelor.schoolrider.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Key {

    public static final String EXTRA = "EXTRA";
    public static final String TAB_VIEWPAGER_FRGS = "tab_viewpager_frgs";
    /**
     * 网络键值对中的数据集合对象
     */
    public static final String DATA = "data";
    public static final String TAG = "tag";
    /**
     * Not final, so any code can reassign these keys at runtime.
     */
    public static String NEWS_HISTORY_LIST = "news_history_list";
    public static String NEWS_HISTORY_VIDEO_LIST = "news_history_video_list";

    public static String THEME_DAY_NIGHT = "theme_day_night";

    public static final String WEBVIEW_TEXT_SIZE = "webview_text_size";

    public static String isChecked = "isChecked";//判断主页是否执行开屏动画

    public static final int PAGE_SIZE = 10;

    /**
     * js用来控制webview里内容的大小，防止图片，视频等过宽造成显示窄小的问题 js有三种提供多个选择
     */
    public static final String JS = "<script type='text/javascript'>" +
            "window.onload = function(){" +
            "var $iframe = document.getElementsByTagName('iframe');" +
            "for(var p in  $iframe){" +
            " $iframe[p].style.width ='100%';" +
            "$iframe[p].style.maxWidth ='100% !important';" +
            "$iframe[p].style.height ='auto'}" +
            "var $img = document.getElementsByTagName('img');" +
            "for(var p in  $img){" +
            " $img[p].style.width ='100%';" +
            "$img[p].style.maxWidth ='100% !important';" +
            "$img[p].style.height ='auto'} ;" +
            "}" +
            "</script>";
    /**
     * Same sizing as JS, applied to video elements only.
     */
    public static final String JS_VIDEO = "<script type='text/javascript'>" +
            "window.onload = function(){" +
            "var $video = document.getElementsByTagName('video');" +
            "for(var p in  $video){" +
            " $video[p].style.width ='100%';" +
            "$video[p].style.maxWidth ='100% !important';" +
            "$video[p].style.height ='auto'}" +
            "}" +
            "</script>";
    public static final String JS_IMG = "<script type='text/javascript'>" +
            " window.onload = function(){" +
            "var $img = document.getElementsByTagName('img');" +
            "for(var p in  $img){" +
            " $img[p].style.width ='100%';" +
            "$img[p].style.maxWidth ='100% !important';" +
            "$img[p].style.height ='auto'}" +
            "}" +
            "</script>";
    public static final String JS_IFRAME = "<script type='text/javascript'>" +
            "window.onload = function(){" +
            "var $iframe = document.getElementsByTagName('iframe');" +
            "for(var p in  $iframe){" +
            " $iframe[p].style.width ='100%';" +
            "$iframe[p].style.maxWidth ='100% !important';" +
            "$iframe[p].style.height ='auto'}" +
            "}" +
            "</script>";

    /**
     * APP退出程序判断时是否是从未登录跳转而去，防止循环
     */
    public static boolean isFromNoLogin = false;

    /**
     * 登陆信息
     */
    public static String // 用户信息
            accountId = "", phone = "",
    nickname = "",
    sex = "",
    age = "",
    birthday = "",
    identityCards = "",
    schoolId = "",
    icon = "";
    /**
     * 设备的SessionId
     */
    public static String cookie = "";


    /**
     * Overwrites all ten login fields from the "Cookie" preferences, not the "RiderCookie" file
     * used by AppUpdateDialog. Any missing key becomes an empty string, so a signed-out device
     * yields all empty fields rather than nulls.
     */
    public static void init(Context context){
        SharedPreferences rider = context.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
        accountId = rider.getString("accountId", "");
        phone = rider.getString("phone", "");
        nickname = rider.getString("nickname", "");
        sex = rider.getString("sex", "");
        age = rider.getString("age", "");
        birthday = rider.getString("birthday", "");
        identityCards = rider.getString("identityCards", "");
        schoolId = rider.getString("schoolId", "");
        icon = rider.getString("icon", "");
        // The stored session id is restored along with the profile fields, so callers reading
        // cookie before init see an empty string.
        cookie = rider.getString("cookie", "");
    }

}
