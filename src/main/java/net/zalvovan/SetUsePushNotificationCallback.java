/*
 * Wraps a caller's listener for setUsePushNotification without an ID. It is reached through
 * PushImpl's update callback, logs the result, and delivers it on the stored Activity's UI thread
 * unless no listener was given.
 */
package net.zalvovan;

import android.app.Activity;

class SetUsePushNotificationCallback implements Push.SetUsePushNotificationListener {
    private final Push.SetUsePushNotificationListener listener;
    private final Activity activity;

    SetUsePushNotificationCallback(Push.SetUsePushNotificationListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onSet(final Result result) {
        Log.d(Push.TAG, "setUsePushNotification_callback " + result);
        Log.APICallback("void Push.setUsePushNotification()");
        if (this.listener != null) {
            this.activity.runOnUiThread(() -> {
                this.listener.onSet(result);
            });
        }
    }
}
