package net.zalvovan;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells the game about activity events of the SDK's views (the exit view's "exited" and
 * "canceled"). Each event goes out as a broadcast limited to the app's own package, with the
 * action ACTION_ACTIVITY_EVENT and the event code in the int extra EXTRA_EVENT; the game receives
 * it with a BroadcastReceiver registered for that action.
 */
public class GmEvent {
    private static final String TAG = GmEvent.class.getName();

    public static final String ACTION_ACTIVITY_EVENT = "net.zalvovan.ACTIVITY_EVENT";
    public static final String EXTRA_EVENT = "event";

    /**
     * Receivers compare the int in EXTRA_EVENT against these codes, so their values must stay
     * fixed.
     */
    public static final int ACTIVITY_EVENT_EXITED = 1;
    public static final int ACTIVITY_EVENT_CANCELED = 2;

    public static void notifyActivityEvent(Activity activity, int event) {
        Log.d(TAG, "notifyActivityEvent : " + event);
        Intent intent = new Intent(ACTION_ACTIVITY_EVENT);
        // Limits delivery to receivers inside this app's own package. Other apps do not receive
        // the event.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_EVENT, event);
        activity.sendBroadcast(intent);
    }
}
