package net.zalvovan.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.zalvovan.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app facts, resource lookups and JSON conversion for the SDK.
 */
public class Utils {
    /**
     * Cookies of the EveryZalvovan web sign-in: those EveryZalvovanImpl sets and those
     * LoginActivity reads.
     */
    private static final String[] EVERY_ZALVOVAN_COOKIES = { "PublicToken", "PersistentSignToken", "cn",
            "DisplayCn", "mobileVerification", "SecureToken", "UserNumber", "PersistentToken" };

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    /**
     * The default time zone's ID, e.g. "Asia/Seoul".
     */
    public static String getTimeZoneOnLog() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The default time zone's current offset as "GMT+hh:mm".
     */
    public static String getTimeZone() {
        String zone = new SimpleDateFormat("Z", Locale.US).format(new Date());
        // "Z" gives for example "+0900", which becomes "GMT+09:00", and "-0530" becomes
        // "GMT-05:30". Locale.US keeps the digits ASCII.
        return "GMT" + zone.substring(0, 3) + ":" + zone.substring(3, 5);
    }

    /**
     * "widthxheight" in pixels.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The app's versionName, null without a context.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getApplicationName(Context context) {
        // loadLabel falls back to the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAndroidID(Context context) {
        // Can be null; callers such as PushImpl fall back to another key.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The advertising ID from Google Play services, null when they are missing or give none.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Reflection keeps Google Play services optional at build time. getAdvertisingIdInfo
            // blocks and refuses the main thread, so called there this returns null.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the channel's SDK class is in the app.
     */
    public static boolean checkSDK(Channel channel) {
        try {
            // forName also initialises the class when it is found.
            Class.forName(channel.getPackageName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void printFacebookSDK(String tag) {
        printSDK(tag, Channel.Facebook);
    }

    public static void printGooglePlaySDK(Context context, String tag) {
        printSDK(tag, Channel.GooglePlus);
    }

    public static void printKakaoSDK(String tag) {
        printSDK(tag, Channel.Kakao);
    }

    public static void printNaverSDK(String tag) {
        printSDK(tag, Channel.Naver);
    }

    private static void printSDK(String tag, Channel channel) {
        android.util.Log.i(tag, channel.getValue() + " SDK " + (checkSDK(channel) ? "found" : "not found"));
    }

    /**
     * The id of the app's resource of that type and name, 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        // Looked up by name so the SDK can use resources the app defines; this is slower than a
        // compiled R id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    /**
     * The app's style "nm_theme" for the SDK dialogs, 0 when the app has none.
     */
    public static int getTheme(Context context) {
        return getResourceId(context, "style", "nm_theme");
    }

    /**
     * A Map becomes a JSONObject and a Collection a JSONArray, all the way down; other values stay.
     */
    public static Object toJSON(Object object) {
        // null becomes JSONObject.NULL.
        return JSONObject.wrap(object);
    }

    /**
     * Objects become HashMaps and arrays ArrayLists, all the way down; ints stay Integers.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            // A JSON null stays JSONObject.NULL rather than Java null, in lists and maps alike.
            list.add(fromJSON(array.get(i)));
        }
        return list;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // HashMap, so key order is not kept.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(object.get(key)));
        }
        return map;
    }

    private static Object fromJSON(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }

    /**
     * The clipboard's text, null when it is empty.
     */
    public static String getClipData(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item is read; coerceToText also turns a URI or intent item into text.
        return clip == null ? null : clip.getItemAt(0).coerceToText(context).toString();
    }

    /**
     * Expires the EveryZalvovan sign-in cookies. The context may be null.
     */
    public static void clearEveryZalvovanCookies(Context context) {
        Map<String, String> cookies = new HashMap<String, String>();
        for (String name : EVERY_ZALVOVAN_COOKIES) {
            // Each cookie string becomes, for example, "PublicToken=; Expires=Thu, 01 Jan 1970
            // 00:00:00 GMT": an empty value with an expiry in the past, which deletes it.
            cookies.put(name, "; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
        CookieHelper.setCookies(context, "sample-games.example", cookies);
        // A cookie set with a domain attribute is separate from the host-only one of the same
        // name, so both forms are expired.
        CookieHelper.setCookies(context, ".sample-games.example", cookies);
    }
}
