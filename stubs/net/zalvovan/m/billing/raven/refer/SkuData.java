/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): the query
 * for a game's catalogue, read by IAP.skuList.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONObject;

public class SkuData {

    private final String gameCode;

    public SkuData(String gameCode) {
        this.gameCode = gameCode;
    }

    public String toJSONString() {
        return "{\"gameCode\":" + JSONObject.quote(gameCode) + "}";
    }
}
