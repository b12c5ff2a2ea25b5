/*
 * Stand-in for the Facebook SDK 3.x class com.facebook.Request (the SDK is not here). No network:
 * the Graph paths the project asks for are answered from FacebookStandIn's state for the signed-in
 * user: GET me, me/ids_for_business, me/friends, me/apprequests; POST me/photos, me/feed;
 * DELETE <app request id>.
 */
package com.facebook;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * run is not an SDK method: RequestBatch.executeAsync posts it to the main looper, and the
     * answer comes from memory.
     */
    void run() {
        try {
            callback.onCompleted(answer());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private Response answer() throws JSONException {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(190, "OAuthException", "Error validating access token"));
        }
        final FacebookStandIn.User me = FacebookStandIn.signedIn;
        final String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        boolean get = httpMethod == HttpMethod.GET;
        JSONObject json = new JSONObject();
        JSONArray data = new JSONArray();
        if (get && path.equals("me")) {
            json.put("id", me.id).put("name", me.name);
        } else if (get && path.equals("me/ids_for_business")) {
            JSONObject app = new JSONObject().put("id", session.getApplicationId());
            json.put("data", data.put(new JSONObject().put("id", me.id).put("app", app)));
        } else if (get && path.equals("me/friends")) {
            for (Map.Entry<String, String> friend : me.friends.entrySet()) {
                data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
            }
            json.put("data", data);
        } else if (get && path.equals("me/apprequests")) {
            for (JSONObject request : FacebookStandIn.appRequests) {
                if (me.id.equals(request.getJSONObject("to").getString("id"))) {
                    data.put(request);
                }
            }
            json.put("data", data);
        } else if (httpMethod == HttpMethod.POST && (path.equals("me/photos") || path.equals("me/feed"))) {
            Bundle post = new Bundle(parameters);
            post.putString("graphPath", path);
            FacebookStandIn.posts.add(post);
            json.put("id", me.id + "_" + FacebookStandIn.nextId());
        } else if (httpMethod == HttpMethod.DELETE && FacebookStandIn.appRequests.removeIf(
                r -> r.optString("id").equals(path) && me.id.equals(r.optJSONObject("to").optString("id")))) {
            json.put("success", true);
        } else {
            // Any other path or method, or a DELETE of a request not sent to the signed-in user,
            // gets error 100 here, while the SDK sends every request to Graph.
            return new Response(null, new FacebookRequestError(100, "GraphMethodException", "Unsupported " + httpMethod + " request: " + path));
        }
        return new Response(json, null);
    }
}
