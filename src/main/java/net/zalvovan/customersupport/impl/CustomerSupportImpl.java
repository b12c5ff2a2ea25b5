package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.content.Intent;

import net.zalvovan.UiView;

// SKELETON: signatures only, to be written for real.
public class CustomerSupportImpl {
    private static CustomerSupportImpl instance = new CustomerSupportImpl();

    public static CustomerSupportImpl getInstance() { return instance; }

    public void showConsult(Activity activity, UiView.CustomerSupportPage page, UiView.ShowViewListener listener) {}

    public void showReview(Activity activity, UiView.ShowViewListener listener) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onDestroy() {}
}
