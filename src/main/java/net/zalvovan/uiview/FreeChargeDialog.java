package net.zalvovan.uiview;

import android.app.Activity;

import net.zalvovan.UiView;

/**
 * The free-charge offer page: the coupon web view dialog on the free-charge url. UiViewImpl
 * reports opening and closing; this dialog only passes a reward on, when it closes.
 */
class FreeChargeDialog extends net.zalvovan.coupon.impl.WebViewDialog {
    private final String url;

    public FreeChargeDialog(Activity activity, int theme, String url, String gameInfoUrl, final UiView.ShowViewListener listener) {
        super(activity, null, theme, new WebViewDialogListener() {
            @Override
            public void onCloseWebView() {
            }

            @Override
            public void onReceiveReward() {
                listener.onRewarded();
            }
        });
        this.url = url;
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs the dialog's onCreate on the first call, so the page loads after it,
        // and again on every show.
        loadWebFirst(url);
    }

    /**
     * Only a showing dialog closes, so a later dismiss (UiViewImpl.onDestroy) rewards nothing again.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
