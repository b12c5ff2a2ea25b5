package net.zalvovan.popup.impl;

import android.app.Activity;

import net.zalvovan.UiView;

/**
 * The notice board: the coupon web view dialog on the notice list url. It tells the listener
 * itself (onOpened once shown, onFailed when it can't be shown, onRewarded and onClosed when it
 * closes) and frees PopupImpl's notice call when it closes or fails.
 */
class NoticeDialog extends net.zalvovan.coupon.impl.WebViewDialog {
    private final String url;
    private final UiView.ShowViewListener listener;

    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl, String title, final UiView.ShowViewListener listener) {
        super(activity, title, theme, new WebViewDialogListener() {
            @Override
            public void onCloseWebView() {
                // The notice flag is cleared before onClosed, so the listener may open the notice
                // again at once.
                PopupImpl.getInstance().setIsCalledNotice(false);
                listener.onClosed();
            }

            @Override
            public void onReceiveReward() {
                listener.onRewarded();
            }
        });
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void show() {
        try {
            super.show();
            loadWebFirst(url);
            // onOpened comes only after both show and the first load succeed. An exception from
            // either reports onFailed instead.
            listener.onOpened();
        } catch (Exception e) {
            e.printStackTrace();
            // The flag is freed on failure too, otherwise later notice calls would stay blocked.
            PopupImpl.getInstance().setIsCalledNotice(false);
            listener.onFailed();
        }
    }

    /**
     * Only a showing dialog closes, so a later dismiss (PopupImpl.onDestroy) reports nothing again.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
