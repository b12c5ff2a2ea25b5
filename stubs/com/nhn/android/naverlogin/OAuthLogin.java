/*
 * Stand-in for the Naver login SDK's OAuthLogin and for Naver's sign-in service (neither is here).
 * There is no login page: startOauthLoginActivity signs in the Naver user a test has chosen with
 * setSignInUser (none chosen = the user cancels) and issues access and refresh tokens. The token
 * store stands for Naver's servers; the platform server stand-in reads it through userOf.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthLogin {
    /** Lifetime of an access token, in seconds. */
    private static final long LIFETIME = 3600;

    private static final OAuthLogin instance = new OAuthLogin();

    /** A Naver account of the stand-in service. */
    public static class User {
        public final String id, email, nickname, profileImage, gender, encId;

        public User(String id, String email, String nickname, String profileImage, String gender, String encId) {
            this.id = id;
            this.email = email;
            this.nickname = nickname;
            this.profileImage = profileImage;
            this.gender = gender;
            this.encId = encId;
        }
    }

    /** Live access tokens: user and expiry (seconds since the epoch). */
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<String, Object[]>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<String, User>();

    private volatile User signInUser;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return instance;
    }

    /** The stand-in service needs no client registration. */
    public void init(Context context, String clientId, String clientSecret, String clientName, String callbackUrl) {
    }

    /** Test-facing: the user who signs in next; null makes the sign-in end as a user cancel. */
    public void setSignInUser(User user) {
        signInUser = user;
    }

    /**
     * The activity is not used; the Naver SDK opens its login screen from it.
     */
    public synchronized void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final User user = signInUser;
        if (user == null) {
            lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
        } else {
            lastErrorCode = OAuthErrorCode.NONE;
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, user);
            issue(user);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                handler.run(user != null);
            }
        });
    }

    private void issue(User user) {
        accessToken = UUID.randomUUID().toString();
        expiresAt = System.currentTimeMillis() / 1000 + LIFETIME;
        accessTokens.put(accessToken, new Object[] { user, expiresAt });
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized String getRefreshToken(Context context) {
        return refreshToken;
    }

    public synchronized long getExpiresAt(Context context) {
        return expiresAt;
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    /** Revokes this device's tokens. */
    public synchronized void logout(Context context) {
        // Also drops the tokens from the service's store; the Naver SDK's logout deletes only the
        // tokens kept on the device.
        if (accessToken != null)
            accessTokens.remove(accessToken);
        if (refreshToken != null)
            refreshTokens.remove(refreshToken);
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
    }

    /** Issues a new access token for the refresh token; null when that token is not live. */
    public synchronized String refreshAccessToken(Context context) {
        User user = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (user == null)
            return null;
        accessTokens.remove(accessToken);
        issue(user);
        return accessToken;
    }

    /** Test-facing: the current access token expires now. */
    public synchronized void expireAccessToken() {
        Object[] entry = accessTokens.get(accessToken);
        if (entry != null)
            entry[1] = expiresAt = System.currentTimeMillis() / 1000 - 1;
    }

    /** For the platform server stand-in: the user of a live access token, or null. */
    public User userOf(String token) {
        Object[] entry = token == null ? null : accessTokens.get(token);
        if (entry == null || (Long) entry[1] <= System.currentTimeMillis() / 1000)
            return null;
        return (User) entry[0];
    }

    /** GET url with the access token as a Bearer token; the body, or null on a network error. */
    public String requestApi(Context context, String accessToken, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(OAuthLoginDefine.TIMEOUT);
            connection.setReadTimeout(OAuthLoginDefine.TIMEOUT);
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
