/*
 * Stand-in for Play services' com.google.android.gms.plus.Plus (Play services is not here).
 * Utils.checkSDK(Channel.GooglePlus) loads this class to find the SDK.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();
}
