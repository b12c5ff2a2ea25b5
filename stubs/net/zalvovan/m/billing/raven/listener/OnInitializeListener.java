/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here):
 * the listener of IAP.initialize. Called on the main looper.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnInitializeListener {
    void onInitialize(IAPResult iapResult);
}
