package net.zalvovan.popup.impl;

import android.app.Activity;
import android.app.Dialog;

// SKELETON: signatures only, to be written for real.
class ExitDialog extends Dialog {
    public ExitDialog(Activity activity, PopupImpl.OnExitListener listener, int theme, String exitViewJson, String gameInfoUrl, String gameLinkUrl) {
        super(activity, theme);
    }
}
