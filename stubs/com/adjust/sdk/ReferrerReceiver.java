/*
 * Stand-in for the Adjust attribution SDK's com.adjust.sdk.ReferrerReceiver: it hands the
 * install referrer to the Adjust stand-in, which records it.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Adjust.referrer = intent.getStringExtra("referrer");
        }
    }
}
