/*
 * Wraps a caller's send listener for the overload without an ID. On each result it logs the
 * callback, then reposts the result to the stored Activity's UI thread, and it does nothing
 * further when the caller gave no listener.
 */
package net.zalvovan;

import android.app.Activity;

class SendNotificationCallback implements Push.SendPushNotificationListener {
    private final Push.SendPushNotificationListener listener;
    private final Activity activity;

    SendNotificationCallback(Push.SendPushNotificationListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onSend(final Result result) {
        Log.d(Push.TAG, "sendPushNotification_callback " + result);
        Log.APICallback("void Push.sendPushNotification()");
        if (this.listener != null)
            this.activity.runOnUiThread(() -> {
                this.listener.onSend(result);
            });
    }
}
