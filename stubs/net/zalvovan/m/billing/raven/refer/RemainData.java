/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): of the given
 * purchases, those the store still holds unconsumed, i.e. still waiting for verification.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;

import net.zalvovan.m.billing.raven.Purchase;

import java.util.ArrayList;
import java.util.List;

public class RemainData {

    private final List<Purchase> purchases;

    public RemainData(Activity activity, List<Purchase> purchases) {
        this.purchases = purchases;
    }

    /** Never null; empty when no purchases were given. */
    public List<Purchase> getRemainData() {
        List<Purchase> remain = new ArrayList<>();
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (IAP.remain.containsKey(p.getTransactionId())) {
                    remain.add(p);
                }
            }
        }
        return remain;
    }
}
