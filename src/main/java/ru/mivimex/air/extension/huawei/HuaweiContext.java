/*
 * Bridges a Unity-hosted app to Huawei ID sign-in and in-app purchases, using the Unity player's
 * current activity as the Android context for nearly every call. The constructor stores itself in
 * the static instance field, and HuaweiIdActivity and HuaweiPaymentActivity read that field to
 * store auth state and report results, so one HuaweiContext must exist before either activity
 * starts. Purchases go from buy into HuaweiPaymentActivity, which calls back into orderSuccess,
 * orderCanceled, orderFailed or obtainOwnedPurchases; those pass results to the
 * HuaweiProductUpdate set by init. Product lookups go through querySkuDetails and answer on their
 * own HuaweiSkuUpdate callback, and every Huawei task finishes asynchronously through listeners.
 */
package ru.mivimex.air.extension.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiContext {
    public static String INITIALIZED = "sdk_initialized";

    public static String TOKEN_READY = "token_ready";
    public static String LOGIN_CANCELED = "login_canceled";
    public static String LOGIN_FAILED = "login_failed";

    public static String SKU_DETAILS_LOADED = "sku_details_loaded";
    public static String PURCHASE_UPDATED = "purchase_updated";

    /**
     * Auth service and its parameters; HuaweiIdActivity.onCreate and logout both overwrite them,
     * so they hold whichever pair was built last.
     */
    public HuaweiIdAuthService mAuthManager;
    public HuaweiIdAuthParams mAuthParam;

    /**
     * Set by the constructor, and the only way the two activities reach this object; it stays null
     * until a HuaweiContext is created, and a second construction replaces the first.
     */
    public static HuaweiContext instance = null;
    /**
     * Cached UnityPlayer class, looked up on the first getActivity call.
     */
    private static Class<?> unityPlayer = null;

    /**
     * Receives every order outcome; the order methods call it directly, so init must run before
     * any outcome is reported.
     */
    private HuaweiProductUpdate _huaweiProductUpdate;

    /**
     * Reads UnityPlayer's public static currentActivity field by reflection on each call, so the
     * result follows whichever activity Unity holds at that moment. Returns null both when the
     * field is null and when the class or field cannot be found, and callers dereference the
     * result directly, so Unity must be present and running.
     */
    private Activity getActivity()
    {
        try
        {
            if (unityPlayer == null)
            {
                // Class.forName runs once; later calls reuse the cached Class.
                unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            }
            Field field = unityPlayer.getField("currentActivity");
            // The field is static, so get takes null as its receiver.
            Activity activity = (Activity)field.get(null);

            if(activity == null)
            {
                if(BuildConfig.DEBUG) Log.d(TAG, "Current unity activity is null");
            }

            return activity;
        }
        catch (Exception ex)
        {
            // Any reflection failure is logged and ends in the null return below.
            Log.d(TAG, ex.toString());
        }

        return null;
    }

    public HuaweiContext()
    {
        instance = this;
    }

    private static final String TAG = "HuaweiContext";

    /**
     * Logs its argument under a separate tag and changes no state.
     */
    public void foo(String string)
    {
        Log.i("AGA", "HuaweiContext::foo: "+string);
    }

    /**
     * Stores the purchase callback; Constant.IS_LOG is 1, so the log line always runs.
     */
    public void init(HuaweiProductUpdate huaweiProductUpdate)
    {
        if(Constant.IS_LOG == 1){
            Log.i(TAG, "HuaweiContext::init");
        }

        _huaweiProductUpdate = huaweiProductUpdate;
    }

    // Получение купленных товаров.
    public void obtainOwnedPurchases() {
        // Asks for owned consumables and sends each one through orderSuccess, so owned items reach
        // the product callback as successes; HuaweiPaymentActivity calls this when a purchase
        // returns ORDER_PRODUCT_OWNED.
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(getActivity()).obtainOwnedPurchases(req);

        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                Log.i(TAG, "obtainOwnedPurchases::success");
                // Обработка успешно полученных товаров, которые пользователь оплатил в приложении.
                if(result != null) {
                    if (result.getInAppPurchaseDataList() != null) {
                        Log.i(TAG, "obtainOwnedPurchases::success - not null");
                        // The data and signature lists are read by the same index, so entry i of
                        // one must pair with entry i of the other; a null or empty data list
                        // reports nothing.
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            // Обработка каждого приобретенного продукта.
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            String inAppSignature = result.getInAppSignature().get(i);
                            Log.i(TAG, "obtainOwnedPurchases::success - data: "+inAppPurchaseData);
                            orderSuccess(inAppPurchaseData, inAppSignature);
                            // TODO: Проверьте переданную подпись inAppSignature.
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failure is only logged; the product callback hears nothing.
                Log.i(TAG, "obtainOwnedPurchases::fail");
            }
        });
    }

    /**
     * Opens HuaweiIdActivity, which runs the sign-in flow and ends in dispatchToken; the Intent is
     * built from the application context and started from the Unity activity.
     */
    public void authorize()
    {
        Intent intent = new Intent(getActivity().getApplicationContext(), HuaweiIdActivity.class);

        Log.i(TAG, "::authorize - start activity");
        getActivity().startActivity(intent);
    }

    /**
     * Rebuilds the same auth parameters HuaweiIdActivity uses, binds a service to the Unity
     * activity and signs out; both outcomes are only logged.
     */
    public void logout()
    {
        Log.i(TAG, "HuaweiContext::logout");

        mAuthParam = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setProfile()
                .setAuthorizationCode()
                .createParams();

        // When this object is the one in instance, instance.mAuthParam is the value assigned just
        // above.
        mAuthManager = HuaweiIdAuthManager.getService(getActivity(), instance.mAuthParam);

        mAuthManager.signOut().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "signOut Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "signOut fail");
            }
        });
    }

    /**
     * Called by HuaweiIdActivity.onAuthSuccess with the access token, display name and
     * authorization code, any of which may be null; it packs them with result true into a local
     * map.
     */
    public void dispatchToken(String token, String name, String code)
    {
        Log.i(TAG, "HuaweiContext::dispatchToken");

        Map<String, Object> map = new HashMap<String, Object>();

        boolean success = true;
        map.put("result", success);
        map.put("token", token);
        map.put("name", name);
        map.put("code", code);
    }

    /**
     * Flattens one ProductInfo to string fields. priceType and microsPrice are longs written in
     * decimal, so a micros price of 990000 becomes "990000", while price keeps the SDK's display
     * string. The original prices are logged but not put in the map.
     */
    private HashMap<String, String> exportSkuDetails(ProductInfo productInfo)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("sku", productInfo.getProductId());
        map.put("type", Long.toString(productInfo.getPriceType()));
        map.put("title", productInfo.getProductName());
        map.put("description", productInfo.getProductDesc());
        map.put("currency", productInfo.getCurrency());
        map.put("price", productInfo.getPrice());
        map.put("priceMicros", Long.toString(productInfo.getMicrosPrice()));

        Log.i(TAG, "Export SKU details sku: " + productInfo.getProductId()
                +", Price: "+productInfo.getPrice()
                +", MicrosPrice: "+Long.toString(productInfo.getMicrosPrice())
                +", OriginalLocalPrice: "+productInfo.getOriginalLocalPrice()
                +", OriginalMicroPrice: "+Long.toString(productInfo.getOriginalMicroPrice())
        );

        return map;
    }

    public void querySkuDetails(String[] itemSKUs, String[] typesSKUs, final HuaweiSkuUpdate callback)
    {
        Log.i(TAG, "HuaweiContext::querySkuDetails");
        // TODO: process queries with different types
        Map<String, HashMap<String, String>> skuMap = new HashMap<String, HashMap<String, String>>();
        // Copied into a mutable ArrayList for setProductIds; a null itemSKUs array throws here,
        // before any request is made.
        List<String> productIds = new ArrayList<String>(Arrays.asList(itemSKUs));
        IapClient mClient = Iap.getIapClient(getActivity().getApplicationContext());
        ProductInfoReq req = new ProductInfoReq();

        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setProductIds(productIds);
        Task<ProductInfoResult> task = mClient.obtainProductInfo(req);

        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // A new map for each result, keyed by product ID, so a repeated ID keeps the last
                // ProductInfo. With a null or empty list the callback still receives "{}". For
                // example, ids ["gem"] give {"gem":{"sku":"gem","title":...,"priceMicros":...}}.
                Map<String, HashMap<String, String>> skuMap = new HashMap<String, HashMap<String, String>>();

                Log.i(TAG, "HuaweiContext::querySkuDetails - onSuccess " + String.valueOf(callback));

                // Группировка объектов ProductInfo по идентификатору конкретного товара.
                if (result != null && !result.getProductInfoList().isEmpty()) {
                    for (ProductInfo productInfo : result.getProductInfoList()) {
                        skuMap.put(productInfo.getProductId(), exportSkuDetails(productInfo));
                    }
                }

                // Call the callback
                JSONObject skuJSON = new JSONObject(skuMap);
                callback.onSuccess(skuJSON.toString());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "HuaweiContext::querySkuDetails - onFailure");
                Log.e(TAG, e.getMessage());
                // Call the callback
                callback.onError(-1, false, "HuaweiContext::querySkuDetails - onFailure. " + e.getMessage());
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    // A not-signed-in status gets a fixed prompt, other IAP errors show their own
                    // message, and any other exception shows a generic text.
                    if (iapApiException.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please sign in to the app with a HUAWEI ID.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Passes sku and payload to HuaweiPaymentActivity as extras; the outcome arrives later through
     * the order methods, not from this call.
     */
    public void buy(String sku, String payload)
    {
        Log.i(TAG, "Buy SKU: "+sku+", Payload: "+payload);
        Intent intent = new Intent(getActivity().getApplicationContext(), HuaweiPaymentActivity.class);
        // Clears any extras so the activity receives only the two keys added next.
        intent.replaceExtras((Bundle)null);
        intent.putExtra("sku", sku);
        intent.putExtra("payload", payload);
        Log.i(TAG, "Start activity");
        getActivity().startActivity(intent);
    }

    /**
     * Consumes the purchase whose token sits inside purchaseData, the JSON string delivered to
     * onSuccess. If parsing fails, the request is still sent with no token set. Success and
     * failure each show a toast, and neither reaches a callback.
     */
    public void consume(String purchaseData)
    {
        Log.i(TAG, "consume");
        IapClient mClient = Iap.getIapClient(getActivity().getApplicationContext());
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();

        try{
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(purchaseData);
            req.setPurchaseToken(inAppPurchaseDataBean.getPurchaseToken());
        }catch (JSONException e){
            Log.e(TAG, "createConsumeOwnedPurchaseReq JSONExeption");
        }

        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Consume success
                // TODO: handle the consume result
                Log.i(TAG, "consumeOwnedPurchase success");
                Toast.makeText(getActivity().getApplicationContext(), "Pay success, and the product has been delivered", Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
                // Handle the error
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Log.e(TAG, "consumeOwnedPurchase fail,returnCode: " + returnCode);
                }
            }
        });
    }

    /**
     * Reached from a successful payment and from obtainOwnedPurchases; passes the raw purchase
     * data and signature unchanged to the product callback.
     */
    public void orderSuccess(String purchaseData, String purchaseSign)
    {
        Log.i(TAG, "OrderSuccess - "+purchaseData+", "+purchaseSign);
        Map<String, Object> map = new HashMap<String, Object>();
        boolean success = true;
        map.put("result", success);
        map.put("message", "");
        map.put("purchase_data", purchaseData);
        map.put("purchase_sign", purchaseSign);
        // TODO: check purchaseSign

        _huaweiProductUpdate.onSuccess(purchaseData, purchaseSign);
    }

    /**
     * After a toast, reports the cancellation as onError with code -1 and true as the second
     * argument.
     */
    public void orderCanceled()
    {
        Toast.makeText(getActivity().getApplicationContext(), "Cancel payment", Toast.LENGTH_SHORT).show();
        Map<String, Object> map = new HashMap<String, Object>();
        boolean success = false;
        map.put("result", success);
        map.put("message", "USER_CANCELED");

        _huaweiProductUpdate.onError(-1, true, "User canceled order");
    }

    /**
     * Reports an owned product as onError with code -1 and false; purchaseData and purchaseSign
     * are not passed on.
     */
    public void orderOwned(String purchaseData, String purchaseSign)
    {
        Toast.makeText(getActivity().getApplicationContext(), "You have owned the product", Toast.LENGTH_SHORT).show();
        Map<String, Object> map = new HashMap<String, Object>();
        boolean success = true;
        map.put("result", success);
        map.put("message", "");
        map.put("purchase_data", purchaseData);
        map.put("purchase_sign", purchaseSign);

        List<String> purchases = new ArrayList<String>();

        purchases.add(purchaseData);
        purchases.add(purchaseSign);
        _huaweiProductUpdate.onError(-1, false, "User already owned that product");
        Log.i(TAG, "OrderOwned");
    }

    /**
     * Reports onError(-1, false, "Pay Failed") after a toast; HuaweiPaymentActivity calls it on
     * every path that cannot complete a payment.
     */
    public void orderFailed()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        boolean success = false;
        map.put("result", success);
        map.put("message", "");
        Toast.makeText(getActivity().getApplicationContext(), "Pay failed", Toast.LENGTH_SHORT).show();

        _huaweiProductUpdate.onError(-1, success, "Pay Failed");
    }
};
