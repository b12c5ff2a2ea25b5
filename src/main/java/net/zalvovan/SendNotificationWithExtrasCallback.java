/*
 * Wraps a caller's send listener for the overload that takes a notification ID. Each result is
 * logged and then handed to the caller on the stored Activity's UI thread, or only logged when the
 * listener is null.
 */
package net.zalvovan;

import android.app.Activity;

class SendNotificationWithExtrasCallback implements Push.SendPushNotificationListener {
    private final Push.SendPushNotificationListener listener;
    private final Activity activity;

    SendNotificationWithExtrasCallback(Push.SendPushNotificationListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onSend(final Result result) {
        Log.d(Push.TAG, "sendPushNotification_callback " + result);
        Log.APICallback("void Push.sendPushNotification()");
        if (this.listener != null) {
            activity.runOnUiThread(() -> {
                this.listener.onSend(result);
            });
        }
    }
}
