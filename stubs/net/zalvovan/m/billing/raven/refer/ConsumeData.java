/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): rebuilds the
 * purchases to consume from the JSON Unity hands back. What OnPurchase and OnGetRemainTransactions
 * gave are both a JSON array of purchase objects, so fromPurchase does not change the reading.
 */
package net.zalvovan.m.billing.raven.refer;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class ConsumeData {

    private final String unityParam;

    public ConsumeData(boolean fromPurchase, String unityParam) {
        this.unityParam = unityParam;
    }

    public List<Purchase> getConsumeData() throws JSONException {
        JSONArray array = new JSONArray(unityParam);
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            purchases.add(new Purchase(array.getJSONObject(i)));
        }
        return purchases;
    }
}
