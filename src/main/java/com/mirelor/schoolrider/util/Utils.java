package com.mirelor.schoolrider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Helpers for reading Gson map trees and for dialling.
 */
public class Utils {

    private Utils() {
        /*不能实例化*/
    }

    /**
     * Reads map[key] as text, never null: "" for a missing map, key or value. Whole-number
     * doubles (how Gson reads every JSON number) lose their ".0", so an id 12 reads "12".
     */
    public static String getText(Map map, String key) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }

    /**
     * Reads map[key] as an int from a Number; 0 when missing or not a number.
     */
    public static int getInt(Map map, String key) {
        if (map == null) {
            return 0;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return 0;
    }

    /**
     * Parses a JSON object into a mutable tree: objects become Maps, arrays Lists, numbers
     * Doubles.
     */
    public static Map getResponseMap(String json) {
        return new Gson().fromJson(json, Map.class);
    }

    /**
     * Opens the dialer with the number filled in (ACTION_DIAL needs no permission).
     */
    public static void callPhone(Context ctx, String phone) {
        ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
