/*
 * Stand-in state for the Facebook SDK 3.x stand-ins in this package (the SDK is not here). No
 * network: a test chooses the user a login signs in, and the Graph answers come from the state
 * held here. Not part of the SDK.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookStandIn {
    /** The app id Session.getApplicationId answers and the app of the me/ids_for_business entry. */
    public static String appId = "100";
    /** The user an interactive login signs in; null: the user cancels the login. */
    public static User user;
    /** The signed-in user whose token is cached (a login without UI reopens it); null: signed out. */
    public static User signedIn;
    /** App requests sent through the requests dialog, each {"id","message","from":{"id","name"},"to":{"id"}}. */
    public static final List<JSONObject> appRequests = new ArrayList<JSONObject>();
    /** POSTs to me/photos and me/feed, in order: each the request's parameters plus "graphPath". */
    public static final List<Bundle> posts = new ArrayList<Bundle>();

    private static int lastId;

    public static class User {
        public final String id;
        public final String name;
        /** Friends, id to name. */
        public final Map<String, String> friends = new LinkedHashMap<String, String>();

        public User(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public User friend(String id, String name) {
            friends.put(id, name);
            return this;
        }
    }

    /** Forgets the users, the active session, the app requests and the posts. */
    public static void reset() {
        user = null;
        signedIn = null;
        appRequests.clear();
        posts.clear();
        Session.activeSession = null;
    }

    /**
     * The requests dialog's Send: records an app request from the signed-in user to each id of
     * params "to" (a comma list), or else to each friend, and returns the dialog's values.
     */
    public static Bundle sendAppRequests(Bundle params) {
        String id = nextId();
        Bundle values = new Bundle();
        values.putString("request", id);
        String to = params.getString("to");
        Collection<String> ids = TextUtils.isEmpty(to) ? signedIn.friends.keySet() : Arrays.asList(to.split(","));
        int i = 0;
        for (String recipient : ids) {
            recipient = recipient.trim();
            values.putString("to[" + i++ + "]", recipient);
            try {
                appRequests.add(new JSONObject().put("id", id).put("message", params.getString("message"))
                        .put("from", new JSONObject().put("id", signedIn.id).put("name", signedIn.name))
                        .put("to", new JSONObject().put("id", recipient)));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return values;
    }

    static String nextId() {
        return String.valueOf(++lastId);
    }

    /** Runs r on the main looper, where the SDK delivers its callbacks. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
