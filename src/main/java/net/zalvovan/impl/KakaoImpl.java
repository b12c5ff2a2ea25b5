package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.Map;

import net.zalvovan.Kakao;
import net.zalvovan.Result;

// SKELETON: signatures only, to be written for real.
public class KakaoImpl {
    private static KakaoImpl instance = new KakaoImpl();

    public static KakaoImpl getInstance() { return instance; }

    public interface SignInCallback {
        void onSignIn(Result result, String channelId);
    }

    public interface SignOutListener {
        void onSignOut(Result result);
    }

    public void initialize(Activity activity) {}

    public void persistedSignIn(Context context, SignInCallback callback) {}

    public void signIn(Activity activity, SignInCallback callback) {}

    public void signOut(Context context, SignOutListener listener) {}

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public String getAccessToken() { return null; }

    public String getClientId() { return null; }

    public String getVersion() { return null; }

    public void requestMyProfile(Context context, Kakao.RequestMyProfileListener listener) {}

    public void requestFriends(Context context, Kakao.RequestFriendsListener listener) {}

    public void sendMessage(Context context, Kakao.KakaoProfile receiver, String templateID, Bitmap image, String executeUrl, Map<String, String> tags, Kakao.SendMessageListener listener) {}

    public void postStory(Activity activity, Bitmap image, String message, String executeUrl, Kakao.PostStoryListener listener) {}

    public String getExecuteUrl() { return null; }

    public void unregister(Context context, Kakao.UnregisterListener listener) {}
}
