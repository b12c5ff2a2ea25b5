package net.zalvovan.push.impl;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Push;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server push settings and sends through the push server (the "pushUrl" constant), and local
 * notifications through AlarmManager and LocalNotificationReceiver. Every server call is a form
 * POST carrying gameCode, playerId, deviceKey and gameToken; the server answers HTTP 200 with its
 * own resultCode, which is mapped to a Result here.
 */
public class PushImpl {
    private static final String TAG = PushImpl.class.getName();

    /**
     * One-shot ends the PendingIntent when the alarm fires, which is how cancelLocalNotification
     * tells a shown alarm from a pending one. The flags are part of a PendingIntent's identity, so
     * set and cancel share them. API 31 and later require a mutability flag.
     */
    private static final int LOCAL_FLAGS = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

    /**
     * Created when the class loads; the constructor is private, so this is the only instance.
     */
    private static PushImpl instance = new PushImpl();

    private PushImpl() {
    }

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

    /**
     * There is no push service to register with, so this only makes sure the device has its
     * generated registration ID, then reports success.
     */
    public void initialize(Context context, InitializeListener listener) {
        String regId = new PushDataManager(context).loadRegId();
        Log.d(TAG, "initialize. regId : " + regId);
        listener.onInitialized(new Result(0, "Success"));
    }

    /**
     * Registers the device's push record with the allow flag (0 on, 1 off). A null regId means the
     * stored one. On success the flag is also saved, for SessionImpl to send again at every start.
     */
    public void updatePushInfo(final Context context, String regId, String userKey, boolean use, String deviceKey, String gameToken, final UpdatePushListener listener) {
        final PushDataManager pushDataManager = new PushDataManager(context);
        final int flag = use ? 0 : 1;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("playerId", userKey);
        params.put("deviceKey", deviceKey);
        params.put("gameToken", gameToken);
        params.put("regId", regId == null ? pushDataManager.loadRegId() : regId);
        params.put("pushAllowFlag", flag);
        request("/register", params, new GetRegistedDataListener() {
            @Override
            public void onReceived(Result result, JSONObject registedData) {
                // Saved only on success, so a failed update leaves the stored flag as it was.
                if (result.isSuccess())
                    pushDataManager.savePushAllowFlag(flag);
                listener.onUpdated(result);
            }
        });
    }

    /**
     * Turns receiving on or off for one notification ID. IDs below 1 give 196610, and no game
     * token gives 196609, without a request.
     */
    public void setUsePushNotification(Context context, boolean use, int notificationID, final Push.SetUsePushNotificationListener listener) {
        if (notificationID < 1) {
            Log.e(TAG, "notificationID is wrong : " + notificationID);
            listener.onSet(new Result(196610, "notificationID is wrong"));
            return;
        }
        // Checked before sessionParams, so no request goes out with an empty gameToken.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.e(TAG, "Not authenticated");
            listener.onSet(new Result(196609, "Not authenticated"));
            return;
        }
        Map<String, Object> params = sessionParams(context);
        params.put("notificationId", notificationID);
        params.put("use", use);
        request("/notification/set", params, new GetRegistedDataListener() {
            @Override
            public void onReceived(Result result, JSONObject registedData) {
                listener.onSet(result);
            }
        });
    }

    /**
     * The device's push record, e.g. {"PushAllowFlag":0,"regId":..}; PushAllowFlag 0 means on.
     */
    public void getPushInfo(Context context, GetRegistedDataListener listener) {
        request("/info", sessionParams(context), listener);
    }

    /**
     * The receive setting per notification ID. A failure gives an empty list.
     */
    public void getUsePushNotificationList(Context context, final Push.GetUsePushNotificationListListener listener) {
        request("/notification/list", sessionParams(context), new GetRegistedDataListener() {
            @Override
            public void onReceived(Result result, JSONObject registedData) {
                List<Push.UsePush> usePushList = new ArrayList<Push.UsePush>();
                if (result.isSuccess()) {
                    // With no "notifications" array the list stays empty while the result still
                    // reports success.
                    JSONArray notifications = registedData.optJSONArray("notifications");
                    for (int i = 0; notifications != null && i < notifications.length(); i++) {
                        JSONObject notification = notifications.optJSONObject(i);
                        // A missing notificationId reads as 0 and a missing use as false.
                        usePushList.add(new Push.UsePush(notification.optInt("notificationId"), notification.optBoolean("use")));
                    }
                }
                listener.onGet(result, usePushList);
            }
        });
    }

    /**
     * Sends message to the players; extras, when given, go as JSON object text.
     */
    public void sendPush(Context context, String message, List<String> playerIDs, Map<String, Object> extras, final Push.SendPushNotificationListener listener) {
        Map<String, Object> params = sessionParams(context);
        params.put("message", message);
        // For example, ["p1","p2"] becomes "p1,p2", and an empty list sends "".
        params.put("playerIds", TextUtils.join(",", playerIDs));
        if (extras != null)
            params.put("extras", new JSONObject(extras).toString());
        request("/send", params, new GetRegistedDataListener() {
            @Override
            public void onReceived(Result result, JSONObject registedData) {
                listener.onSend(result);
            }
        });
    }

    /**
     * Schedules LocalNotificationReceiver to show message sec seconds from now and returns the new
     * local ID, the key for cancelLocalNotification. The sound file name and extras are not used.
     */
    public int setLocalNotification(Context context, int sec, String message, int notificationID, String soundFileName, Map<String, Object> extras) {
        // Taken first, since it is both the intent extra and the request code.
        int localID = new PushDataManager(context).nextLocalID();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.EXTRA_LOCAL_ID, localID);
        intent.putExtra(LocalNotificationReceiver.EXTRA_MESSAGE, message);
        // The request code keeps the alarms apart. Their Intents differ only in extras, which
        // PendingIntent matching ignores, so with one code a new alarm would reuse the old
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localID, intent, LOCAL_FLAGS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The multiplication is done in long: 3,000,000 s is 3,000,000,000 ms, past the int range.
        // The elapsed clock ignores wall-clock changes, a time already passed fires at once, and
        // set() lets the system deliver late.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + sec * 1000L, pendingIntent);
        Log.d(TAG, "setLocalNotification. localID : " + localID + ", notificationID : " + notificationID);
        return localID;
    }

    /**
     * Cancels the alarm of localID. False when none is pending (unknown, already shown or
     * cancelled): the alarm's one-shot PendingIntent exists only until it fires.
     */
    public boolean cancelLocalNotification(Context context, int localID) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        // This uses the same component and request code as setLocalNotification, extras aside, so
        // it finds the alarm's PendingIntent. FLAG_NO_CREATE returns null instead of making a new
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localID, intent, LOCAL_FLAGS | PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null)
            return false;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent too makes a second cancel of the same ID return false.
        pendingIntent.cancel();
        return true;
    }

    public void deleteAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown, local or not; pending alarms still fire
        // later.
        notificationManager.cancelAll();
    }

    /**
     * playerId, deviceKey (Android ID, else the session's device key) and gameToken of the session.
     */
    private Map<String, Object> sessionParams(Context context) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String deviceKey = Utils.getAndroidID(context);
        // ANDROID_ID can be null or empty, hence the session's key.
        if (TextUtils.isEmpty(deviceKey))
            deviceKey = sessionImpl.getDeviceKey();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("playerId", sessionImpl.getPlayerID());
        params.put("deviceKey", deviceKey);
        params.put("gameToken", sessionImpl.getGameToken());
        return params;
    }

    /**
     * POSTs params and gameCode to pushUrl + path. The listener gets code 0 with resultData for
     * resultCode 200, 196609 for 401, 65538 for any other resultCode, 196613 for an unreadable
     * answer, and HttpAsyncTask's Result when the request itself failed.
     */
    private void request(String path, Map<String, Object> params, final GetRegistedDataListener listener) {
        // Put into the caller's map, so every request carries gameCode.
        params.put("gameCode", Configuration.getGameCode());
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(SessionImpl.getInstance().getUrl("pushUrl") + path, "POST");
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                if (!result.isSuccess()) {
                    // Data is null whenever the Result is not success, so listeners read it only
                    // after isSuccess.
                    listener.onReceived(result, null);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(data);
                    // A missing resultCode, or a missing resultData on 200, throws and ends as
                    // 196613.
                    int resultCode = response.getInt("resultCode");
                    String resultMessage = response.optString("resultMessage");
                    // 200 and 401 here are the server's resultCode inside the body, not the HTTP
                    // status.
                    if (200 == resultCode)
                        listener.onReceived(new Result(0, "Success"), response.getJSONObject("resultData"));
                    else if (401 == resultCode)
                        listener.onReceived(new Result(196609, resultMessage), null);
                    else
                        listener.onReceived(new Result(65538, "resultCode : " + resultCode + ", " + resultMessage), null);
                } catch (JSONException e) {
                    Log.e(TAG, "response parse error : " + data);
                    listener.onReceived(new Result(196613, "JSON parse error"), null);
                }
            }
        });
    }
}
