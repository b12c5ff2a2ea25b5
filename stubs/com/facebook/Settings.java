/*
 * Stand-in for the Facebook SDK 3.x class com.facebook.Settings (the SDK is not here).
 * Utils.checkSDK(Channel.Facebook) loads this class to find the SDK; no member is called.
 */
package com.facebook;

public final class Settings {
}
