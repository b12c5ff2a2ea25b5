/*
 * Stand-in for Play services' com.google.android.gms.auth.GoogleAuthUtil (Play services is not
 * here). No network: the access token is made from the account name. Like Play services, it
 * refuses to block the main thread.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Looper;

public final class GoogleAuthUtil {
    /**
     * Declares no checked exceptions, unlike Play services, whose getToken throws IOException and
     * GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
        return "token-" + accountName;
    }
}
