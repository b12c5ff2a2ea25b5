/*
 * Wraps the Kakao SDK as one shared object whose SDK client is created by initialize, which must
 * run before any other instance method because each one reads that client. Each request passes the
 * SDK an anonymous response handler that turns the SDK's answer into a Result for the caller's
 * listener, with failures mapped by error. Requests that return no data go through ResultHandler.
 * Sign-in and profile reads return the Kakao user, and requestFriends chains a second lookup
 * through FacebookImpl to tell friends who play from friends who don't.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Kakao.KakaoProfile;
import net.zalvovan.Kakao.PostStoryListener;
import net.zalvovan.Kakao.RequestFriendsListener;
import net.zalvovan.Kakao.RequestMyProfileListener;
import net.zalvovan.Kakao.SendMessageListener;
import net.zalvovan.Kakao.UnregisterListener;
import net.zalvovan.Result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Kakao channel on top of the Kakao SDK. Every call answers its callback exactly once, on the
 * thread the SDK or the auth server answers on.
 */
public class KakaoImpl {
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final KakaoImpl instance = new KakaoImpl();

    /**
     * Null until initialize runs. It is built from the application context, so the client never
     * receives the activity that was passed in.
     */
    private Kakao kakao;

    public static KakaoImpl getInstance() {
        return instance;
    }

    /**
     * On failure channelId is null; on success it is the decimal Kakao user ID.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String channelId);
    }

    public interface SignOutListener {
        void onSignOut(Result result);
    }

    /**
     * Answers a request that has no data of its own with its Result.
     */
    private abstract static class ResultHandler implements KakaoResponseHandler {
        /**
         * Both SDK paths end here, so any data in a successful response is dropped and only the
         * Result is reported.
         */
        abstract void onResult(Result result);

        public void onComplete(JSONObject data) {
            onResult(new Result(0, "Success"));
        }

        public void onError(int status, String message) {
            onResult(error(status, message));
        }
    }

    /**
     * A cancelled login is 131073 and a missing session 196609; any other failure is 65538.
     */
    private static Result error(int status, String message) {
        if (status == Kakao.STATUS_CANCELED) {
            return new Result(131073, message);
        }
        return new Result(status == Kakao.STATUS_UNAUTHORIZED ? 196609 : 65538, message);
    }

    public void initialize(Activity activity) {
        // A second call replaces the client, and its session state goes with it.
        kakao = new Kakao(activity.getApplicationContext());
    }

    /**
     * The channel ID is the Kakao user ID.
     */
    private KakaoResponseHandler signInHandler(final SignInCallback callback) {
        return new KakaoResponseHandler() {
            public void onComplete(JSONObject user) {
                // optLong gives 0 when "user_id" is missing, so the ID becomes "0" rather than
                // null. For example, user_id 12345 becomes "12345".
                callback.onSignIn(new Result(0, "Success"), Long.toString(user.optLong("user_id")));
            }

            public void onError(int status, String message) {
                callback.onSignIn(error(status, message), null);
            }
        };
    }

    /**
     * Restores the session saved on this device, without any UI.
     */
    public void persistedSignIn(Context context, SignInCallback callback) {
        // Uses the same handler as signIn, so both report the channel ID and errors the same way.
        kakao.localUser(signInHandler(callback));
    }

    public void signIn(Activity activity, SignInCallback callback) {
        // The SDK receives activity results only through onActivityResult below, so the host
        // activity must forward them.
        kakao.login(signInHandler(callback));
    }

    public void signOut(Context context, final SignOutListener listener) {
        kakao.logout(new ResultHandler() {
            void onResult(Result result) {
                listener.onSignOut(result);
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        kakao.onActivityResult(requestCode, resultCode, data);
    }

    public String getAccessToken() {
        return kakao.getAccessToken();
    }

    public String getClientId() {
        return kakao.getClientId();
    }

    public String getVersion() {
        return Kakao.SDK_VERSION;
    }

    /**
     * The profile carries the current player ID; on failure it is an empty profile.
     */
    public void requestMyProfile(Context context, final RequestMyProfileListener listener) {
        kakao.localUser(new KakaoResponseHandler() {
            public void onComplete(JSONObject user) {
                KakaoProfile profile = new KakaoProfile(user);
                // The player ID comes from the current session, not from the Kakao response.
                profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                listener.onReceived(new Result(0, "Success"), profile);
            }

            public void onError(int status, String message) {
                // An empty profile rather than null, so the listener needs no null check.
                listener.onReceived(error(status, message), new KakaoProfile());
            }
        });
    }

    /**
     * Friends who play the game (the auth server knows a player for their Kakao ID) come first, with
     * that player ID; the others come second. On failure both lists are empty.
     */
    public void requestFriends(final Context context, final RequestFriendsListener listener) {
        kakao.friends(new KakaoResponseHandler() {
            public void onComplete(JSONObject result) {
                // Keyed by Kakao ID and in the SDK's order. A friend listed twice keeps the first
                // position, but the later profile replaces the earlier one.
                Map<String, KakaoProfile> friends = new LinkedHashMap<String, KakaoProfile>();
                JSONArray array = result.optJSONArray("friends");
                for (int i = 0; i < array.length(); i++) {
                    KakaoProfile profile = new KakaoProfile(array.optJSONObject(i));
                    friends.put(profile.getKakaoID(), profile);
                }
                // The listener is answered from requestPlayers, not here.
                requestPlayers(context, friends, listener);
            }

            public void onError(int status, String message) {
                listener.onReceived(error(status, message), new ArrayList<KakaoProfile>(), new ArrayList<KakaoProfile>());
            }
        });
    }

    private void requestPlayers(Context context, final Map<String, KakaoProfile> friends, final RequestFriendsListener listener) {
        // The set of Kakao IDs is the lookup key. The returned map goes from Kakao ID to player
        // ID.
        FacebookImpl.requestPlayerIDs(Channel.Kakao, friends.keySet(), new FacebookImpl.PlayerIDsListener() {
            @Override
            public void onReceived(Result result, Map<String, String> playerIDs) {
                List<KakaoProfile> appBuddyList = new ArrayList<KakaoProfile>();
                List<KakaoProfile> buddyList = new ArrayList<KakaoProfile>();
                // On failure both lists stay empty, and the lookup's Result is passed through.
                if (result.isSuccess()) {
                    for (KakaoProfile profile : friends.values()) {
                        String playerID = playerIDs.get(profile.getKakaoID());
                        // isEmpty covers both an ID that is missing from the map and an empty one.
                        // With friends 111 and 222 and playerIDs {111: p9}, 111 gets player ID p9
                        // and goes first, and 222 goes to buddyList.
                        if (TextUtils.isEmpty(playerID)) {
                            buddyList.add(profile);
                        } else {
                            profile.setPlayerID(playerID);
                            appBuddyList.add(profile);
                        }
                    }
                    // Only the count of friends who don't play is logged. The second count is
                    // always 0.
                    ZalvovanLog.getBuddyList(buddyList.size(), 0, Channel.Kakao);
                }
                listener.onReceived(result, appBuddyList, buddyList);
            }
        });
    }

    /**
     * A template message to a friend; image is null for a text-only message.
     */
    public void sendMessage(Context context, KakaoProfile receiver, String templateID, Bitmap image, String executeUrl, Map<String, String> tags, final SendMessageListener listener) {
        // The message is addressed by the receiver's Kakao ID.
        kakao.sendMessage(receiver.getKakaoID(), templateID, image, executeUrl, tags, new ResultHandler() {
            void onResult(Result result) {
                listener.onSend(result);
            }
        });
    }

    public void postStory(Activity activity, Bitmap image, String message, String executeUrl, final PostStoryListener listener) {
        kakao.postStory(image, message, executeUrl, new ResultHandler() {
            void onResult(Result result) {
                listener.onPost(result);
            }
        });
    }

    /**
     * The launch parameters of a Kakao link the app was started from.
     */
    public String getExecuteUrl() {
        return kakao.getExecuteUrl();
    }

    public void unregister(Context context, final UnregisterListener listener) {
        kakao.unlink(new ResultHandler() {
            void onResult(Result result) {
                listener.onUnregister(result);
            }
        });
    }
}
