package net.zalvovan;

import android.app.Activity;

// SKELETON: signatures only, to be written for real.
public class GmEvent {
    public static final int ACTIVITY_EVENT_EXITED = 1;
    public static final int ACTIVITY_EVENT_CANCELED = 2;

    public static void notifyActivityEvent(Activity activity, int event) {}
}
