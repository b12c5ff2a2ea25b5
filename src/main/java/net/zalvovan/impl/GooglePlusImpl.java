package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalvovan.GooglePlus;
import net.zalvovan.Result;

// SKELETON: signatures only, to be written for real.
public class GooglePlusImpl {
    private static GooglePlusImpl instance = new GooglePlusImpl();

    public static GooglePlusImpl getInstance() { return instance; }

    public interface SignInCallback {
        void onSignIn(Result result, String identityValue, String token);
    }

    public interface SignOutListener {
        void onSignOut(Result result);
    }

    public void signIn(Activity activity, SignInCallback callback) {}

    public void signOut(SignOutListener listener) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void requestMyProfile(Context context, GooglePlus.RequestMyProfileListener listener) {}

    public void requestFriends(Context context, GooglePlus.RequestFriendsListener listener) {}

    public Bundle getConnectionHint() { return null; }

    public GoogleApiClient getGooglePlusClient() { return null; }
}
