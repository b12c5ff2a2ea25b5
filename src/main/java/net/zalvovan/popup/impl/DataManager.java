package net.zalvovan.popup.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The popup's store: the preloaded promotion HTML per file name and the yyyyMMdd date per fileUrl
 * on which the user chose not to see that promotion again, both in SharedPreferences, and the
 * cookie map for the popup pages in memory.
 */
class DataManager {
    private static final String PREFERENCES = "ZalvovanS.Popup";
    /**
     * The two prefixes share one preferences file without clashing when a file name and a fileUrl
     * have the same text.
     */
    private static final String HTML = "html.";
    private static final String DATE = "date.";

    /**
     * volatile, so a map set on one thread is seen on others. It is null until setCookieMap, and
     * the caller's map is kept as is.
     */
    private static volatile Map<String, String> cookieMap;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void insertHtmlToDB(Context context, String fileName, String html) {
        // apply writes to disk in the background, but the value can be read back at once.
        getPreferences(context).edit().putString(HTML + fileName, html).apply();
    }

    /**
     * The cached HTML of the file name, null when there is none.
     */
    public static String getFileData(Context context, String fileName) {
        return getPreferences(context).getString(HTML + fileName, null);
    }

    public static void saveTransactions(Context context, String fileUrl, String date) {
        getPreferences(context).edit().putString(DATE + fileUrl, date).apply();
    }

    /**
     * The date saved for the fileUrl, "" when there is none.
     */
    public static String loadTransactions(Context context, String fileUrl) {
        return getPreferences(context).getString(DATE + fileUrl, "");
    }

    public static void setCookieMap(Map<String, String> map) {
        cookieMap = map;
    }

    public static Map<String, String> getCookieMap() {
        return cookieMap;
    }
}
