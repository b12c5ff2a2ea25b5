package net.zalvovan.util;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.Collections;
import java.util.Map;

/**
 * Sets WebView cookies for the SDK's web pages.
 */
public class CookieHelper {
    public static void setCookie(Context context, String domain, String name, String value) {
        setCookies(context, domain, Collections.singletonMap(name, value));
    }

    /**
     * Sets each name=value for a full URL or a bare domain. A domain with a leading dot also
     * covers its subdomains. Nothing is set when the url or the map is null.
     */
    public static void setCookies(Context context, String urlOrDomain, Map<String, String> cookies) {
        if (urlOrDomain == null || cookies == null) {
            return;
        }
        String url = urlOrDomain;
        String attributes = "";
        if (url.startsWith(".")) {
            attributes = "; domain=" + url;
            url = url.substring(1);
        }
        if (!url.contains("://")) {
            // A bare domain becomes an http URL.
            url = "http://" + url;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            // The value goes in unescaped, so it can carry attributes, as
            // clearEveryZalvovanCookies does.
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue() + attributes);
        }
        // Writes the cookies to storage now rather than later.
        cookieManager.flush();
    }
}
