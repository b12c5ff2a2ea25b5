/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here):
 * the listener of IAP.skuList. Called on the main looper.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import java.util.List;

public interface OnSkuListener {
    void onSkuList(IAPResult iapResult, List<IAPSku> skuList);
}
