package net.zalvovan.impl;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.crypto.CipherOption;

/**
 * EveryZalvovan profile and community requests. Each is a form POST that carries the sign-in
 * cookies; the profile and buddy answers are ciphertext under the caller's CipherOption, which the
 * caller decrypts.
 */
class EveryZalvovanNetwork {
    /**
     * Each path is appended to the caller's base url; a base ending in "/v1" gives "/v1/access".
     */
    private static final String ACCESS = "/access";
    private static final String PROFILES = "/profiles";
    private static final String BUDDIES = "/buddies";

    /**
     * Every request carries exactly one form field, name=value.
     */
    private static void post(String url, List<String> cookie, String name, String value, HttpAsyncTaskListener listener) {
        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        // Entries are joined with no separator: ["a=1; ", "b=2"] gives "a=1; b=2". Each entry must
        // already end with its own delimiter.
        task.addHeader("Cookie", TextUtils.join("", cookie));

        Map<String, String> params = new HashMap<String, String>();
        params.put(name, value);

        task.execute(params, listener);
    }

    /**
     * Tells the profile server that the signed-in user opens this game; only the HTTP status
     * matters.
     */
    public static void access(String url, List<String> cookie, String id, HttpAsyncTaskListener listener) {
        post(url + ACCESS, cookie, "id", id, listener);
    }

    public static void getProfiles(String url, CipherOption option, List<String> cookie, String cn, HttpAsyncTaskListener listener) {
        post(url + PROFILES, cookie, "cn", cn, listener);
    }

    public static void getBuddyList(String url, CipherOption option, List<String> cookie, String cpCode, HttpAsyncTaskListener listener) {
        post(url + BUDDIES, cookie, "cpCode", cpCode, listener);
    }
}
