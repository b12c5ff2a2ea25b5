package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.GooglePlus;
import net.zalvovan.GooglePlus.GooglePlusProfile;
import net.zalvovan.Log;
import net.zalvovan.Result;

/**
 * Google+ channel on one GoogleApiClient with the Plus and Games APIs, built at the first
 * sign-in. The channel ID is the Games player id (the id UnityPluginZalvovanS.getChannelId
 * compares), the channel token an OAuth access token of the account for the client's scopes.
 * Friends are matched to players by their Plus ids against the googleKey the server keeps, which
 * is the Games player id: the match holds for accounts whose Games player id is their Plus id.
 * Play services calls back on the main looper; the listeners here may be called on any thread.
 */
public class GooglePlusImpl {
    private static final String TAG = GooglePlusImpl.class.getName();

    /** Request code of a resolution; SessionImpl hands its result back to onActivityResult. */
    private static final int REQUEST_CODE_RESOLVE_ERR = 20140709;
    /**
     * GoogleAuthUtil's scope form: "oauth2:" followed by space-separated scopes. The token covers
     * both APIs the client is built with.
     */
    private static final String TOKEN_SCOPE = "oauth2:" + Plus.SCOPE_PLUS_LOGIN + " " + Games.SCOPE_GAMES;

    private static GooglePlusImpl instance = new GooglePlusImpl();

    /**
     * These fields are written on the caller's thread and read on the pool thread and in Play
     * services callbacks.
     */
    private volatile GoogleApiClient client;
    private volatile Activity activity;
    private volatile Bundle connectionHint;
    /** The sign-in waiting for the client, at most one. */
    private SignInCallback signInCallback;

    public static GooglePlusImpl getInstance() {
        return instance;
    }

    public interface SignInCallback {
        void onSignIn(Result result, String identityValue, String token);
    }

    public interface SignOutListener {
        void onSignOut(Result result);
    }

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle hint) {
            Log.d(TAG, "onConnected " + hint);
            connectionHint = hint;
            finishSignIn();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended " + cause);
        }
    };

    /** Starts the resolution with REQUEST_CODE_RESOLVE_ERR, or fails the pending sign-in. */
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.d(TAG, "onConnectionFailed " + result.getErrorCode());
            if (result.hasResolution()) {
                try {
                    // Uses the activity of the latest signIn. The sign-in stays pending until
                    // onActivityResult answers it.
                    result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
                    return;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, e.toString());
                }
            }
            // Reached with no resolution, or when starting it failed. If no sign-in is pending,
            // nothing is reported.
            answerSignIn(takeSignInCallback(), new Result(65538, "GooglePlus connection failed : " + result.getErrorCode()), null, null);
        }
    };

    /**
     * Check and set happen under one lock, so two concurrent sign-ins cannot both register.
     */
    private synchronized boolean putSignInCallback(SignInCallback callback) {
        if (signInCallback != null) {
            return false;
        }
        signInCallback = callback;
        return true;
    }

    /**
     * Take-and-clear means a pending sign-in is answered once, by whichever path takes it first.
     */
    private synchronized SignInCallback takeSignInCallback() {
        SignInCallback callback = signInCallback;
        signInCallback = null;
        return callback;
    }

    private static void answerSignIn(SignInCallback callback, Result result, String identityValue, String token) {
        Log.d(TAG, "signIn result " + result + ", identityValue : " + identityValue);
        if (callback != null) {
            callback.onSignIn(result, identityValue, token);
        }
    }

    /**
     * Connects the client (a connected one answers at once) and reports the Games player id and
     * an access token. A sign-in while another is pending gets 196614.
     */
    public void signIn(Activity activity, SignInCallback callback) {
        if (!putSignInCallback(callback)) {
            // Only the refused callback is answered. The pending sign-in is left waiting.
            answerSignIn(callback, new Result(196614, "GooglePlus signIn is already in progress"), null, null);
            return;
        }
        this.activity = activity;
        if (client == null) {
            // Built once, with the first activity as context. Later sign-ins reuse this client and
            // only replace activity.
            client = new GoogleApiClient.Builder(activity)
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
        }
        if (client.isConnected()) {
            // An already connected client does not call onConnected again, so the sign-in is
            // finished here.
            finishSignIn();
        } else {
            client.connect();
        }
    }

    /** Reads the player id and fetches the token (a blocking call) on the pool thread. */
    private void finishSignIn() {
        // If nothing is pending, as when the client reconnects after a suspension, onConnected
        // does nothing.
        final SignInCallback callback = takeSignInCallback();
        if (callback == null) {
            return;
        }
        // GoogleAuthUtil.getToken blocks and must not run on the main thread.
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Result result = new Result(0, "Success");
                String playerId = null;
                String token = null;
                try {
                    playerId = Games.Players.getCurrentPlayerId(client);
                    token = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(client), TOKEN_SCOPE);
                } catch (Exception e) {
                    // Any failure is answered with whatever was read, so playerId can be set while
                    // token is null.
                    result = new Result(65538, "GooglePlus token error : " + e);
                }
                answerSignIn(callback, result, playerId, token);
            }
        });
    }

    /** Clears the default account and disconnects, so the next sign-in asks for an account. */
    public void signOut(SignOutListener listener) {
        // A client that is not connected is left alone. The listener gets success either way.
        if (isConnected()) {
            Plus.AccountApi.clearDefaultAccount(client);
            client.disconnect();
        }
        listener.onSignOut(new Result(0, "Success"));
    }

    /** The resolution's result: reconnect on RESULT_OK, else the pending sign-in is canceled. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
        // Any result other than RESULT_OK counts as cancel. On RESULT_OK the pending sign-in waits
        // for onConnected or another failure.
        if (resultCode == Activity.RESULT_OK) {
            client.connect();
        } else {
            answerSignIn(takeSignInCallback(), new Result(131073, "User canceled GooglePlus signIn"), null, null);
        }
    }

    private boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** The current Plus person, with this session's player ID. */
    public void requestMyProfile(Context context, GooglePlus.RequestMyProfileListener listener) {
        // getCurrentPerson can return null even on a connected client, and both cases answer
        // 196609.
        Person person = isConnected() ? Plus.PeopleApi.getCurrentPerson(client) : null;
        if (person == null) {
            listener.onReceived(new Result(196609, "Not signed in to GooglePlus"), new GooglePlusProfile());
            return;
        }
        GooglePlusProfile profile = new GooglePlusProfile(person);
        profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
        listener.onReceived(new Result(0, "Success"), profile);
    }

    /** The visible people: those who are players (with player IDs) first, the rest second. */
    public void requestFriends(Context context, final GooglePlus.RequestFriendsListener listener) {
        if (!isConnected()) {
            listener.onReceived(new Result(196609, "Not signed in to GooglePlus"), new ArrayList<GooglePlusProfile>(), new ArrayList<GooglePlusProfile>());
            return;
        }
        Plus.PeopleApi.loadVisible(client, People.OrderBy.ALPHABETICAL, null).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
            @Override
            public void onResult(People.LoadPeopleResult peopleResult) {
                if (!peopleResult.getStatus().isSuccess()) {
                    Result result = new Result(65538, "GooglePlus loadVisible failed : " + peopleResult.getStatus());
                    listener.onReceived(result, new ArrayList<GooglePlusProfile>(), new ArrayList<GooglePlusProfile>());
                    return;
                }
                final Map<String, GooglePlusProfile> people = new LinkedHashMap<String, GooglePlusProfile>();
                PersonBuffer buffer = peopleResult.getPersonBuffer();
                for (int i = 0; i < buffer.getCount(); i++) {
                    // People are keyed by Plus id in alphabetical order. All reads from the buffer
                    // happen before close.
                    people.put(buffer.get(i).getId(), new GooglePlusProfile(buffer.get(i)));
                }
                buffer.close();
                FacebookImpl.requestPlayerIDs(Channel.GooglePlus, people.keySet(), new FacebookImpl.PlayerIDsListener() {
                    @Override
                    public void onReceived(Result result, Map<String, String> playerIDs) {
                        List<GooglePlusProfile> appBuddyList = new ArrayList<GooglePlusProfile>();
                        List<GooglePlusProfile> buddyList = new ArrayList<GooglePlusProfile>();
                        if (result.isSuccess()) {
                            for (GooglePlusProfile profile : people.values()) {
                                // A null player ID marks someone who is not a player, and that
                                // decides which list they join.
                                profile.setPlayerID(playerIDs.get(profile.getGooglePlusID()));
                                (profile.getPlayerID() == null ? buddyList : appBuddyList).add(profile);
                            }
                            // Logs the count of people who are not players.
                            ZalvovanLog.getBuddyList(buddyList.size(), 0, Channel.GooglePlus);
                        }
                        listener.onReceived(result, appBuddyList, buddyList);
                    }
                });
            }
        });
    }

    /** The connection hint of the last onConnected. */
    public Bundle getConnectionHint() {
        // Null until the first onConnected.
        return connectionHint;
    }

    public GoogleApiClient getGooglePlusClient() {
        return client;
    }
}
