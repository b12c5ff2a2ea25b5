/*
 * Stand-in for the Kakao SDK's com.kakao.api.Kakao and for Kakao's sign-in service (neither is
 * here). No network and no login page: login signs in the Kakao user a test has chosen with
 * setSignInUser (none chosen = the user cancels) and issues an access token, which the device keeps
 * in its preferences for later launches. Users are the records Kakao hands out (user_id, nickname,
 * profile_image_url, hashed_talk_user_id, message_blocked, supported_device); the signed-in user's
 * friends are those a test chose with setFriends. Messages and story posts are recorded. Every
 * request answers its handler once, on the main looper.
 */
package com.kakao.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Kakao {
    public static final String SDK_VERSION = "1.0.0";
    /** Error statuses: the user cancelled the login; no live session; the request is not allowed. */
    public static final int STATUS_CANCELED = -1, STATUS_UNAUTHORIZED = -401, STATUS_FORBIDDEN = -403;

    private static final String CLIENT_ID = "90017797";
    private static final String KEY_TOKEN = "accessToken";

    private static volatile JSONObject signInUser;
    private static volatile List<JSONObject> friends = new ArrayList<JSONObject>();
    private static volatile String executeUrl;
    /** Live access tokens and their users. */
    private static final Map<String, JSONObject> tokens = new ConcurrentHashMap<String, JSONObject>();
    private static final List<Map<String, Object>> messages = new CopyOnWriteArrayList<Map<String, Object>>();
    private static final List<Map<String, Object>> storyPosts = new CopyOnWriteArrayList<Map<String, Object>>();

    private final SharedPreferences preferences;

    public Kakao(Context context) {
        preferences = context.getSharedPreferences("com.kakao.api", Context.MODE_PRIVATE);
    }

    // ---- test-facing ----

    /** The user who signs in next; null makes the login end as a user cancel. */
    public static void setSignInUser(JSONObject user) {
        signInUser = user;
    }

    /** The friends of whoever is signed in. */
    public static void setFriends(JSONObject... users) {
        friends = new ArrayList<JSONObject>(Arrays.asList(users));
    }

    /** The launch parameters the app was started with (from a Kakao message or story link). */
    public static void setExecuteUrl(String url) {
        executeUrl = url;
    }

    /** Messages sent: sender, receiver, templateId, image (a Bitmap or null), executeUrl, tags. */
    public static List<Map<String, Object>> getMessages() {
        return new ArrayList<Map<String, Object>>(messages);
    }

    /** Story posts: user_id, image, message, executeUrl. */
    public static List<Map<String, Object>> getStoryPosts() {
        return new ArrayList<Map<String, Object>>(storyPosts);
    }

    // ---- SDK ----

    public String getClientId() {
        return CLIENT_ID;
    }

    public String getAccessToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public String getExecuteUrl() {
        return executeUrl;
    }

    /** Answers with the user's record. */
    public void login(KakaoResponseHandler handler) {
        JSONObject user = signInUser;
        if (user != null) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        answer(handler, user, STATUS_CANCELED, "The user cancelled the login.");
    }

    /** The login opens no activity here, so no activity result is the SDK's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The signed-in user's record. */
    public void localUser(KakaoResponseHandler handler) {
        answer(handler, user(), STATUS_UNAUTHORIZED, "No Kakao session.");
    }

    /** {"friends":[user records]}. */
    public void friends(KakaoResponseHandler handler) {
        JSONObject result = user() == null ? null
                : new JSONObject(Collections.singletonMap("friends", new JSONArray(friends)));
        answer(handler, result, STATUS_UNAUTHORIZED, "No Kakao session.");
    }

    /** Sends a template message to a friend who does not block messages. */
    public void sendMessage(String receiverId, String templateId, Bitmap image, String executeUrl,
            Map<String, String> tags, KakaoResponseHandler handler) {
        JSONObject user = user();
        if (user == null) {
            answer(handler, null, STATUS_UNAUTHORIZED, "No Kakao session.");
            return;
        }
        JSONObject receiver = null;
        for (JSONObject friend : friends)
            if (friend.optString("user_id").equals(receiverId))
                receiver = friend;
        if (receiver == null || receiver.optBoolean("message_blocked")) {
            answer(handler, null, STATUS_FORBIDDEN, "The receiver is no friend or blocks messages.");
            return;
        }
        messages.add(record("sender", user.optString("user_id"), "receiver", receiverId, "templateId", templateId,
                "image", image, "executeUrl", executeUrl, "tags", tags));
        answer(handler, new JSONObject(), 0, null);
    }

    public void postStory(Bitmap image, String message, String executeUrl, KakaoResponseHandler handler) {
        JSONObject user = user();
        if (user != null)
            storyPosts.add(record("user_id", user.optString("user_id"), "image", image, "message", message,
                    "executeUrl", executeUrl));
        answer(handler, user == null ? null : new JSONObject(), STATUS_UNAUTHORIZED, "No Kakao session.");
    }

    /** Ends the session on this device. */
    public void logout(KakaoResponseHandler handler) {
        endSession();
        answer(handler, new JSONObject(), 0, null);
    }

    /** Unlinks the signed-in user from the app, which ends the session. */
    public void unlink(KakaoResponseHandler handler) {
        JSONObject user = user();
        endSession();
        answer(handler, user == null ? null : new JSONObject(), STATUS_UNAUTHORIZED, "No Kakao session.");
    }

    private JSONObject user() {
        String token = getAccessToken();
        return token == null ? null : tokens.get(token);
    }

    private void endSession() {
        String token = getAccessToken();
        if (token != null)
            tokens.remove(token);
        preferences.edit().remove(KEY_TOKEN).commit();
    }

    private static Map<String, Object> record(Object... pairs) {
        Map<String, Object> record = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2)
            record.put((String) pairs[i], pairs[i + 1]);
        return record;
    }

    /** onComplete(result), or onError(status, message) when result is null; on the main looper. */
    private static void answer(final KakaoResponseHandler handler, final JSONObject result, final int status,
            final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (result != null)
                    handler.onComplete(result);
                else
                    handler.onError(status, message);
            }
        });
    }
}
