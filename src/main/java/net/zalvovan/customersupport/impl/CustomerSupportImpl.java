package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.coupon.impl.WebViewDialog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.Utils;

/**
 * Singleton that shows the customer support pages ({consultUrl}/{pageName}, the home page at
 * consultHomeUrl) and the game review page (reviewUrl) in the coupon web view dialog, with the
 * player's cookies. The listener gets onOpened once shown, onRewarded and onClosed when the view
 * closes, and onFailed when there is no Activity or no page address.
 */
public class CustomerSupportImpl {
    private static final String TAG = CustomerSupportImpl.class.getName();
    /**
     * Built eagerly when the class loads. webViewDialog is the only state, shared by every caller.
     */
    private static CustomerSupportImpl instance = new CustomerSupportImpl();

    private WebViewDialog webViewDialog;

    private CustomerSupportImpl() {
    }

    public static CustomerSupportImpl getInstance() {
        return instance;
    }

    public void showConsult(Activity activity, UiView.CustomerSupportPage page, UiView.ShowViewListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        String consultUrl = session.getUrl("consultUrl");
        if (UiView.CustomerSupportPage.Home == page) {
            show(activity, session.getUrl("consultHomeUrl"), listener);
        } else {
            // When consultUrl is missing, null is passed on. show then reports onFailed instead of
            // loading "null/" plus the page name.
            show(activity, consultUrl == null ? null : consultUrl + "/" + page.getPageName(), listener);
        }
    }

    public void showReview(Activity activity, UiView.ShowViewListener listener) {
        show(activity, SessionImpl.getInstance().getUrl("reviewUrl"), listener);
    }

    private void show(final Activity activity, final String url, final UiView.ShowViewListener listener) {
        // This check runs on the caller's thread, so this onFailed comes there and not on the UI
        // thread. listener must not be null.
        if (activity == null || url == null) {
            Log.e(TAG, "No activity or page url : " + url);
            listener.onFailed();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while setting cookies or building the dialog becomes onFailed.
                // Each call therefore ends in exactly one of onOpened or onFailed.
                try {
                    SessionImpl session = SessionImpl.getInstance();
                    Map<String, String> cookies = new HashMap<String, String>();
                    cookies.put("gameCode", Configuration.getGameCode());
                    cookies.put("userId", session.getPlayerID());
                    cookies.put("gameToken", session.getGameToken());
                    cookies.put("channelingCode", "100");
                    cookies.put("marketType", Configuration.getMarket());
                    cookies.put("timeZone", Utils.getTimeZone());
                    // The cookies are set for this page's URL before the dialog loads it, so the
                    // first request already carries them.
                    CookieHelper.setCookies(activity, url, cookies);

                    int theme = Utils.getTheme(activity.getApplicationContext());
                    // A theme of 0 falls back to the platform's translucent full-screen theme.
                    if (0 == theme) {
                        theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                    }
                    webViewDialog = new WebViewDialog(activity, null, theme, new WebViewDialog.WebViewDialogListener() {
                        @Override
                        public void onCloseWebView() {
                            // Cleared on close, so a later onDestroy or result does not dismiss a
                            // dialog that has already closed.
                            webViewDialog = null;
                            listener.onClosed();
                        }

                        @Override
                        public void onReceiveReward() {
                            listener.onRewarded();
                        }
                    });
                    webViewDialog.show();
                    webViewDialog.loadWebFirst(url);
                    // Called after show and the load call return. It does not wait for the page to
                    // finish.
                    listener.onOpened();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Session passes on every result: only the result code 20140407, the customer support view's
     * "finished" result, closes the open view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + ", " + resultCode);
        if (20140407 == resultCode) {
            onDestroy();
        }
    }

    /**
     * Closes the open view, so it does not leak its window.
     */
    public void onDestroy() {
        // Does nothing when no view is open.
        if (webViewDialog != null) {
            webViewDialog.dismiss();
        }
    }
}
