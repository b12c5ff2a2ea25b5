/*
 * Offers callers two callback-based requests, one for the player's own profile and one for the
 * friend lists, each carried as EveryZalvovanProfile objects. Both static methods follow the same
 * path. Each reads the Activity from the SessionImpl singleton and fails fast with an error Result
 * if it is null. Otherwise it wraps the caller's listener in one that logs and reposts the answer
 * to the UI thread, then hands the application Context and that wrapper to the EveryZalvovanImpl
 * singleton. The session must therefore hold an Activity before either request is made.
 */
package net.zalvovan;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.EveryZalvovanImpl;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONObject;

/**
 * 전체넷마블 정보 관련 기능 모음 클래스
 */
public abstract class EveryZalvovan {
    /**
     * Log tag shared by the nested profile class and both request methods.
     */
    private static final String TAG = "EveryZalvovan";

    /**
     * Plain holder for one profile; playerID is never filled from JSON and stays null until
     * setPlayerID is called.
     */
    public static class EveryZalvovanProfile {
        private String playerID; // 게임 플레이어 아이디
        private String everyZalvovanID; // 전체넷마블 아이디
        private String nickname; // 전체넷마블 닉네임
        private String statusMessage; // 전체넷마블 상태 메시지
        private String profileImageURL; // 전체넷마블 프로필 이미지 URL
        private String profileThumbnailImageURL; // 전체넷마블 프로필 썸네일 이미지 URL

        /**
         * Leaves every field null; the requestMyProfile error path hands out an instance built
         * this way.
         */
        public EveryZalvovanProfile() {
        }
        /**
         * Copies five fields from the server JSON, reading "cn" as the ID and "introduceText" as
         * the status message; optString yields an empty string, not null, for a missing key. The
         * JSON must be non-null because it is logged first.
         */
        public EveryZalvovanProfile( JSONObject json ) {
            Log.v(TAG, "json = " + json.toString());
            this.everyZalvovanID = json.optString("cn");
            this.nickname = json.optString("nickname");
            this.statusMessage = json.optString("introduceText");
            this.profileImageURL = json.optString("profileImage");
            this.profileThumbnailImageURL = json.optString("profileThumbnailImage");
        }
        public void setPlayerID( String playerID ) {
            this.playerID = playerID;
        }
        public String getPlayerID() {
            return this.playerID;
        }
        public void setEveryZalvovanID( String everyZalvovanID ) {
            this.everyZalvovanID = everyZalvovanID;
        }
        public String getEveryZalvovanID() {
            return this.everyZalvovanID;
        }
        public void setNickname( String nickname ) {
            this.nickname = nickname;
        }
        public String getNickname() {
            return this.nickname;
        }
        public void setProfileImageURL( String profileImageURL ) {
            this.profileImageURL = profileImageURL;
        }
        public String getProfileImageURL() {
            return this.profileImageURL;
        }
        public void setProfileThumbnailImageURL( String profileThumbnailImageURL ) {
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }
        public String getProfileThumbnailImageURL() {
            return this.profileThumbnailImageURL;
        }
        public void setStatusMessage( String statusMessage ) {
            this.statusMessage = statusMessage;
        }
        public String getStatusMessage() {
            return this.statusMessage;
        }

        /**
         * Builds a one-line dump in the order playerID, everyZalvovanID, nickname, image URLs,
         * then statusMessage; null fields print as "null".
         */
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("EveryZalvovanProfile{");
            stringBuffer.append("playerID=");
            stringBuffer.append(this.playerID);
            stringBuffer.append(",everyZalvovanID=");
            stringBuffer.append(this.everyZalvovanID);
            stringBuffer.append(",nickname=");
            stringBuffer.append(this.nickname);
            stringBuffer.append(",profileImageURL=");
            stringBuffer.append(this.profileImageURL);
            stringBuffer.append(",profileThumbnailImageURL=");
            stringBuffer.append(this.profileThumbnailImageURL);
            stringBuffer.append(",statusMessage=");
            stringBuffer.append(this.statusMessage);
            stringBuffer.append("}");
            return stringBuffer.toString();
        }
    }

    /**
     * 사용자의 전체넷마블 프로필 요청에 대한 콜백 인터페이스
     */
    public interface RequestMyProfileListener {
        /**
         * 프로필 조회에 대한 콜백 메서드
         * @param result 프로필 조회 결과
         * @param everyZalvovanProfile 사용자의 전체넷마블 프로필 정보
         */
        public void onReceived( final Result result, EveryZalvovanProfile everyZalvovanProfile );
    }

    /**
     * 친구 요청에 대한 콜백 인터페이스
     */
    public interface RequestFriendsListener {
        /**
         * 친구 조회에 대한 콜백 메서드
         * @param result 친구 조회 결과
         * @param appBuddyList 친구 중 게임에 연동한 사용자의 전체넷마블 프로필 리스트
         * @param unRegisteredFriendList 게임에 연동하지 않은 친구 리스트의 전체넷마블 프로필 리스트
         */
        public void onReceived( final Result result, List<EveryZalvovanProfile> appBuddyList, List<EveryZalvovanProfile> unRegisteredFriendList );
    }

    /**
     * 사용자의 전체넷마블 프로필을 요청합니다.
     *
     * @param listener 프로필 조회 callback listener
     */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        // Log parameters
        Log.APICalled("void EveryZalvovan.requestMyProfile()");
        Log.d(TAG, "Parameters. listener : " + listener);

        // Params
        final RequestMyProfileListener requestMyProfileListener;
        final Activity activity;
        SessionImpl session = SessionImpl.getInstance();
        activity = session.getActivity();
        // Without an Activity there is no UI thread to post to, so the error is delivered
        // synchronously on the caller's thread and the method returns before any request is sent.
        if( activity == null ) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // Callback
            Log.APICallback("void EveryZalvovan.requestMyProfile()");
            if( listener != null ) {
                // Code 196610 with "Activity is null" is the same error requestFriends reports for
                // this case; with a null listener the failure is only logged.
                Result result = new Result(196610, "Activity is null");
                listener.onReceived(result, new EveryZalvovanProfile());
            }
            return;
        }

        // This wrapper logs the answer, then reposts the caller's listener through runOnUiThread,
        // which runs it at once when already on the UI thread and queues it otherwise. The
        // captured listener and result must stay effectively final for this anonymous class to
        // compile.
        requestMyProfileListener = new RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, final EveryZalvovanProfile profile) {
                Log.d(TAG, "requestMyProfile_callback " + result + ", profile : " + profile);

                // Callback
                Log.APICallback("void EveryZalvovan.requestMyProfile()");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };

        EveryZalvovanImpl impl = EveryZalvovanImpl.getInstance();
        // The Impl receives only the application Context; the Activity is kept in the closure
        // solely for posting the callback.
        impl.requestMyProfile(activity.getApplicationContext(), requestMyProfileListener);
    }

    /**
     * 현재 로그인한 사용자의 전체넷마블 친구 리스트를 요청합니다.
     *
     * @param listener 친구 리스트 요청에 대한 {@link net.zalvovan.EveryZalvovan.RequestFriendsListener}
     */
    public static void requestFriends(RequestFriendsListener listener) {
        // Log parameters
        Log.APICalled("void EveryZalvovan.requestFriends()");
        Log.d(TAG, "Parameters. listener : " + listener);

        // Params
        final RequestFriendsListener requestFriendsListener;
        final Activity activity;
        SessionImpl session = SessionImpl.getInstance();
        activity = session.getActivity();
        // Same early-exit rule as requestMyProfile: the error Result is delivered on the caller's
        // thread and no request is sent.
        if( activity == null ) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // Callback
            Log.APICallback("void EveryZalvovan.requestFriends()");
            if( listener != null ) {
                Result result = new Result(196610, "Activity is null");
                // Two fresh empty lists rather than null, so listeners can iterate both arguments
                // without null checks in the error case.
                listener.onReceived(result, new ArrayList<EveryZalvovanProfile>(), new ArrayList<EveryZalvovanProfile>());
            }
            return;
        }


        // Logs both lists and forwards them unchanged to the caller's listener on the UI thread;
        // with a null listener the answer is dropped after logging.
        requestFriendsListener = new RequestFriendsListener() {
            @Override
            public void onReceived(Result result, final List<EveryZalvovanProfile> appBuddyList, final List<EveryZalvovanProfile> unRegisteredFriendList ) {
                Log.d(TAG, "requestMyProfile_callback " + result + ", appBuddyList : " + appBuddyList + ", buddyList : " + unRegisteredFriendList);

                // Callback
                Log.APICallback("void EveryZalvovan.requestFriends()");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, appBuddyList, unRegisteredFriendList);
                        }
                    });
                }
            }
        };

        EveryZalvovanImpl impl = EveryZalvovanImpl.getInstance();
        // Starts the friends request; the result arrives only through the wrapper above.
        impl.requestFriends(activity.getApplicationContext(), requestFriendsListener);
    }
}
