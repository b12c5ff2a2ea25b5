package net.zalvovan.popup.impl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import net.zalvovan.UiView;
import net.zalvovan.coupon.impl.WebViewLayout;
import net.zalvovan.util.Utils;

/**
 * The promotion popup of one location: shows that location's pages of the popup info one after
 * another (close moves on to the next page, after the last one the popup closes). A type "0" page
 * shows the HTML that PopupImpl preloaded, with its images from the app's files; other pages, and a
 * type "0" page whose HTML is not cached, load their fileUrl. Links go through PopupImpl's
 * promotion helpers, and "Don't show again today" keeps the page out until the next day. The
 * listener gets onOpened, onRewarded and onClosed from here.
 */
class WebViewDialog extends Dialog implements WebViewLayout.WebViewLayoutListener {
    private static final String NO_DATA = "There is no data to show WebView";

    private final Activity activity;
    private final int location;
    private final ArrayList<JSONObject> showUrls;
    private final UiView.ShowViewListener listener;

    /**
     * Only this location's pages, in showUrls order. index is the page being shown.
     */
    private final List<JSONObject> pages = new ArrayList<JSONObject>();
    private int index;
    private WebViewLayout webViewLayout;

    public WebViewDialog(Activity activity, int location, boolean isFullScreen, int theme, ArrayList<JSONObject> showUrls, String gameInfoUrl, String playerId, UiView.ShowViewListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.location = location;
        this.showUrls = showUrls;
        this.listener = listener;
    }

    /**
     * Shows the location's first page. With no page for the location nothing is shown, the
     * listener gets onFailed and the result is NO_DATA.
     */
    public String open() {
        for (JSONObject page : showUrls) {
            if (location == page.optInt("location")) {
                pages.add(page);
            }
        }
        // Nothing is shown or logged here. Success returns "".
        if (pages.isEmpty()) {
            listener.onFailed();
            return NO_DATA;
        }

        webViewLayout = new WebViewLayout(activity, null, this);
        WebView webView = webViewLayout.getWebView();
        // File access is needed for the cached HTML, whose images load from the app's files dir.
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PopupImpl popupImpl = PopupImpl.getInstance();
                // Promotion links are tried first. Returning true keeps the WebView from loading
                // the url itself, and false lets it load normally.
                if (popupImpl.loadPromotionUrl(pages.get(index).optInt("seq"), url)) {
                    String actionScript = popupImpl.getActionScript(url);
                    // The reward is reported only when the link comes with an action script to
                    // run.
                    if (actionScript != null) {
                        view.loadUrl(actionScript);
                        listener.onRewarded();
                    }
                } else if (url.contains(UiView.CURRENT_WINDOW_URL)) {
                    view.loadUrl(popupImpl.getCurrentWindowUrl(url));
                } else if (url.contains(UiView.USER_ID_URL)) {
                    view.loadUrl(popupImpl.getUserIDUrl(url));
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewLayout.getTitle().setText(view.getTitle());
                webViewLayout.getProgressBar().setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error view stays visible until the next showPage hides it.
                webViewLayout.getErrorView().setVisibility(View.VISIBLE);
            }
        });

        Button notToday = new Button(activity);
        notToday.setText(Utils.getStringId(activity, "popup_not_today"));
        notToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject page = pages.get(index);
                // The date is formatted in the device's default locale and time zone, so "today"
                // ends at local midnight.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                // The date is keyed by the whole fileUrl, while the HTML cache is keyed by its
                // last segment.
                DataManager.saveTransactions(activity, page.optString("fileUrl"), today);
                // Removing from the shared showUrls list drops the page from later opens. pages
                // keeps it, so the close below still moves on in order.
                showUrls.remove(page);
                onClickCloseButton();
            }
        });

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with height 0 lets the web view fill everything above the button.
        screen.addView(webViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(notToday, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(screen);

        // The dialog must be showing before the first page loads. The open log and onOpened follow
        // only then.
        show();
        showPage(0);
        PopupImpl.getInstance().sendOpenPromotionViewLog();
        listener.onOpened();
        return "";
    }

    private void showPage(int pageIndex) {
        index = pageIndex;
        JSONObject page = pages.get(index);
        String fileUrl = page.optString("fileUrl");
        String html = null;
        if ("0".equals(page.optString("webViewTypeCd"))) {
            // Only type "0" pages look in the cache, under the last segment of fileUrl. If nothing
            // is cached, html stays null and fileUrl is loaded.
            html = DataManager.getFileData(activity, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
        }

        // The error view and progress bar are reset for every page, since a previous page may have
        // failed.
        webViewLayout.getErrorView().setVisibility(View.INVISIBLE);
        webViewLayout.getProgressBar().setVisibility(View.VISIBLE);
        if (html != null) {
            webViewLayout.getWebView().loadDataWithBaseURL("file://" + activity.getFilesDir() + "/", html, "text/html", "UTF-8", null);
        } else {
            webViewLayout.getWebView().loadUrl(fileUrl);
        }
    }

    @Override
    public void onClickBackButton() {
        webViewLayout.getWebView().goBack();
    }

    /**
     * Closes the page shown: the next page of the location follows, after the last one the popup
     * closes.
     */
    @Override
    public void onClickCloseButton() {
        // Each page gets one close log: here when moving on, and in dismiss for the page still
        // shown.
        if (index + 1 < pages.size()) {
            PopupImpl.getInstance().sendClosePromotionViewLog(pages.get(index).optInt("seq"));
            showPage(index + 1);
        } else {
            dismiss();
        }
    }

    /**
     * Closing the popup (close button, back key, PopupImpl.onDestroy) logs the page shown and
     * reports onClosed; a popup that is not showing has nothing to close.
     */
    @Override
    public void dismiss() {
        // The guard keeps a repeated dismiss from logging or reporting onClosed twice.
        if (isShowing()) {
            PopupImpl.getInstance().sendClosePromotionViewLog(pages.get(index).optInt("seq"));
            super.dismiss();
            listener.onClosed();
        }
    }
}
