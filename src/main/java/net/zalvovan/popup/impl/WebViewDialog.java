package net.zalvovan.popup.impl;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;

import org.json.JSONObject;

import net.zalvovan.UiView;

// SKELETON: signatures only, to be written for real.
class WebViewDialog extends Dialog {
    public WebViewDialog(Activity activity, int location, boolean isFullScreen, int theme, ArrayList<JSONObject> showUrls, String gameInfoUrl, String playerId, UiView.ShowViewListener listener) {
        super(activity, theme);
    }

    public String open() { return "There is no data to show WebView"; }
}
