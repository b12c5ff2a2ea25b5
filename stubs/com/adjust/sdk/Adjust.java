/*
 * Stand-in for the Adjust attribution SDK's com.adjust.sdk.Adjust (no Adjust servers here).
 * It records what it is told, in memory, so that a run or a test can read it.
 */
package com.adjust.sdk;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    /** Event tokens tracked so far, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Revenues tracked so far, in order. */
    public static final List<Double> revenues = Collections.synchronizedList(new ArrayList<Double>());

    /** The last URL the app was opened with. */
    public static Uri lastUrl;

    /** True between onResume and onPause. */
    public static boolean resumed;

    /** The last install referrer, set by ReferrerReceiver. */
    public static String referrer;

    public static void appWillOpenUrl(Uri url) {
        lastUrl = url;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(String eventToken) {
        events.add(eventToken);
    }

    public static void trackRevenue(double amountInCents) {
        revenues.add(amountInCents);
    }
}
