package net.zalvovan.push.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

/**
 * Receives the alarm set by PushImpl.setLocalNotification and shows its message as a notification
 * under the app's name, with the local ID as notification ID.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getName();

    static final String EXTRA_LOCAL_ID = "localID";
    static final String EXTRA_MESSAGE = "message";

    private static final String CHANNEL_ID = "ZalvovanS.Push.Local";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0; nextLocalID starts its IDs at 1.
        int localID = intent.getIntExtra(EXTRA_LOCAL_ID, 0);
        // The app's label names both the channel and the notification title.
        String appName = Utils.getApplicationName(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // API 26+ shows nothing without a channel; creating an existing one again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // A small icon is required; notify rejects a notification without one.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(appName)
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE));
        Log.d(TAG, "show local notification " + localID);
        // Each local ID gets its own notification; posting the same ID again replaces the one
        // shown.
        notificationManager.notify(localID, builder.build());
    }
}
