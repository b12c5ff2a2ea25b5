/*
 * Wraps a billing library (IAP, Purchase and the listener types) for the Unity game and reports
 * results to the Unity object "Plugin Callback Object" through UnitySendMessage. init has to run
 * first: it creates mPurchases and, on Common's handler, sets the SKU zone, starts the SKU service
 * and initializes billing. On success the product list is sent to OnGetProducts as a JSON array.
 * Purchase and GetRemainTransactions clear mPurchases and start a billing call. Their listeners
 * fill mPurchases, set mVerifyType and send the purchase JSON to Unity. Consume builds ConsumeData
 * from mVerifyType and the game's parameter, consumes the items and clears mPurchases, and the
 * result goes to OnConsume.
 */
package com.cynovia.unityplugins;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.RemainData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginZalvovanSIAP {

    static
    {
        Log.Print("Created UnityPluginZalvovanSIAP.");
        Common.addActivityHandler(UnityPluginZalvovanSIAP.class);
    }

    /**
     * Holds the player id from init until Purchase overwrites it with the product id, which
     * PurchaseData is then built from.
     */
    private static String m_PID = null;
    /**
     * Parsed in Purchase; used only in the log comparison there and in the OnPurchaseFailed
     * payload.
     */
    private static long m_TID = 0;
    /**
     * Records which flow last produced purchases; Consume passes true to ConsumeData only for
     * Purchase.
     */
    private enum VerifyType {
        Purchase,
        Remain
    }

    /**
     * Null until a purchase succeeds or remain transactions are listed; while null, Consume treats
     * it like Remain and passes false.
     */
    private static VerifyType mVerifyType;

    private static final String mGameCode = "monstertr";

    private static final String mPlatformCode = "zalvovan";

    public static void onDestroy() {
    }

    public static void create() {
    }

    /**
     * Holds purchases added by the listeners since the last clear. It is created in init, so every
     * method that clears or adds to it depends on init having run.
     */
    private static List<Purchase> mPurchases;

    public static void init(String strPlayerID, final boolean isDebugLog) {
        m_PID = strPlayerID;

        Log.Print("initbilling");
        mPurchases = new ArrayList<>();
        // m_PID and mPurchases are set on the calling thread; the billing setup itself runs later
        // on Common's handler.
        Common.getHandler().post(new Runnable() {

            @Override
            public void run() {
                Log.Print("initbilling");

                // isDebugLog selects both the SKU zone ("dev" or "aka") and the debug flag passed
                // to createIAP.
                if(isDebugLog){
                    IAP.setSkuZone("dev");
                }else{
                    IAP.setSkuZone("aka");
                }
                IAP.startupSkuService(UnityPlayer.currentActivity, StoreType.GooglePlay, mGameCode);

                IAP.createIAP(StoreType.GooglePlay, isDebugLog);
                // Initialization reports back through initializeBillingListener, which starts the
                // SKU query.
                IAP.initialize(UnityPlayer.currentActivity
                        , UnityPlayer.currentActivity.getPackageName()
                        , initializeBillingListener);
            }
        });
    }
    private static OnInitializeListener initializeBillingListener = new OnInitializeListener() {
        @Override
        public void onInitialize(IAPResult iapResult) {
            Log.Print("iap initializeBillingListener :" + iapResult.isSuccess());
            // On failure nothing is sent to Unity, so OnGetProducts never arrives and the game
            // gets no product list.
            if(iapResult.isSuccess()) {
                String skuInfo = getBillingSkuData();
                IAP.skuList(UnityPlayer.currentActivity, skuInfo, skuListener);
            }
        }
    };

    private static String getBillingSkuData()
    {
        // The SKU request consists only of the game code serialized by SkuData.
        SkuData sd = new SkuData(mGameCode);

        return sd.toJSONString();
    }

    private static OnSkuListener skuListener = new OnSkuListener() {
        @Override
        public void onSkuList(IAPResult iapResult, List<IAPSku> skuList) {
            Log.Print("iap onSkuList :" + iapResult.getResponse());
            Log.Print("iap message :" + iapResult.getMessage());
            // Each IAPSku becomes an object with the six keys below, e.g.
            // [{"productId":...,"dispName":...,"amount":...}]. A failed result or a null list
            // sends nothing to Unity.
            if(iapResult.isSuccess() && skuList != null) {
                JSONArray jsonArray = new JSONArray();
                for(IAPSku sku : skuList) {
                    Log.Print("iap productID : " + sku.getProductId());
                    Log.Print("iap display Name : " + sku.getDispName());
                    Log.Print("iap display Amount : " + sku.getDispAmount());
                    Log.Print("iap currencyCode : " + sku.getCurrencyCd());
                    Log.Print("iap currencySymbol : " + sku.getCurrencySymbol());
                    Log.Print("iap amount : " + sku.getAmount());

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("productId", sku.getProductId());
                        jsonObject.put("dispName", sku.getDispName());
                        jsonObject.put("dispAmount", sku.getDispAmount());
                        jsonObject.put("currencyCd", sku.getCurrencyCd());
                        jsonObject.put("currencySymbol", sku.getCurrencySymbol());
                        jsonObject.put("amount", sku.getAmount());
                    } catch (JSONException e) {
                    }

                    // A JSONException above is ignored, so the object is still added with the keys
                    // that were put before the exception.
                    jsonArray.put(jsonObject);
                }

                Log.Print("onQueryInventoryFinished:" + jsonArray.toString());
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetProducts", jsonArray.toString());
            }
        }
    };

    public static void GetRemainTransactions() {
        // Cleared on the calling thread before the query is posted, so the list holds only what
        // remainListener adds for this query.
        mPurchases.clear();
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.Print("GetRemainTransactions");
                IAP.getRemainTransactions(UnityPlayer.currentActivity, remainListener);
            }
        });
    }

    private static OnGetRemainTransactionsListener remainListener = new OnGetRemainTransactionsListener() {

        @Override
        public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases) {
            if(!iapResult.isSuccess()) {
                // A failed query sends an empty string in place of a JSON array.
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
                return;
            }

            Log.Print("GetRemainTransactions purchases : " + purchases);
            JSONArray verifyData = new JSONArray();
            // Only the list returned by RemainData.getRemainData is stored and sent, not the raw
            // purchases.
            RemainData rd = new RemainData(UnityPlayer.currentActivity, purchases);
            List<Purchase> rList = rd.getRemainData();
            Log.Print("GetRemainTransactions rList : " + rList);
            for (int i = 0; i < rList.size(); i++) {
                mPurchases.add(rList.get(i));
                try {
                    verifyData.put(new JSONObject(rList.get(i).toJSONString()));
                } catch (JSONException e) {
                }
            }

            // Set even when rList is empty, so a following Consume builds ConsumeData with false.
            mVerifyType = VerifyType.Remain;

            // The check uses the raw purchases, not rList. If purchases is non-null but rList is
            // empty, Unity gets "[]"; if purchases is null, it gets "".
            if(purchases != null) {
                Log.Print("GetRemainTransactions verifyData : " + verifyData);
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", verifyData.toString());
            } else {
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
            }
        }
    };

    /**
     * tid must be a decimal long string, or Long.parseLong throws NumberFormatException before any
     * billing call. Unlike the other entry points, this method calls IAP.purchase on the caller's
     * thread rather than posting to Common's handler.
     */
    public static void Purchase(String tid, String pid, String registData ) {
        m_TID = Long.parseLong(tid);
        m_PID = pid;

        // IAP.purchase receives PurchaseData's own transaction id, not m_TID.
        PurchaseData pd = new PurchaseData(m_PID, mPlatformCode, registData);
        Log.Print("java Purchase start");

        Log.Print("IAP.Purchase m_TID : "+tid);
        Log.Print("IAP.Purchase pd.getTransactionId() : "+pd.getTransactionId());

        mPurchases.clear();
        // The comparison only logs; a mismatch does not stop the purchase.
        if(pd.getTransactionId() == m_TID )
            Log.Print("Same TID!!");

        Log.Print("java IAP.purchase");
        IAP.purchase(UnityPlayer.currentActivity,pd.toJSONString(),pd.getTransactionId(),purchaseListener);
    }

    private static OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult iapResult, Purchase purchase) {
            Log.Print("java OnPurchaseListener");
            if(iapResult.isSuccess()) {
                Log.Print("OnPurchaseListener success");
                mVerifyType = VerifyType.Purchase;
                // When the result succeeds but purchase is null, mVerifyType changes yet no
                // message reaches Unity.
                if(purchase != null) {
                    mPurchases.add(purchase);
                    JSONArray verifyData = new JSONArray();
                    try {
                        verifyData.put(new JSONObject(purchase.toJSONString()));
                    } catch (JSONException e) {

                    }

                    Log.Print("IAP.Purchase OnPurchaseListener purchase.getTransactionId() : "+purchase.getTransactionId());
                    Log.Print("IAP.Purchase OnPurchaseListener purchase.toJSONString() : "+purchase.toJSONString());
                    // OnPurchase receives a one-element array, the same shape
                    // OnGetRemainTransactions uses.
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchase", verifyData.toString());

                }
            } else {
                Log.Print("OnPurchaseListener fail");
                // The payload pairs m_TID from the last Purchase call with the response code: tid
                // "12345" gives {"transactionId":12345,"error":<response>}.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("transactionId", m_TID);
                    obj.put("error", iapResult.getResponse());
                } catch (JSONException e) {
                }

                Log.Print("purchaseError:" + iapResult.getMessage());
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", obj.toString());
            }
        };
    };

    public static void Consume(final String param) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.Print("Consume param:" + param);

                // A null mVerifyType also yields false here.
                ConsumeData cd = new ConsumeData((mVerifyType == VerifyType.Purchase) ? true : false, param);

                try {
                    // A non-empty consume list is consumed through consumeListener. An empty list
                    // or any exception sends OnConsume with "" directly.
                    if (cd.getConsumeData().size() > 0) {
                        Log.Print("Consume IAP.consumeItems:" + cd.getConsumeData());
                        IAP.consumeItems(UnityPlayer.currentActivity, cd.getConsumeData(), consumeListener);
                    } else {
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", "");
                }
                // Cleared in every path, including after an exception, once consumption has been
                // started or skipped.
                mPurchases.clear();
            }
        });
    }

    private static OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {

        @Override
        public void onConsumeItems(IAPResult iapResult) {
            // Both outcomes go to OnConsume: "" on success, or on failure a JSON object such as
            // {"error":<response>,"message":"..."}. The empty and exception paths in Consume send
            // "" as well.
            String consumeResult = "";
            Log.Print("onConsumeItems getMessage:" + iapResult.getMessage());
            if(iapResult.isSuccess()) {
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", consumeResult);
            }else{
                try {
                    consumeResult = new JSONObject().put("error",iapResult.getResponse()).put("message",iapResult.getMessage()).toString();
                } catch(JSONException e) {
                    e.printStackTrace();
                    // If building the JSON fails, a hand-built fallback uses Integer.MIN_VALUE
                    // (-2147483648) as the error code along with the exception's message.
                    final String simpleString = "{ \"error\":" + Integer.MIN_VALUE + ", \"message\":" + "\"" + e.getLocalizedMessage() + "\"" + " }";
                    consumeResult = simpleString;
                }
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", consumeResult);
            }
        }
    };
}
