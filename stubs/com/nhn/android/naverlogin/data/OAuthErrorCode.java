/*
 * Stand-in for the Naver login SDK's OAuthErrorCode (the Naver SDK is not here).
 */
package com.nhn.android.naverlogin.data;

/**
 * Holds only two of the Naver SDK's error codes.
 */
public enum OAuthErrorCode {
    NONE,
    CLIENT_USER_CANCEL
}
