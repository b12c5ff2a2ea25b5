/*
 * Stand-in for the Naver login SDK's OAuthLoginHandler (the Naver SDK is not here).
 * OAuthLogin calls run on the main looper when a sign-in ends.
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean isSuccess);
}
