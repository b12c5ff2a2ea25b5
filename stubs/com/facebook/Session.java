/*
 * Stand-in for the Facebook SDK 3.x class com.facebook.Session (the SDK is not here). No network
 * and no login screen: a login signs in FacebookStandIn.user at once. Callbacks arrive on the
 * main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, null, callback);
    }

    /**
     * Reopens the cached sign-in; else, if allowLoginUI, signs in FacebookStandIn.user, or fails
     * as cancelled when there is none; else stays closed. Permissions are all granted.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session();
        session.callbacks.add(callback);
        activeSession = session;
        if (FacebookStandIn.signedIn == null && allowLoginUI) {
            if (FacebookStandIn.user == null) {
                session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
                return session;
            }
            FacebookStandIn.signedIn = FacebookStandIn.user;
        }
        // Without a cached sign-in and without login UI this stub returns a closed session; the
        // SDK returns null then.
        if (FacebookStandIn.signedIn == null) {
            session.setState(SessionState.CLOSED, null);
        } else {
            session.accessToken = "token-" + FacebookStandIn.signedIn.id;
            // The SDK passes through OPENING before OPENED; this stub goes straight to OPENED.
            session.setState(SessionState.OPENED, null);
        }
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApplicationId() {
        return FacebookStandIn.appId;
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        FacebookStandIn.signedIn = null;
        accessToken = null;
        setState(SessionState.CLOSED, null);
    }

    /** The stand-in's login shows no activity, so no result is its own. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> list = new ArrayList<StatusCallback>(callbacks);
        FacebookStandIn.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : list) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
