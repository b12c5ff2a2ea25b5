/*
 * Stand-in for the Facebook SDK 3.x enum com.facebook.HttpMethod (the SDK is not here).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
