/*
 * Stand-in for the Facebook SDK 3.x class com.facebook.AppEventsLogger (the SDK is not here). No
 * network: an app activation is only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "activateApp " + applicationId);
    }
}
