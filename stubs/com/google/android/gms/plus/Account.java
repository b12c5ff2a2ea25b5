/*
 * Stand-in for Play services' com.google.android.gms.plus.Account, the type of Plus.AccountApi
 * (Play services is not here).
 */
package com.google.android.gms.plus;

import com.google.android.gms.GmsStandIn;
import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
    public String getAccountName(GoogleApiClient googleApiClient) {
        return googleApiClient.user(Plus.API).accountName;
    }

    /** Forgets the default account (GmsStandIn.user), so the next connect needs a sign-in. */
    public void clearDefaultAccount(GoogleApiClient googleApiClient) {
        googleApiClient.user(Plus.API);
        GmsStandIn.user = null;
    }
}
