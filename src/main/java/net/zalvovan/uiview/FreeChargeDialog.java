package net.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;

import net.zalvovan.UiView;

// SKELETON: signatures only, to be written for real.
class FreeChargeDialog extends Dialog {
    public FreeChargeDialog(Activity activity, int theme, String url, String gameInfoUrl, UiView.ShowViewListener listener) {
        super(activity, theme);
    }
}
