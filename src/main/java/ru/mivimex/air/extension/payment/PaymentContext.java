/*
 * Connects Google Play Billing, through BillingManager, to the extension host: script calls go to
 * the manager, and its callbacks come back as dispatched events carrying result and message
 * entries. init must run first, because every other call uses mBillingManager; when setup
 * succeeds, owned purchases are queried. Purchases are dispatched as purchase_loaded or
 * purchase_updated, depending on the manager's isLoadInventory flag. querySkuDetails caches the
 * details it fetches in mSkuDetailsMap, and buy reads them from there, so a SKU must be queried
 * before it can be bought. Purchases cross to the host as plain maps: exportPurchase writes them,
 * and importPurchase rebuilds a Purchase from only the originalJson and signature entries.
 */
package ru.mivimex.air.extension.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mivimex.air.extension.ExtensionContext;
import ru.mivimex.air.extension.billing.BillingManager;

public class PaymentContext extends ExtensionContext implements BillingManager.BillingUpdatesListener {
    /**
     * Most recently constructed context; dispose clears it only if it still points to that
     * instance.
     */
    public static PaymentContext instance;
    private BillingManager mBillingManager;
    private Activity _billingActivity;

    private static final String TAG = "PaymentContext";

    /**
     * Keyed by SKU id, filled by addSkuRows and read by buy; a later query for the same SKU
     * replaces the entry, and entries are never removed.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();

    /**
     * Event names sent through dispatch; the host matches on these strings.
     */
    public static String CONSUMED = "consumed";
    public static String PURCHASE_UPDATED = "purchase_updated";
    public static String PURCHASE_LOADED = "purchase_loaded";
    public static String SKU_DETAILS_LOADED = "sku_details_loaded";
    public static String INITIALIZED = "initialized";

    public PaymentContext() {
        instance = this;

        addFunctions(
                "init",
                "buy",
                "consume",
                "querySkuDetails",
                "onResumeCall"
        );
    }

    /**
     * Nulling the manager makes later setup callbacks and onResumeCall skip their billing work.
     */
    @Override
    public void dispose() {
        if (instance == this)
            instance = null;

        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }

        super.dispose();
    }


    // BillingManager.BillingUpdatesListener

    public void init() {
        // Setup finishes asynchronously in onBillingClientSetupFinished; until then the manager
        // exists but may not be connected.
        mBillingManager = new BillingManager(this.getActivity(), this);
        mBillingManager.startSetup();
    }

    @Override
    public void onBillingClientSetupFinished() {
        if (mBillingManager != null) {
            // Success requires both a live connection and an OK response code, and only then are
            // existing purchases queried.
            Boolean result = mBillingManager.getIsServiceConnected() && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK;
            String message = mBillingManager.getBillingClientResponseMessage();
            Log.i(TAG, "BillingClientSetupFinished - " + (result ? "success" : "falure") + (message != null ? ", Message: " + message : ""));

            HashMap<String, Object> eventData = new HashMap<String, Object>();
            eventData.put("result", result);
            eventData.put("message", message);
            this.dispatch(INITIALIZED, eventData);

            if (result) {
                mBillingManager.startQueryPurchases();
            }

        } else {
            Log.e(TAG, "BillingClientSetupFinished - error mBillingManager is null!");
        }
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases, Boolean isLoadInventory) {
        Log.i(TAG, "onPurchasesUpdated - Code: " + resultCode + ", List: " + (purchases != null ? purchases.size() : "null"));

        if (resultCode == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "onPurchasesUpdated - OK, isLoadInventory: " + (isLoadInventory ? "YES" : "NO"));
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    int purchaseState = purchase.getPurchaseState();

                    Log.i(TAG, "Purchase INFO:" +
                            "\n\tSKU: " + purchase.getSku() +
                            "\n\tOrder ID: " + purchase.getOrderId() +
                            "\n\tPurchaseState: " + (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE ? "UNSPECIFIED" : purchaseState == Purchase.PurchaseState.PURCHASED ? "PURCHASED" : purchaseState == Purchase.PurchaseState.PENDING ? "PENDING" : "Code: " + purchaseState) +
                            "\n\tPurchaseTime: " + purchase.getPurchaseTime() +
                            "\n\tPurchaseToken: " + purchase.getPurchaseToken() +
                            "\n\tisAcknowledged: " + purchase.isAcknowledged() +
                            "\n\tisAutoRenewing: " + purchase.isAutoRenewing() +
                            "\n\tSignature: " + purchase.getSignature() +
                            "\n\tPackageName: " + purchase.getPackageName() +
                            "\n\tOriginalJson: " + purchase.getOriginalJson() +
                            "\n\tPayload: " + purchase.getDeveloperPayload()
                    );

                    HashMap<String, Object> eventData = new HashMap<String, Object>();
                    eventData.put("result", true);
                    eventData.put("message", "");
                    if (purchase != null)
                        eventData.put("purchase", exportPurchase(purchase));

                    // Purchases from an inventory load and from a new purchase share the same
                    // payload and differ only in event name.
                    this.dispatch(isLoadInventory ? PURCHASE_LOADED : PURCHASE_UPDATED, eventData);
                }
            }

        } else {
            HashMap<String, Object> eventData = new HashMap<String, Object>();
            eventData.put("result", false);

            String message = "";
            if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                message = "USER_CANCELED";
                Log.i(TAG, "onPurchasesUpdated - USER_CANCELED");
            } else if (resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                message = "SERVICE_DISCONNECTED";
                Log.w(TAG, "onPurchasesUpdated - SERVICE_DISCONNECTED");
            } else if (resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                message = "ITEM_ALREADY_OWNED";
                Log.w(TAG, "onPurchasesUpdated - ITEM_ALREADY_OWNED!!!");
            } else {
                Log.w(TAG, "onPurchasesUpdated - got unknown resultCode: " + resultCode);
            }

            eventData.put("message", message);
            this.dispatch(PURCHASE_UPDATED, eventData);
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, ConsumeParams params, BillingResult result) {
        Boolean isOk = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        String resultMessage = result.getDebugMessage();

        Log.i(TAG, "onConsumeFinished - " + (isOk ? "success" : "failure") + ", Message: " + resultMessage);

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("result", isOk);
        eventData.put("message", resultMessage);
        eventData.put("purchase", exportPurchase(purchase));

        this.dispatch(CONSUMED, eventData);
    }

    /**
     * Re-queries owned purchases only when a manager exists and its last response code was OK;
     * otherwise this does nothing.
     */
    public void onResumeCall() {
        Log.i(TAG, "onResumeCall");
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "onActivate - queryPurchases");
            mBillingManager.queryPurchases();
        }
    }


    // Public calls (also by Native interface).

    public void querySkuDetails(final String[] inAppSkuIds, final String[] subsSkuIds) {
        // Both query callbacks fill this one map, which is dispatched once at the end.
        final HashMap<String, HashMap<String, String>> dataList = new HashMap<String, HashMap<String, String>>();
        // The arrays are copied into lists, so neither argument may be null.
        final List<String> inAppSkus = new ArrayList<String>(Arrays.asList(inAppSkuIds));
        final List<String> subsSkus = new ArrayList<String>(Arrays.asList(subsSkuIds));

        Log.i(TAG, "Query SKU detail inApp: " + TextUtils.join(", ", inAppSkuIds) + ", Subscr: " + TextUtils.join(", ", subsSkuIds));

        // Subscriptions are queried first, and in-app items only from that callback, so one event
        // reports both kinds. Because a row is keyed by SKU, an id present in both lists ends up
        // with its in-app row.
        addSkuRows(dataList, subsSkus, BillingClient.SkuType.SUBS, new Runnable() {
            @Override
            public void run() {
                addSkuRows(dataList, inAppSkus, BillingClient.SkuType.INAPP, new Runnable() {
                    @Override
                    public void run() {
                        PaymentContext.this.dispatch(SKU_DETAILS_LOADED, dataList);
                    }
                });
            }
        });

    }

    /**
     * A SKU not yet loaded by querySkuDetails gives null details here, which are passed to the
     * manager as is.
     */
    public void buy(final String sku, final String payload) {
        Log.i(TAG, "Buy SKU: " + sku + ", Payload: " + payload);

        SkuDetails skuDetails = mSkuDetailsMap.get(sku);

        mBillingManager.initiatePurchaseFlow(skuDetails, payload);
    }

    public void consume(HashMap<String, Object> data) {
        Log.i(TAG, "consume");

        // Returns early when no Purchase could be built.
        Purchase purchase = importPurchase(data);
        // importPurchase has already reported the parse error
        if (purchase == null)
            return;
        Log.i(TAG, "consume - " + purchase.getSku());

        mBillingManager.consumeAsync(purchase);
    }



    // Private

    private HashMap<String, Object> exportPurchase(Purchase purchase) {
        HashMap<String, Object> rowData = new HashMap<String, Object>();
        rowData.put("sku", purchase.getSku());
        rowData.put("orderId", purchase.getOrderId());
        rowData.put("packageName", purchase.getPackageName());
        rowData.put("date", purchase.getPurchaseTime());
        rowData.put("state", purchase.getPurchaseState());
        rowData.put("payload", purchase.getDeveloperPayload());
        rowData.put("token", purchase.getPurchaseToken());
        rowData.put("signature", purchase.getSignature());
        rowData.put("originalJson", purchase.getOriginalJson());

        return rowData;
    }

    /**
     * Only originalJson and signature are read; a missing entry becomes "", and a value the
     * Purchase constructor cannot parse as JSON is passed to exception() and yields null.
     */
    private Purchase importPurchase(HashMap<String, Object> data) {
        Purchase result = null;

        String originalJson = (String) data.get("originalJson");
        String signature = (String) data.get("signature");

        if (originalJson == null)
            originalJson = "";
        if (signature == null)
            signature = "";

        try{
            result = new Purchase(
                    originalJson,
                    signature);
        } catch (Exception e) {
            this.exception(e);
        }

        return result;
    }

    /**
     * All values are strings; priceMicros is the price times one million, e.g. a price of 0.99
     * gives "990000".
     */
    private HashMap<String, String> exportSkuDetails(SkuDetails detail) {
        HashMap<String, String> rowData = new HashMap<String, String>();
        rowData.put("sku", detail.getSku());
        rowData.put("type", detail.getType());
        rowData.put("description", detail.getDescription());
        rowData.put("price", detail.getPrice());
        rowData.put("title", detail.getTitle());
        rowData.put("currency", detail.getPriceCurrencyCode());
        rowData.put("priceMicros", Long.toString(detail.getPriceAmountMicros()));

        Log.i(TAG, "Export SKU details sku: " + detail.getSku() + ", details.price = " + detail.getPrice());

        return rowData;
    }


    /**
     * The listener stores each returned SKU both as a host-facing row in outList and as the
     * SkuDetails object that buy needs.
     */
    private void addSkuRows(final HashMap<String, HashMap<String, String>> outList, List<String> skuList, final String billingType, final Runnable executeWhenFinished) {
        mBillingManager.querySkuDetailsAsync(billingType, skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result,
                                                     List<SkuDetails> skuDetailsList) {

                        // Process the result.
                        int responseCode = result.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                for (SkuDetails details : skuDetailsList) {
                                    Log.i(TAG, "Adding sku: " + details.getSku() + ", Type: " +  details.getType());
                                    outList.put(details.getSku(), exportSkuDetails(details));
                                    mSkuDetailsMap.put(details.getSku(), details);
                                }
                            }
                        } else {
                            // A failed query adds no rows but does not stop the chain.
                            Log.w(TAG, "Unsuccessful query for type: " + billingType + ". Error code: " + responseCode);
                        }

                        // Runs whether or not the query succeeded, so querySkuDetails dispatches
                        // its event even when one or both queries fail.
                        if (executeWhenFinished != null) {
                            executeWhenFinished.run();
                        }
                    }
                });
    }


}
