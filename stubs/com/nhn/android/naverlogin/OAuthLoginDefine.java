/*
 * Stand-in for the Naver login SDK's OAuthLoginDefine (the Naver SDK is not here).
 */
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
    /** Connect and read timeout of OAuthLogin.requestApi, in milliseconds. */
    public static int TIMEOUT = 10000;
}
