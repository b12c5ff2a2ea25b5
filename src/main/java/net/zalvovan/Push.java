/*
 * Exposes static push-notification calls that check the shared SessionImpl state and their
 * arguments, then hand the work to the PushImpl singleton. Every call first needs an Activity from
 * SessionImpl, so Session.createSession must have run first. The two send calls and the plain
 * setUsePushNotification also require a non-empty game token. Argument failures are reported at
 * once through the caller's listener. Accepted requests give PushImpl a wrapping listener that
 * logs the callback and reposts the result to the Activity's UI thread. The local notification
 * calls instead return their outcome synchronously as an int or boolean, and UsePush carries one
 * per-ID setting in the list that getUsePushNotificationList delivers.
 */
package net.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.util.Utils;

import org.json.JSONObject;

public class Push {
    /**
     * Class name used as the log tag, both here and by the callback classes in this package.
     */
    static final String TAG = Push.class.getName();

    /**
     * 공지푸시 ID
     */
    private static int NOTICE_PUSH = 0;

    /**
     * <p>지정한 playerID 목록으로 푸시를 전송합니다.</p>
     *
     * @param message 전달하고자 하는 메세지
     * @param playerIDList 푸시를 전달할 playerid 목록
     * @param listener 전송 결과를 받기 위한 인터페이스
     */
    public static void sendPushNotification(final String message, final List<String> playerIDList, final Push.SendPushNotificationListener listener) {

        // Checks run in a fixed order: activity, message, player list, game token. The first
        // failure is the only one reported, so an empty message together with an empty list yields
        // "message is null".
        Log.APICalled("void Push.sendPushNotification()");
        Log.d(TAG, "Parameters."
                + " message : " + message
                + ", playerIDList : " + playerIDList
                + ", listener : " + listener
        );

        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        // Without an Activity there is no UI thread to post to, so this failure calls the listener
        // directly on the caller's thread.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onSend(result);
            }
            return;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either one ends the call here.
        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                // From here on, failures are posted to the UI thread, matching how the wrapper
                // delivers results from PushImpl.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196610, "message is null");
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Rejects both a null and a zero-size list; a list holding one ID passes, and the IDs
        // themselves are not inspected.
        if (playerIDList == null || playerIDList.size() == 0) {
            Log.e(TAG, "playerIDList is null or empty");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196610, "playerIDList is null or empty");
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // A null or empty game token is reported with code 196609, while the earlier checks use
        // 196610.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196609, "Not authenticated");
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // The wrapper logs the callback and forwards the result on the UI thread, or only logs
        // when listener is null.
        final Push.SendPushNotificationListener sendPushNotificationListener = new SendNotificationCallback(listener, activity);

        // Extras are null, so this overload sends no notificationID to PushImpl.
        PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, null, sendPushNotificationListener);
    }

    /**
     * <p>지정한 notificationID 로 playerID 목록에 푸시를 전송합니다.</p>
     *
     * @param message 전달하고자 하는 메세지
     * @param notificationID 푸시를 구분하는 ID. 1 부터 2,147,483,647 까지의 값으로 설정 가능합니다. 0은 공지푸시로 사용이 제한됩니다.
     * @param playerIDList 푸시를 전달할 playerid 목록
     * @param listener 전송 결과를 받기 위한 인터페이스
     */
    public static void sendPushNotification(String message, final int notificationID, List<String> playerIDList, final Push.SendPushNotificationListener listener) {
        // Follows the same flow as the overload without an ID. It adds a positive-ID check right
        // after the message check and sends the ID to PushImpl inside an extras map.
        Log.APICalled("void Push.sendPushNotification()");
        Log.d(TAG, "Parameters."
                + " message : " + message
                + ", notificationID : " + notificationID
                + ", playerIDList : " + playerIDList
                + ", listener : " + listener
        );

        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onSend(result);
            }
            return;
        }

        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196610, "message is null");
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Rejects 0 and negatives; e.g. notificationID 0 fails with "notificationID is wrong"
        // before the player list is ever checked.
        if (NOTICE_PUSH >= notificationID) {
            Log.e(TAG, "notificationId is wrong.\n 0 : notice push\n can not be less than 0.\n notificationId : " + notificationID);
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196610, "notificationID is wrong");
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        if (playerIDList == null || playerIDList.size() == 0) {
            Log.e(TAG, "playerIDList is null or empty");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196610, "playerIDList is null or empty");
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            Log.APICallback("void Push.sendPushNotification()");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196609, "Not authenticated");
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        final Push.SendPushNotificationListener sendPushNotificationListener = new SendNotificationWithExtrasCallback(listener, activity);
        // A fresh map carries the ID under the key "notificationID", autoboxed as an Integer.
        Map<String, Object> extras = new HashMap<>();
        extras.put("notificationID", notificationID);

        PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, extras, sendPushNotificationListener);
    }

    /**
     * <p>현재 플레이어의 푸시 수신 여부를 설정합니다.</p>
     *
     * @param use true/false: 푸시 수신 여부 결정
     * @param listener 설정 결과를 받기 위한 인터페이스
     */
    public static void setUsePushNotification(final boolean use, final Push.SetUsePushNotificationListener listener) {
        // Updates the push-allow setting registered for the current player and device. It needs an
        // Activity and a game token, and it reports back through SetUsePushNotificationCallback on
        // the UI thread.
        Log.APICalled("void Push.setUsePushNotification()");
        Log.d(TAG, "Parameters."
                + " use : " + use
                + ", listener : " + listener
        );

        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        // As in the other no-Activity paths, the listener is called directly on the caller's
        // thread.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.APICallback("void Push.setUsePushNotification()");
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onSet(result);
            }
            return;
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            Log.APICallback("void Push.setUsePushNotification()");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(196609, "Not authenticated");
                        listener.onSet(result);
                    }
                });
            }
            return;
        }

        final Push.SetUsePushNotificationListener setUsePushNotificationListener = new SetUsePushNotificationCallback(listener, activity);
        // Adapts PushImpl's update callback to the public listener type, so every update result
        // passes through SetUsePushNotificationCallback.
        PushImpl.UpdatePushListener updatePushListener = new PushImpl.UpdatePushListener() {
            @Override
            public void onUpdated(Result result) {
                Log.d(TAG, "updatePushInfo_callback " + result);
                setUsePushNotificationListener.onSet(result);
            }
        };

        // The session's player ID is sent as the user key for the update.
        String userKey = sessionImpl.getPlayerID();
        // AndroidID 를 얻지 못하면 세션의 deviceKey 를 사용
        String deviceKey = Utils.getAndroidID(activity.getApplicationContext());
        if (TextUtils.isEmpty(deviceKey)) {
            Log.w(TAG, "setUsePushNotification. AndroidID is null");
            deviceKey = sessionImpl.getDeviceKey();
        }

        // Passes null as the second argument and the same game token that was checked above.
        PushImpl.getInstance().updatePushInfo(activity.getApplicationContext(), null, userKey, use, deviceKey, gameToken, updatePushListener);
    }

    /**
     * <p>notificationID 별로 사용자의 푸시 수신 여부를 설정합니다.</p>
     *
     * @param use true/false: 푸시 수신 여부 결정
     * @param notificationID 수신 여부를 설정할 푸시의 ID
     * @param listener 설정 결과를 받기 위한 인터페이스
     */
    public static void setUsePushNotification(final boolean use, int notificationID, final Push.SetUsePushNotificationListener listener) {
        // Sets reception for one notification ID. Only the Activity is checked before the ID and
        // flag are handed to PushImpl as given.
        Log.APICalled("void Push.setUsePushNotification()");
        Log.d(TAG, "Parameters."
                + " use : " + use
                + ", notificationID : " + notificationID
                + ", listener : " + listener
        );

        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.APICallback("void Push.setUsePushNotification()");
            if (listener != null) {
                final Result result = new Result(196610, "Activity is null");
                listener.onSet(result);
            }
            return;
        }

        // Logs the callback, then posts the result to the UI thread, skipping the post when no
        // listener was given.
        final Push.SetUsePushNotificationListener setUsePushNotificationListener = new Push.SetUsePushNotificationListener() {
            @Override
            public void onSet(Result result) {
                Log.d(TAG, "setUsePushNotification_callback " + result);
                Log.APICallback("void Push.setUsePushNotification()");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };

        PushImpl.getInstance().setUsePushNotification(activity.getApplicationContext(), use, notificationID, setUsePushNotificationListener);
    }

    /**
     * <p>현재 플레이어 ID의 푸시 수신 여부</p>
     *
     * @param listener 실제 받은 정보를 획득하는 인터페이스
     */
    public static void getUsePushNotification(final Push.GetUsePushNotificationListener listener) {
        // Reads the push data registered for this device through PushImpl.getPushInfo and reduces
        // it to a single yes/no flag for the caller.
        Log.APICalled("void Push.getUsePushNotification()");
        Log.d(TAG, "Parameters."
                + " listener : " + listener
        );

        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.APICallback("void Push.getUsePushNotification()");
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onGet(result, false);
            }
            return;
        }

        // Logs, then reposts the result and flag to the UI thread.
        final Push.GetUsePushNotificationListener getUsePushNotificationListener = new GetUsePushNotificationListener() {
            @Override
            public void onGet(final Result result, final boolean isUse) {
                Log.d(TAG, "setUsePushNotification_callback " + result + ", isUse : " + isUse);
                Log.APICallback("void Push.getUsePushNotification()");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGet(result, isUse);
                    }
                });
            }
        };

        PushImpl.GetRegistedDataListener getRegistedDataListener = new PushImpl.GetRegistedDataListener() {
            @Override
            public void onReceived(Result result, JSONObject registedData) {
                Log.d(TAG, "getRegistedDataListener_callback " + result + ", registedData : " + registedData);
                // PushAllowFlag 가 0 일 때만 수신 허용
                boolean use = false;
                // On a failed result the flag stays false and registedData is not read.
                if (result.isSuccess() == true) {
                    // A missing key yields the default -1 and so false; e.g. PushAllowFlag 0 gives
                    // true, while 1 or an absent key gives false.
                    int pushAllowFlag = registedData.optInt("PushAllowFlag", -1);
                    if (pushAllowFlag == 0)
                        use = true;
                }
                // Both success and failure go through the same wrapper, so the caller receives
                // them on the UI thread.
                getUsePushNotificationListener.onGet(result, use);
            }
        };

        PushImpl.getInstance().getPushInfo(activity.getApplicationContext(), getRegistedDataListener);
    }

    /**
     * <p>푸시별 사용자 수신 설정 목록을 가져옵니다.</p>
     *
     * @param listener Push 수신 설정 상태를 받아오기 위한 listener
     */
    public static void getUsePushNotificationList(final Push.GetUsePushNotificationListListener listener) {
        // Fetches the per-ID reception settings from PushImpl and reposts the list to the UI
        // thread.
        Log.APICalled("void Push.getUsePushNotificationList()");
        Log.d(TAG, "Parameters."
                + " listener : " + listener
        );

        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.APICallback("void Push.getUsePushNotificationList()");
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                // On this path the listener gets an empty list rather than null, together with the
                // failure result.
                listener.onGet(result, new ArrayList<UsePush>());
            }
            return;
        }

        final Push.GetUsePushNotificationListListener getUsePushNotificationListener = new GetUsePushNotificationListListener() {
            @Override
            public void onGet(final Result result, final List<UsePush> usePushList) {
                Log.d(TAG, "getUsePushNotificationList_callback " + result + ", usePushList : " + usePushList);
                Log.APICallback("void Push.getUsePushNotificationList()");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGet(result, usePushList);
                    }
                });
            }
        };

        PushImpl.getInstance().getUsePushNotificationList(activity.getApplicationContext(), getUsePushNotificationListener);
    }

    /**
     * <p>로컬 푸시를 설정합니다.</p>
     * <p>등록된 로컬 푸시의 아이디를 반환합니다.</p>
     * <p>실패시에는 -1 을 반환합니다.</p>
     *
     * @param sec 로컬 푸시가 노출될 초입니다. 1 이상이어야 합니다.
     * @param message 로컬 푸시에 들어갈 메세지입니다.
     * @param notificationID 로컬 푸시의 id 를 지정합니다. 1 부터 2,147,483,647 일때만 설정 가능합니다.
     *                       0은 공지푸시로 사용이 제한됩니다.
     * @param soundFileName 알림음으로 사용할 알림 파일명입니다.
     * @param extras 추가적으로 등록될 정보들이 들어있는 map 입니다.
     * @return 등록된 로컬 푸시의 아이디를 반환합니다. 실패시에는 -1 을 반환합니다.
     */
    public static int setLocalNotification(int sec,
                                           String message,
                                           int notificationID,
                                           String soundFileName,
                                           Map<String, Object> extras) {

        // Schedules a local notification and returns the ID PushImpl reports for it. Each
        // validation failure returns -1 without calling PushImpl. The checks run in order:
        // activity, sec of at least 1, non-empty message, positive notificationID.
        Log.APICalled("void Push.setLocalNotification()");
        Log.d(TAG, "Parameters."
                + " sec : " + sec
                + ", message : " + message
                + ", notificationID : " + notificationID
                + ", soundFileName : " + soundFileName
                + ", extras : " + extras
        );

        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.APICallback("void Push.setLocalNotification()");
            return -1;
        }

        // e.g. sec 0 or -3 fails, and 1 is the smallest accepted delay.
        if (1 > sec) {
            Log.e(TAG, "sec is wrong. sec : " + sec);
            return -1;
        }

        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null or size 0. message : " + message);
            return -1;
        }

        // Applies the same positive-ID rule as the send call; the StringBuffer only builds the log
        // text.
        if (NOTICE_PUSH >= notificationID) {
            StringBuffer wrongNotificationID = new StringBuffer();
            wrongNotificationID.append("notificationId is wrong.");
            wrongNotificationID.append("\n 0 : notice push");
            wrongNotificationID.append("\n can not be less than 0.");
            wrongNotificationID.append("\n notificationId : " + notificationID);
            Log.e(TAG, wrongNotificationID.toString());
            return -1;
        }

        PushImpl pushImpl = PushImpl.getInstance();
        // The ID from PushImpl is logged and returned unchanged.
        int localNotificationID = pushImpl.setLocalNotification(activity.getApplicationContext(), sec, message, notificationID, soundFileName, extras);
        Log.d(TAG, "localNotificationID : " + localNotificationID);
        Log.APIReturn("void Push.setLocalNotification()");
        return localNotificationID;
    }

    /**
     * @param localPushID 등록된 로컬 푸시의 아이디를 파라미터로 지정합니다.
     * @return 취소 성공 여부를 반환합니다.
     * @see Push#cancelLocalNotification(int)
     */
    public static boolean cancleLocalNotification(int localPushID) {
        // Alias that delegates to cancelLocalNotification, so both names behave the same.
        return cancelLocalNotification(localPushID);
    }

    /**
     * <p>등록된 로컬 푸시를 취소합니다.</p>
     *
     * @param localPushID 등록된 로컬 푸시의 아이디를 파라미터로 지정합니다.
     * @return 취소 성공 여부를 반환합니다. 잘못된 아이디이거나 세션이 없으면 false 를 반환합니다.
     */
    public static boolean cancelLocalNotification(int localPushID) {
        // Cancels a local notification by the ID that setLocalNotification returned.
        Log.APICalled("void Push.cancelLocalNotification()");
        Log.d(TAG, "Parameters."
                + " localPushID : " + localPushID
        );

        // Starting from false makes every early exit report that nothing was cancelled.
        boolean isCancel = false;
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
            return isCancel;
        }

        // e.g. localPushID 0 is refused here, so the ID the log calls the notice push cannot be
        // cancelled through this call.
        if (NOTICE_PUSH >= localPushID) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("localNotificationID is wrong.");
            stringBuffer.append("\n 0 : notice push");
            stringBuffer.append("\n can not be less than 0.");
            stringBuffer.append("\n localNotificationID : " + localPushID);
            Log.e(TAG, stringBuffer.toString());
            return isCancel;
        }

        PushImpl pushImpl = PushImpl.getInstance();
        // Reached only for positive IDs; the boolean comes straight from PushImpl.
        isCancel = pushImpl.cancelLocalNotification(activity.getApplicationContext(), localPushID);
        Log.d(TAG, "isCancel : " + isCancel);
        Log.APIReturn("void Push.cancelLocalNotification()");
        return isCancel;
    }

    /**
     * 모든 알림을 삭제합니다.
     */
    public static void deleteAllNotification() {
        // Removes notifications through PushImpl using the application context. Without an
        // Activity it only logs an error and returns.
        Log.APICalled("void Push.deleteAllNotification()");

        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
            return;
        }

        PushImpl pushImpl = PushImpl.getInstance();
        pushImpl.deleteAllNotification(activity.getApplicationContext());
    }

    /**
     * Mutable pair of a notification ID and a flag for whether the player receives it; it is the
     * element type delivered to GetUsePushNotificationListListener.
     */
    public static class UsePush {
        private int notificationID;
        private boolean isUse;

        /**
         * Defaults to ID 0 with reception turned on.
         */
        public UsePush() {
            notificationID = 0;
            isUse = true;
        }

        public UsePush(int notificationID, boolean isUse) {
            this.notificationID = notificationID;
            this.isUse = isUse;
        }

        public boolean isUse() {
            return isUse;
        }

        public void setUse(boolean use) {
            isUse = use;
        }

        public int getNotificationID() {
            return notificationID;
        }

        public void setNotificationID(int notificationID) {
            this.notificationID = notificationID;
        }

        @Override
        public String toString() {
            // Produces text such as UsePush{notificationID=3, isUse=true}.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("UsePush{");
            stringBuffer.append("notificationID=");
            stringBuffer.append(notificationID);
            stringBuffer.append(", isUse=");
            stringBuffer.append(isUse);
            stringBuffer.append("}");
            return stringBuffer.toString();
        }
    }

    //Interface Start//
    public interface SendPushNotificationListener {
        /**
         * Receives the outcome of either sendPushNotification overload, including validation
         * failures.
         */
        void onSend(Result result);
    }

    public interface SetUsePushNotificationListener {
        /**
         * Receives the outcome of either setUsePushNotification overload.
         */
        void onSet(Result result);
    }

    public interface GetUsePushNotificationListener {
        /**
         * isUse is false whenever the lookup failed or no Activity was available.
         */
        void onGet(Result result, boolean isUse);
    }

    /**
     * <p>푸시별 사용자 수신 설정 목록을 받기 위한 리스너입니다.</p>
     */
    public interface GetUsePushNotificationListListener {
        void onGet(Result result, List<UsePush> usePushList);
    }
    //Interface End//
}
