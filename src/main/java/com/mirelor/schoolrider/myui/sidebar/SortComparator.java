package com.mirelor.schoolrider.myui.sidebar;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Orders shop maps by their "key" entry (the first letter of the name's spelling) from A to Z,
 * with "#" and any other key that is not a letter last, so the side bar finds the first shop of
 * each letter.
 */
public class SortComparator implements Comparator<Map> {

    @Override
    public int compare(Map a, Map b) {
        String keyA = key(a);
        String keyB = key(b);
        boolean otherA = !isLetter(keyA);
        boolean otherB = !isLetter(keyB);
        if (otherA != otherB) {
            return otherA ? 1 : -1;
        }
        return keyA.compareTo(keyB);
    }

    /**
     * The upper-cased "key" entry.
     */
    private static String key(Map map) {
        return map.get("key").toString().trim().toUpperCase(Locale.ROOT);
    }

    private static boolean isLetter(String key) {
        char c = key.charAt(0);
        return c >= 'A' && c <= 'Z';
    }
}
