/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here):
 * the listener of IAP.getRemainTransactions. Called on the main looper.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import java.util.List;

public interface OnGetRemainTransactionsListener {
    void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases);
}
