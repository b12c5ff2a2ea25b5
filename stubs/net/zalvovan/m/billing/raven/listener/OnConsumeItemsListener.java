/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here):
 * the listener of IAP.consumeItems. Called on the main looper.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult iapResult);
}
