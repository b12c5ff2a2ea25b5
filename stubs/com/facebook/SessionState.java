/*
 * Stand-in for the Facebook SDK 3.x enum com.facebook.SessionState (the SDK is not here).
 */
package com.facebook;

/**
 * Lacks the SDK's CREATED_TOKEN_LOADED, OPENING and OPENED_TOKEN_UPDATED states.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
