package net.zalvovan.push.impl;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import net.zalvovan.Push;
import net.zalvovan.Result;

// SKELETON: signatures only, to be written for real.
public class PushImpl {
    private static PushImpl instance = new PushImpl();

    public static PushImpl getInstance() { return instance; }

    public interface InitializeListener {
        void onInitialized(Result result);
    }

    public interface UpdatePushListener {
        void onUpdated(Result result);
    }

    public interface GetRegistedDataListener {
        void onReceived(Result result, JSONObject registedData);
    }

    public void initialize(Context context, InitializeListener listener) {}

    public void updatePushInfo(Context context, String regId, String userKey, boolean use, String deviceKey, String gameToken, UpdatePushListener listener) {}

    public void setUsePushNotification(Context context, boolean use, int notificationID, Push.SetUsePushNotificationListener listener) {}

    public void getPushInfo(Context context, GetRegistedDataListener listener) {}

    public void getUsePushNotificationList(Context context, Push.GetUsePushNotificationListListener listener) {}

    public void sendPush(Context context, String message, List<String> playerIDs, Map<String, Object> extras, Push.SendPushNotificationListener listener) {}

    public int setLocalNotification(Context context, int sec, String message, int notificationID, String soundFileName, Map<String, Object> extras) { return -1; }

    public boolean cancelLocalNotification(Context context, int localID) { return false; }

    public void deleteAllNotification(Context context) {}
}
