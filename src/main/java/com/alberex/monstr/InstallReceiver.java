/*
 * Passes every received broadcast intent first to the Adjust referrer receiver and then to the
 * analytics referral receiver, using a new instance of each per broadcast, and afterwards notifies
 * the listener if one was given.
 */
package com.alberex.monstr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;

import net.zalvovan.analytics.ReferralReceiver;

public class InstallReceiver extends BroadcastReceiver {
        private final IabBroadcastListener mListener;

        // Constructor
        public InstallReceiver() {
	            // With no listener, onReceive only forwards the intent to the two receivers.
	            mListener = null;
        }

        public InstallReceiver(IabBroadcastListener listener) {
	            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	
	            new ReferrerReceiver().onReceive(context, intent);
			    new ReferralReceiver().onReceive(context, intent);

			    if (mListener != null) {
				        mListener.receivedBroadcast();
			    }
        }

        public interface IabBroadcastListener {
			    void receivedBroadcast();
        }
}
