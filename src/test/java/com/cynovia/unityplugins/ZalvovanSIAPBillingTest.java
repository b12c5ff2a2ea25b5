/*
 * Drives the billing plugin through a product query, a refused purchase, a purchase after the
 * product is marked paid, and two consumes, checking the JSON string each App.call returns for its
 * named callback. The order carries the test: setPaidForTest sits between the purchases so the
 * first fails and the second succeeds, and the first Consume must empty the pending list before
 * the repeat Consume and the final query.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;

import com.alberex.monstr.App;
import com.cynovia.common.Common;

import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanSIAPBillingTest {
    @Test
    public void onlyAPaidProductIsBoughtAndItIsConsumedOnce() throws Exception {
        App.start();
        String products = App.call(() -> UnityPluginZalvovanSIAP.init("p1", true), "OnGetProducts");
        // The first product in the init answer must be the gem pack bought below.
        assertEquals("monstertr_gem_60", new JSONArray(products).getJSONObject(0).getString("productId"));
        // Before the product is marked paid, a purchase answers only its transaction id and error
        // 1.
        assertEquals("{\"transactionId\":101,\"error\":1}",
                App.call(() -> UnityPluginZalvovanSIAP.Purchase("101", "monstertr_gem_60", "r1"), "OnPurchaseFailed"));

        IAP.setPaidForTest("monstertr_gem_60");
        String bought = App.call(() -> UnityPluginZalvovanSIAP.Purchase("102", "monstertr_gem_60", "r2"), "OnPurchase");
        assertEquals("r2", new JSONArray(bought).getJSONObject(0).getString("developerPayload"));
        String remain = App.call(Common::getRemainTransactions, "OnGetRemainTransactions");
        // Until it is consumed, the bought item is reported as pending, in exactly the JSON the
        // purchase returned.
        assertEquals(bought, remain);

        assertEquals("", App.call(() -> UnityPluginZalvovanSIAP.Consume(remain), "OnConsume"));
        String again = App.call(() -> UnityPluginZalvovanSIAP.Consume(bought), "OnConsume");
        // Consuming the already consumed purchase answers an object with error 8 instead of the
        // empty reply.
        assertEquals(8, new JSONObject(again).getInt("error"));
        // The plugin's own query and Common's give the same callback, and after the consume the
        // list is empty.
        assertEquals("[]", App.call(UnityPluginZalvovanSIAP::GetRemainTransactions, "OnGetRemainTransactions"));
    }
}
