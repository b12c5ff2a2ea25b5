/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here):
 * the listener of IAP.purchase. Called on the main looper.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPurchaseListener {
    void onPurchase(IAPResult iapResult, Purchase purchase);
}
