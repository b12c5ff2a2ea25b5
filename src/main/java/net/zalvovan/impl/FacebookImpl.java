/*
 * Wraps Facebook Graph requests and the requests dialog over the active open Facebook session, and
 * answers each call through its listener with a Result. Graph requests are wrapped in a
 * RequestBatch that is built and started on the session activity's UI thread, and a Graph error
 * becomes a 65538 result. Friend and inviter lists map Facebook IDs to the game's player IDs
 * through requestPlayerIDs, which asks the auth server via SessionNetwork.profiles.
 * requestInviters fills inviterRequests, and deleteInviters depends on it: it deletes only the
 * requests of player IDs found by the last successful requestInviters, and removes them as it
 * goes.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Facebook;
import net.zalvovan.Facebook.FacebookProfile;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook features on the open Facebook session (Graph requests and the requests dialog). The
 * player IDs of Facebook users come from the auth server's /profiles. Without an open session
 * each call answers 196609. Listeners are called once, on any thread.
 */
public class FacebookImpl {
    private static final String TAG = FacebookImpl.class.getName();

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static FacebookImpl instance = new FacebookImpl();

    /** App request ids received from each inviter, by the inviter's player ID (last requestInviters). */
    private final Map<String, List<String>> inviterRequests = new ConcurrentHashMap<String, List<String>>();

    public static FacebookImpl getInstance() {
        return instance;
    }

    /** Answer of requestPlayerIDs: player ID by channel user id, null on failure. */
    interface PlayerIDsListener {
        void onReceived(Result result, Map<String, String> playerIDs);
    }

    /**
     * Asks the auth server which players hold the given channel user ids (also used by
     * GooglePlusImpl). Ids no player holds are absent from the map.
     */
    static void requestPlayerIDs(final Channel channel, Collection<String> channelIDs, final PlayerIDsListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                // A transport or HTTP failure is passed on unchanged, with a null map.
                if (!result.isSuccess()) {
                    listener.onReceived(result, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The auth server's own result code is separate from HTTP success, and a
                    // missing code reads as -1; for example, resultCode 500 becomes 65538 with the
                    // server's message.
                    int resultCode = jsonObject.optInt("resultCode", -1);
                    if (200 != resultCode) {
                        String msg = "auth server error. resultCode : " + resultCode + ", resultMessage : " + jsonObject.optString("resultMessage");
                        listener.onReceived(new Result(65538, msg), null);
                        return;
                    }
                    // getJSONObject and getJSONArray throw when resultData or players is missing,
                    // which the catch below reports as 196613.
                    JSONArray players = jsonObject.getJSONObject("resultData").getJSONArray("players");
                    Map<String, String> playerIDs = new HashMap<String, String>();
                    for (int i = 0; i < players.length(); i++) {
                        JSONObject player = players.getJSONObject(i);
                        // The channel names the field that holds its user id, so the same parsing
                        // serves both Facebook and GooglePlusImpl.
                        String channelID = player.optString(channel.getIdKey());
                        String playerID = player.optString("playerId");
                        // An entry missing either id is skipped, and a later entry for the same
                        // channel id overwrites an earlier one.
                        if (!TextUtils.isEmpty(channelID) && !TextUtils.isEmpty(playerID)) {
                            playerIDs.put(channelID, playerID);
                        }
                    }
                    listener.onReceived(new Result(0, "Success"), playerIDs);
                } catch (JSONException e) {
                    listener.onReceived(new Result(196613, e.getMessage()), null);
                }
            }
        };
        // The ids are copied into a new list, and the listener runs when the HTTP task completes.
        SessionNetwork.profiles(session.getApplicationContext(), session.getUrl("authUrl"), session.getDeviceKey(),
                session.getPlayerID(), channel.getChannelCode(), Configuration.getGameCode(),
                new ArrayList<String>(channelIDs), session.getGameToken(), httpAsyncTaskListener);
    }

    /** The active Facebook session if it is open, else null. */
    private static Session openSession() {
        Session session = Session.getActiveSession();
        // A session that exists but is not open counts as none.
        return session != null && session.isOpened() ? session : null;
    }

    private static Result notOpened() {
        return new Result(196609, "Facebook session is not opened");
    }

    /** The response's Graph error as a failed Result, or null when it has none. */
    private static Result error(Response response) {
        FacebookRequestError error = response.getError();
        // Every kind of Graph error maps to the same 65538 code, carrying the error's text.
        return error == null ? null : new Result(65538, error.toString());
    }

    /** Runs the requests as one batch started on the UI thread, as SessionImpl does. */
    private static void execute(final List<Request> requests) {
        // The batch is assembled inside the runnable, so the list handed in is read later on the
        // UI thread and must not change after this call.
        SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestBatch batch = new RequestBatch();
                // The configured timeout is in seconds and RequestBatch takes milliseconds; for
                // example, 30 becomes 30000.
                batch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
                for (Request request : requests) {
                    batch.add(request);
                }
                batch.executeAsync();
            }
        });
    }

    private static void execute(Session session, String graphPath, Bundle params, HttpMethod method, Request.Callback callback) {
        execute(Arrays.asList(new Request(session, graphPath, params, method, callback)));
    }

    /** GET me: the user's Facebook ID and name, with this session's player ID. */
    public void requestMyProfile(final Facebook.RequestMyProfileListener listener) {
        Session session = openSession();
        if (session == null) {
            // Both here and on a Graph error, the listener gets an empty profile rather than null.
            listener.onReceived(notOpened(), new FacebookProfile());
            return;
        }
        execute(session, "me", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "me callback " + response);
                Result error = error(response);
                if (error != null) {
                    listener.onReceived(error, new FacebookProfile());
                    return;
                }
                // optString yields an empty string for a missing id or name.
                JSONObject me = response.getGraphObject().getInnerJSONObject();
                // The player ID is this session's own and is not looked up.
                FacebookProfile profile = new FacebookProfile(SessionImpl.getInstance().getPlayerID(), me.optString("id"), me.optString("name"));
                listener.onReceived(new Result(0, "Success"), profile);
            }
        });
    }

    /**
     * GET me/friends, then the friends' player IDs. Every friend is listed; one without a player
     * keeps an empty player ID.
     */
    public void requestFBFriends(final Facebook.RequestFriendsListener listener) {
        Session session = openSession();
        if (session == null) {
            listener.onReceived(notOpened(), new ArrayList<FacebookProfile>());
            return;
        }
        execute(session, "me/friends", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "me/friends callback " + response);
                Result error = error(response);
                if (error != null) {
                    listener.onReceived(error, new ArrayList<FacebookProfile>());
                    return;
                }
                // The LinkedHashMap keeps Graph order; a repeated id keeps its first position but
                // takes its last name.
                final Map<String, FacebookProfile> friends = new LinkedHashMap<String, FacebookProfile>();
                JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                // A missing data array gives an empty map, which still goes to requestPlayerIDs.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject friend = data.optJSONObject(i);
                    String id = friend.optString("id");
                    friends.put(id, new FacebookProfile("", id, friend.optString("name")));
                }
                requestPlayerIDs(Channel.Facebook, friends.keySet(), new PlayerIDsListener() {
                    @Override
                    public void onReceived(Result result, Map<String, String> playerIDs) {
                        List<FacebookProfile> list = new ArrayList<FacebookProfile>();
                        // On failure the list stays empty and the lookup's result is passed on.
                        if (result.isSuccess()) {
                            for (FacebookProfile friend : friends.values()) {
                                // A friend with no match keeps the empty player ID set when it was
                                // added.
                                if (playerIDs.containsKey(friend.getFacebookID())) {
                                    friend.setPlayerID(playerIDs.get(friend.getFacebookID()));
                                }
                                list.add(friend);
                            }
                            // The first count is the number of friends without a player; for
                            // example, 10 friends with 4 matched gives 6.
                            ZalvovanLog.getBuddyList(friends.size() - playerIDs.size(), 0, Channel.Facebook);
                        }
                        listener.onReceived(result, list);
                    }
                });
            }
        });
    }

    /**
     * Shows the requests dialog on the session's activity and reports the Facebook IDs invited. A
     * cancel gives 131073 and an empty list.
     */
    public void inviteFriends(String message, String title, final Facebook.InviteFriendsListener listener) {
        final Session session = openSession();
        if (session == null) {
            listener.onInvite(notOpened(), new ArrayList<String>());
            return;
        }
        // The dialog needs an Activity, taken from SessionImpl because the Facebook session does
        // not supply one.
        final Activity activity = SessionImpl.getInstance().getActivity();
        final Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("title", title);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WebDialog.RequestsDialogBuilder(activity, session, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        Log.d(TAG, "requests dialog values : " + values + ", error : " + error);
                        List<String> facebookIDList = new ArrayList<String>();
                        Result result;
                        // Because && binds tighter than ||, a dialog that closes without error and
                        // without a request value also counts as a cancel.
                        if (error instanceof FacebookOperationCanceledException || error == null && values.getString("request") == null) {
                            result = new Result(131073, "User canceled the requests dialog");
                        } else if (error != null) {
                            result = new Result(65538, error.toString());
                        } else {
                            // Recipients arrive as to[0], to[1] and so on, and the loop stops at
                            // the first missing index; for example, to[0] and to[1] give two IDs.
                            for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
                                facebookIDList.add(values.getString("to[" + i + "]"));
                            }
                            result = new Result(0, "Success");
                        }
                        listener.onInvite(result, facebookIDList);
                    }
                }).build().show();
            }
        });
    }

    /**
     * GET me/apprequests: the senders who are players, each once. Their request ids are kept by
     * player ID for deleteInviters.
     */
    public void requestInviters(final Facebook.RequestInvitersListener listener) {
        Session session = openSession();
        if (session == null) {
            listener.onReceived(notOpened(), new ArrayList<FacebookProfile>());
            return;
        }
        execute(session, "me/apprequests", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "me/apprequests callback " + response);
                Result error = error(response);
                if (error != null) {
                    listener.onReceived(error, new ArrayList<FacebookProfile>());
                    return;
                }
                final Map<String, FacebookProfile> inviters = new LinkedHashMap<String, FacebookProfile>();
                // A sender's request ids are collected under one key, so several requests from the
                // same person make one inviter.
                final Map<String, List<String>> requestIDs = new HashMap<String, List<String>>();
                JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject request = data.optJSONObject(i);
                    JSONObject from = request.optJSONObject("from");
                    // A request with no sender is skipped.
                    if (from == null) {
                        continue;
                    }
                    String id = from.optString("id");
                    if (!inviters.containsKey(id)) {
                        inviters.put(id, new FacebookProfile("", id, from.optString("name")));
                        requestIDs.put(id, new ArrayList<String>());
                    }
                    // For example, r1 from A, r2 from B and r3 from A give inviters A and B, with
                    // A mapped to [r1, r3] and B to [r2].
                    requestIDs.get(id).add(request.optString("id"));
                }
                requestPlayerIDs(Channel.Facebook, inviters.keySet(), new PlayerIDsListener() {
                    @Override
                    public void onReceived(Result result, Map<String, String> playerIDs) {
                        List<FacebookProfile> list = new ArrayList<FacebookProfile>();
                        if (result.isSuccess()) {
                            // The map is cleared only on success, so a failed lookup leaves the
                            // previous inviters available to deleteInviters.
                            inviterRequests.clear();
                            for (FacebookProfile inviter : inviters.values()) {
                                String playerID = playerIDs.get(inviter.getFacebookID());
                                // A sender with no player is left out of both the list and
                                // inviterRequests.
                                if (playerID != null) {
                                    inviter.setPlayerID(playerID);
                                    inviterRequests.put(playerID, requestIDs.get(inviter.getFacebookID()));
                                    list.add(inviter);
                                }
                            }
                        }
                        listener.onReceived(result, list);
                    }
                });
            }
        });
    }

    /**
     * DELETEs the app requests of the given inviters (player IDs from the last requestInviters).
     * An unknown player ID gives 196610 and deletes nothing.
     */
    public void deleteInviters(List<String> playerIDList, final Facebook.DeleteInvitersListener listener) {
        Session session = openSession();
        if (session == null) {
            listener.onDelete(notOpened());
            return;
        }
        // Every id is checked before anything is deleted, so one unknown id fails the whole call
        // and leaves inviterRequests untouched.
        for (String playerID : playerIDList) {
            if (!inviterRequests.containsKey(playerID)) {
                listener.onDelete(new Result(196610, "No app request from player " + playerID));
                return;
            }
        }
        final List<Request> requests = new ArrayList<Request>();
        Request.Callback callback = new Request.Callback() {
            // This single callback instance serves every request in the batch, so completed counts
            // the responses and failure keeps the first error. For example, with 3 requests where
            // the second fails, the listener gets that error once the third completes.
            private int completed;
            private Result failure;

            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "delete app request callback " + response);
                if (failure == null) {
                    failure = error(response);
                }
                if (++completed == requests.size()) {
                    listener.onDelete(failure == null ? new Result(0, "Success") : failure);
                }
            }
        };
        for (String playerID : playerIDList) {
            // remove takes the ids out of inviterRequests before the deletes run, so they are gone
            // even if a delete later fails.
            for (String requestID : inviterRequests.remove(playerID)) {
                requests.add(new Request(session, requestID, null, HttpMethod.DELETE, callback));
            }
        }
        // With no requests the callback would never fire, for example when playerIDList is empty
        // or the inviters had no ids, so success is answered here.
        if (requests.isEmpty()) {
            listener.onDelete(new Result(0, "Success"));
            return;
        }
        // The list is complete before execute, so requests.size() in the callback is the final
        // count.
        execute(requests);
    }

    /** POSTs the image with the message to me/photos. */
    public void postPhoto(String message, Bitmap image, Facebook.PostPhotoListener listener) {
        Bundle params = new Bundle();
        params.putString("message", message);
        // The bitmap is passed as the picture parameter of the upload.
        params.putParcelable("picture", image);
        post("me/photos", params, listener);
    }

    /** POSTs the non-empty fields to me/feed. */
    public void postStatusUpdate(String message, String name, String picture, String link, String caption, String description, final Facebook.PostStatusUpdateListener listener) {
        // Names sit at even indexes with their values after them; for example, an empty link and a
        // null caption are both left out.
        String[] fields = { "message", message, "name", name, "picture", picture, "link", link, "caption", caption, "description", description };
        Bundle params = new Bundle();
        for (int i = 0; i < fields.length; i += 2) {
            if (!TextUtils.isEmpty(fields[i + 1])) {
                params.putString(fields[i], fields[i + 1]);
            }
        }
        // This adapts the listener to the one post accepts, passing the result straight through.
        post("me/feed", params, new Facebook.PostPhotoListener() {
            @Override
            public void onPost(Result result) {
                listener.onPost(result);
            }
        });
    }

    private void post(String graphPath, Bundle params, final Facebook.PostPhotoListener listener) {
        Session session = openSession();
        if (session == null) {
            listener.onPost(notOpened());
            return;
        }
        execute(session, graphPath, params, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "post callback " + response);
                Result error = error(response);
                // Success means only that there was no Graph error; the response body is not read.
                listener.onPost(error == null ? new Result(0, "Success") : error);
            }
        });
    }
}
