/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): a purchase,
 * held as its JSON object (orderId, productId, transactionId, purchaseTime, developerPayload,
 * purchaseToken) and rebuilt from it.
 */
package net.zalvovan.m.billing.raven;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String json;

    private final long transactionId;

    public Purchase(JSONObject json) throws JSONException {
        this.json = json.toString();
        transactionId = json.getLong("transactionId");
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String toJSONString() {
        return json;
    }

    @Override
    public String toString() {
        return json;
    }
}
