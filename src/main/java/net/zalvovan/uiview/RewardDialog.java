package net.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;

import net.zalvovan.UiView;

// SKELETON: signatures only, to be written for real.
class RewardDialog extends Dialog {
    public RewardDialog(Activity activity, UiView.RewardViewData data) {
        super(activity);
    }
}
