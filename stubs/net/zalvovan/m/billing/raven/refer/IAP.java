/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): the store,
 * held in memory. It answers unpaid: a purchase fails as not paid unless a test has called
 * setPaidForTest for that product. A paid purchase stays in the remaining transactions until
 * consumeItems. Listeners are called on the main looper.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IAP {

    private static final String TAG = IAP.class.getName();

    /** Response codes. */
    private static final int OK = 0, NOT_PAID = 1, UNAVAILABLE = 3, ERROR = 6, NOT_OWNED = 8;

    /** The store's catalogue, by game code. */
    private static final Map<String, List<IAPSku>> catalogue = Collections.singletonMap("monstertr", Arrays.asList(
            new IAPSku("monstertr_gem_60", "60 Gems", "\u20a91,200", "KRW", "\u20a9", 1200),
            new IAPSku("monstertr_gem_330", "330 Gems", "\u20a96,000", "KRW", "\u20a9", 6000),
            new IAPSku("monstertr_gem_700", "700 Gems", "\u20a912,000", "KRW", "\u20a9", 12000)));

    private static String skuZone;

    /** The game whose SKU service runs. */
    private static String skuGameCode;

    /** Set by createIAP. */
    private static StoreType storeType;

    private static boolean debugLog;

    /** Products a test has set as paid; each pays for one purchase. */
    private static final Set<String> paid = new HashSet<>();

    /** Purchases not consumed yet, by transaction id. */
    static final Map<Long, Purchase> remain = new LinkedHashMap<>();

    /** For tests only: lets the next purchase of productId succeed. */
    public static void setPaidForTest(String productId) {
        paid.add(productId);
    }

    public static void setSkuZone(String zone) {
        skuZone = zone;
    }

    public static void startupSkuService(Activity activity, StoreType type, String gameCode) {
        Log.i(TAG, "SKU service " + type + " " + gameCode + " in zone " + skuZone);
        skuGameCode = gameCode;
    }

    public static void createIAP(StoreType type, boolean debug) {
        storeType = type;
        debugLog = debug;
    }

    public static void initialize(Activity activity, String packageName, final OnInitializeListener listener) {
        final IAPResult result = storeType == null ? new IAPResult(UNAVAILABLE, "IAP not created")
                : new IAPResult(OK, "OK");
        post(() -> listener.onInitialize(result));
    }

    /** Answers the catalogue of the game skuJson names, once its SKU service runs. */
    public static void skuList(Activity activity, final String skuJson, final OnSkuListener listener) {
        post(() -> {
            try {
                String gameCode = new JSONObject(skuJson).getString("gameCode");
                if (gameCode.equals(skuGameCode)) {
                    listener.onSkuList(new IAPResult(OK, "OK"), catalogue.getOrDefault(gameCode, new ArrayList<>()));
                } else {
                    listener.onSkuList(new IAPResult(UNAVAILABLE, "No SKU service for " + gameCode), null);
                }
            } catch (JSONException e) {
                listener.onSkuList(new IAPResult(ERROR, e.getMessage()), null);
            }
        });
    }

    public static void getRemainTransactions(Activity activity, final OnGetRemainTransactionsListener listener) {
        post(() -> listener.onGetRemainTransactions(new IAPResult(OK, "OK"), new ArrayList<>(remain.values())));
    }

    public static void purchase(Activity activity, final String purchaseJson, final long transactionId,
            final OnPurchaseListener listener) {
        post(() -> {
            if (debugLog) {
                Log.d(TAG, "purchase " + transactionId + " " + purchaseJson);
            }
            try {
                JSONObject data = new JSONObject(purchaseJson);
                String productId = data.getString("productId");
                if (!paid.remove(productId)) {
                    listener.onPurchase(new IAPResult(NOT_PAID, "Not paid: " + productId), null);
                    return;
                }
                Purchase purchase = new Purchase(new JSONObject()
                        .put("orderId", "GPA." + transactionId)
                        .put("productId", productId)
                        .put("transactionId", transactionId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("developerPayload", data.optString("registData"))
                        .put("purchaseToken", UUID.randomUUID().toString()));
                remain.put(transactionId, purchase);
                listener.onPurchase(new IAPResult(OK, "OK"), purchase);
            } catch (JSONException e) {
                listener.onPurchase(new IAPResult(ERROR, e.getMessage()), null);
            }
        });
    }

    /** Fails if any of the purchases is not (or no longer) held by the store. */
    public static void consumeItems(Activity activity, final List<Purchase> purchases,
            final OnConsumeItemsListener listener) {
        post(() -> {
            IAPResult result = new IAPResult(OK, "OK");
            for (Purchase p : purchases) {
                if (remain.remove(p.getTransactionId()) == null) {
                    result = new IAPResult(NOT_OWNED, "Not owned: " + p.getTransactionId());
                }
            }
            listener.onConsumeItems(result);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
