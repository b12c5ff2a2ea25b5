/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): the payload
 * of a purchase, read by IAP.purchase, with a new transaction id (unique and rising: at least the
 * current time in milliseconds).
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class PurchaseData {

    private static final AtomicLong lastId = new AtomicLong();

    private final String productId, platformCode, registData;

    private final long transactionId;

    public PurchaseData(String productId, String platformCode, String registData) {
        this.productId = productId;
        this.platformCode = platformCode;
        this.registData = registData;
        transactionId = lastId.updateAndGet(id -> Math.max(id + 1, System.currentTimeMillis()));
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String toJSONString() {
        return "{\"productId\":" + JSONObject.quote(productId) + ",\"platformCode\":" + JSONObject.quote(platformCode)
                + ",\"registData\":" + JSONObject.quote(registData) + "}";
    }
}
