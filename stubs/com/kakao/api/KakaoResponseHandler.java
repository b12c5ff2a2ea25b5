/*
 * Stand-in for the Kakao SDK's answer callback (the SDK is not here): each Kakao request ends in
 * exactly one of the two calls, on the main looper.
 */
package com.kakao.api;

import org.json.JSONObject;

public interface KakaoResponseHandler {
    void onComplete(JSONObject result);

    /** status is one of Kakao's STATUS_ constants. */
    void onError(int status, String message);
}
