package net.zalvovan.popup.impl;

import android.content.Context;

import java.util.Map;

// SKELETON: signatures only, to be written for real.
class DataManager {
    public static void insertHtmlToDB(Context context, String fileName, String html) {}

    public static String loadTransactions(Context context, String fileUrl) { return ""; }

    public static String getFileData(Context context, String fileName) { return null; }

    public static void setCookieMap(Map<String, String> cookieMap) {}

    public static Map<String, String> getCookieMap() { return null; }
}
