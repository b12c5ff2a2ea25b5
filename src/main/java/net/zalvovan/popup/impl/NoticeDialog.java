package net.zalvovan.popup.impl;

import android.app.Activity;
import android.app.Dialog;

import net.zalvovan.UiView;

// SKELETON: signatures only, to be written for real.
class NoticeDialog extends Dialog {
    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl, String title, UiView.ShowViewListener listener) {
        super(activity, theme);
    }
}
