/*
 * Drives the Naver OAuth login library for sign-in, auto sign-in, profile lookup and sign-out. The
 * shared OAuthLogin is set up from three string resources (client id, secret and callback URL),
 * either by initialize or on demand. signIn starts the login activity with loginHandler, which
 * stores the tokens and then fetches the profile before reporting the Naver id and access token.
 * autoSignIn uses autoSignInHandler and reports only a Result. Profile requests run on the session
 * thread pool and refresh the token and retry on an expired-token code, delivering results on the
 * session activity's UI thread.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.util.DeviceAppInfo;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Naver;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.util.Utils;

public class NaverImpl {

  private static final String TAG = "NaverImpl";

  private static final String KEY_CLIENT_ID = "naverClientId";
  private static final String KEY_CLIENT_SECRET = "naverClientSecret";
  private static final String KEY_CALLBACK_URL = "naverCallbackURL";

  /**
   * Null until createOAuthInstance runs; signIn creates it only when null, while autoSignIn
   * recreates it on every call.
   */
  private OAuthLogin oAuthLoginInstance;
  /**
   * Filled by either login handler and replaced by refreshAccessToken; requestMyProfile fails
   * early while it is null.
   */
  private String accessToken;
  private String refreshToken;
  private long expiresAt;
  /**
   * The last activity passed to signIn or autoSignIn, reused by the OAuth calls made later in
   * handlers and pool tasks.
   */
  private Context context;
  /**
   * Holds one pending sign-in; each path that reports to it sets it to null afterwards, so a later
   * handler or onActivityResult can't report twice.
   */
  private SignInCallback loginCallback;
  private AutoSignInCallback autoSignInCallback;

  /**
   * Read by onActivityResult to decide whether to fail the pending sign-in.
   */
  public boolean isInstalledNaver;

  public interface SignInCallback {
    void onSignIn(Result result, String naverId, String accessToken);
  }

  public interface AutoSignInCallback {
    void onSignIn(Result result);
  }

  /**
   * On success the tokens are read back from the library, and the caller is told only after the
   * profile request completes, on the UI thread.
   */
  private OAuthLoginHandler loginHandler = new OAuthLoginHandler() {

    @Override 
    public void run(boolean isSuccess) {
      Result result;

      if (isSuccess) {
        accessToken = oAuthLoginInstance.getAccessToken(context);
        refreshToken = oAuthLoginInstance.getRefreshToken(context);
        expiresAt = oAuthLoginInstance.getExpiresAt(context);

        Log.d(TAG, "expiresAt: " + expiresAt);

        requestMyProfile(new Naver.RequestMyProfileListener() {
          @Override
          public void onReceived(Result result, Naver.NaverProfile naverProfile) {
            if(loginCallback != null) {
              if (result.isSuccess()) {
                loginCallback.onSignIn(result, naverProfile.getNaverID(), accessToken);
              } else {
                loginCallback.onSignIn(result, null, null);
              }

              loginCallback = null;
            }
          }
        });

      } else {
        OAuthErrorCode errorCode = oAuthLoginInstance.getLastErrorCode(context);
        Log.e(TAG, "Fail to signIn : " + errorCode);

        if(loginCallback != null) {
          // A user cancel gets its own code so callers can tell it apart from other failures.
          if(OAuthErrorCode.CLIENT_USER_CANCEL.equals(errorCode)) {
            result = new Result(131073, "Try naver login, but user canceled.");
          } else {
            result = new Result(65538, "Naver signin fail.");
          }

          loginCallback.onSignIn(result, null, null);
          loginCallback = null;
        }
      }
    }
  };

  /**
   * Unlike loginHandler, this handler skips the profile request and reports success as soon as the
   * tokens are stored.
   */
  private OAuthLoginHandler autoSignInHandler = new OAuthLoginHandler() {

    @Override 
    public void run(boolean isSuccess) {
      Log.v(TAG, "autoSignInHandler. run. isSuccess : " + isSuccess);

      Result result;

      if (isSuccess) {
        accessToken = oAuthLoginInstance.getAccessToken(context);
        refreshToken = oAuthLoginInstance.getRefreshToken(context);
        expiresAt = oAuthLoginInstance.getExpiresAt(context);

        if(autoSignInCallback != null) {
          result = new Result(0, "Success");
          autoSignInCallback.onSignIn(result);
        }
      } else {
        if(autoSignInCallback != null) {
          result = new Result(65538, "Naver autoSignInHandler return isSuccess false");
          autoSignInCallback.onSignIn(result);
        }
      }
    }
  };

  public boolean initialize(final Activity activity) {
    Result result = createOAuthInstance(activity);
    return result.isSuccess();
  }

  /**
   * Checks the client id, secret and callback URL in that order and returns code 196610 naming the
   * first that is missing or empty; the application name is used as the client name.
   */
  private Result createOAuthInstance(Activity activity) {
    Result result;
    oAuthLoginInstance = OAuthLogin.getInstance();

    int id;

    id = Utils.getResourceId(activity, "string", KEY_CLIENT_ID);

    // A zero id is treated as a missing resource.
    if (id == 0) {
      result = new Result(196610, "Check naverClientId on your 'res/string'");
      return result;
    }

    String clientId = activity.getResources().getString(id);

    if (TextUtils.isEmpty(clientId)) {
      result = new Result(196610, "Check naverClientId on your 'res/string'");
      return result;
    }

    id = Utils.getResourceId(activity, "string", KEY_CLIENT_SECRET);

    if (id == 0) {
      result = new Result(196610, "Check naverClientSecret on your 'res/string'");
      return result;
    }

    String clientSecret = activity.getResources().getString(id);

    if (TextUtils.isEmpty(clientSecret)) {
      result = new Result(196610, "Check naverClientSecret on your 'res/string'");
      return result;
    }

    id = Utils.getResourceId(activity, "string", KEY_CALLBACK_URL);

    if (id == 0) {
      result = new Result(196610, "Check naverCallbackURL on your 'res/string'");
      return result;
    }

    String callbackUrl = activity.getResources().getString(id);

    if (TextUtils.isEmpty(callbackUrl)) {
      result = new Result(196610, "Check naverCallbackURL on your 'res/string'");
      return result;
    }

    String clientName = Utils.getApplicationName(activity);
    oAuthLoginInstance.init(activity, clientId, clientSecret, clientName, callbackUrl);
    result = new Result(0, "Success");
    return result;
  }

  public void signIn(final Activity activity, SignInCallback callback) {
    // Without a callback there is no way to report the outcome, so nothing is started.
    if(callback == null) return;

    loginCallback = callback;

    Result result;

    boolean isExistNaverSDK = Utils.checkSDK(Channel.Naver);

    if(!isExistNaverSDK) {
      result = new Result(196611, "Naver SDK is not included.");
      callback.onSignIn(result, null, null);
      return;
    }

    if (activity == null) {
      result = new Result(196610, "Check your parameter on 'activity'");
      callback.onSignIn(result, null, null);
      return;
    }

    context = activity;

    // An instance set up by initialize or an earlier call is reused; only a failed setup is
    // reported here.
    if (oAuthLoginInstance == null) {
      result = createOAuthInstance(activity);
      if (result.getCode() != 0) {
        callback.onSignIn(result, null, null);
        return;
      }
    }

    // The outcome arrives later in loginHandler.
    oAuthLoginInstance.startOauthLoginActivity(activity, loginHandler);
  }

  public void autoSignIn(final Activity activity, final AutoSignInCallback callback) {
    Log.v(TAG, "autoSignIn");

    Result result;
    boolean isExistNaverSDK = Utils.checkSDK(Channel.Naver);

    if(!isExistNaverSDK) {
      Log.w(TAG, "Naver SDK is not included.");
      if(callback != null) {
        result = new Result(196611, "Naver SDK is not included.");
        callback.onSignIn(result);
      }
    } else {
      Log.v(TAG, "autoSignIn. activity : " + activity);

      if(activity == null) {
        Log.e(TAG, "Check your parameter on 'activity'");
        if(callback != null) {
          result = new Result(196610, "Check your parameter on 'activity'");
          callback.onSignIn(result);
        }
      } else {
        context = activity;
        autoSignInCallback = callback;

        // Setup is redone on every auto sign-in, and the login activity is started on the UI
        // thread.
        result = createOAuthInstance(activity);
        if (result.getCode() == 0) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              oAuthLoginInstance.startOauthLoginActivity(activity, autoSignInHandler);
            }
          });
        } else {
          Log.e(TAG, "Fail to auto signIn.");
          if(callback != null) {
            callback.onSignIn(result);
          }
        }
      }
    }
  }

  /**
   * The callback is invoked only when the SDK is present; otherwise this returns without
   * reporting.
   */
  public void signOut(Context context, KakaoImpl.SignOutListener callback)
  {
    Result result;

    boolean isExistNaverSDK = Utils.checkSDK(Channel.Naver);

    if(isExistNaverSDK) {
      oAuthLoginInstance.logout(context);

      result = new Result(0, "Success");
      callback.onSignOut(result);
    }

  }

  /**
   * Listener calls are posted to the session activity's UI thread, whichever thread produced the
   * result.
   */
  private void responseRequestMyProfile(final Naver.RequestMyProfileListener listener, final Result result, final Naver.NaverProfile naverProfile) {
    SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
      public void run() {
        listener.onReceived(result, naverProfile);
      }
    });
  }

  /**
   * Runs the token refresh on the pool; on success the new token replaces the field and a fresh
   * profile request is scheduled, otherwise the listener gets a failure with no profile.
   */
  private void refreshAccessToken(final Naver.RequestMyProfileListener listener) {
    SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
      public void run() {
        String accessToken = oAuthLoginInstance.refreshAccessToken(context);
        if (accessToken != null) {
          NaverImpl.this.accessToken = accessToken;
          requestMyProfile(listener);
        } else {
          Result result = new Result(65538, "Fail to Naver access token refreshed.");
          responseRequestMyProfile(listener, result, null);
        }
      }
    });
  }

  public void requestMyProfile(final Naver.RequestMyProfileListener listener) {

    Result result;

    if (accessToken == null) {
      result = new Result(196609, "'AccessToken' is null. You have to authenticate first.");
      responseRequestMyProfile(listener, result, null);
    } else {
      // The API call runs on the session thread pool and reads accessToken and context from fields
      // at run time.
      SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
        @Override
        public void run() {
          String url = SessionImpl.getInstance().getUrl("naverProfileUrl");
          String response = oAuthLoginInstance.requestApi(context, accessToken, url);

          Log.v(TAG, "profile: " + response);

          if (listener != null) {
            Naver.NaverProfile naverProfile = new Naver.NaverProfile(response);

            String code = naverProfile.getResultCode();
            // A missing result code stays -1 and takes the failure branch; a code "00" parses to 0
            // and counts as success.
            int resultCode = -1;
            if (code != null) {
              resultCode = Integer.parseInt(code);
            }

            Result result;

            if (0 == resultCode) {
              result = new Result(0, "Success");
              // Attaches the current session's player id before handing the profile to the
              // listener.
              naverProfile.setPlayerID(Session.getInstance().getPlayerID());
              responseRequestMyProfile(listener, result, naverProfile);
            } else {
              if (24 == resultCode) {   // expired access token: refresh and retry
                refreshAccessToken(listener);
              } else {
                // Any other code is returned as the message text, and the parsed profile is still
                // passed along.
                result = new Result(65538, naverProfile.getResultCode());
                responseRequestMyProfile(listener, result, naverProfile);
              }
            }
          }
        }
      });
    }
  }

  public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    Log.i(TAG, "[onActivityResult] requestCode: " + requestCode + " resultCode: " + resultCode);
    Result result;

    // When the flag is set, the pending sign-in is failed, with a message that depends on whether
    // the app package checked through DeviceAppInfo exists on the device.
    if(getInstance().isInstalledNaver) {
      if(DeviceAppInfo.isAppExist(context, "com.nhn.android.search")) {
        if(loginCallback != null) {
          result = new Result(65538, "Naver app is installed. Try login.");
          loginCallback.onSignIn(result, null, null);
          loginCallback = null;
        }
      } else {
        if(loginCallback != null) {
          result = new Result(65538, "Naver app is not installed. Try login again.");
          loginCallback.onSignIn(result, null, null);
          loginCallback = null;
        }
      }
    }
  }

  /**
   * Lazily created on the first getInstance call through class initialization, which also makes
   * creation thread-safe.
   */
  private static class NaverImplHolder {
    static final NaverImpl instance = new NaverImpl();
  }

  public static NaverImpl getInstance() {
    return NaverImplHolder.instance;
  }
}
