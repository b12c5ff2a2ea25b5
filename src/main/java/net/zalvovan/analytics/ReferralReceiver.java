package net.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import net.zalvovan.impl.SessionDataManager;

/**
 * Keeps the ad key of the install referrer, which the next session start sends with the install,
 * launch and attribution records. The referrer is URL-encoded key=value pairs, e.g.
 * "adKey%3D1234%26utm_source%3Dcampaign".
 */
public class ReferralReceiver extends BroadcastReceiver {
    private static final String KEY_AD_KEY = "adKey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Other actions, or an intent without a referrer extra, leave the stored ad key as it was.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) || referrer == null) {
            return;
        }
        // The referrer is decoded first and then given a leading "?" so Uri reads it as a query.
        // "adKey%3D1234%26utm_source%3Dcampaign" becomes "?adKey=1234&utm_source=campaign", which
        // gives "1234".
        String adKey = Uri.parse("?" + Uri.decode(referrer)).getQueryParameter(KEY_AD_KEY);
        // Only digits make an ad key.
        if (!TextUtils.isEmpty(adKey) && TextUtils.isDigitsOnly(adKey)) {
            SessionDataManager.setAdKey(context, adKey);
        }
    }
}
