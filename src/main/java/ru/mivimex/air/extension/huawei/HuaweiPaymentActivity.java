/*
 * Drives one consumable purchase for the sku and payload extras set by HuaweiContext.buy. onCreate
 * asks the IAP client for a purchase intent and, when its status has a resolution, opens the
 * payment page under REQ_CODE_BUY. onActivityResult turns the page's return code into exactly one
 * call on HuaweiContext.instance and then finishes. Every error path before the page opens calls
 * orderFailed and finishes, except a null result or status, which is only logged.
 */
package ru.mivimex.air.extension.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

public class HuaweiPaymentActivity extends Activity
{
    /**
     * Request code that marks the payment page's result in onActivityResult; results with any
     * other code are ignored there.
     */
    public static final int REQ_CODE_BUY = 4002;

    private static final String TAG = "HuaweiPaymentActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // getExtras is used without a null check, so the activity must be started by buy with both
        // extras.
        String sku = extras.getString("sku");
        String payload = extras.getString("payload");
        /*****************************************************************************/
        // Начало: запрос на создание заказа.
        IapClient mClient = Iap.getIapClient(this);

        Task<PurchaseIntentResult> task = null;

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(sku);
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        // The payload is attached to the order request unchanged.
        req.setDeveloperPayload(payload);

        task = mClient.createPurchaseIntent(req);

        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {

                Log.i(TAG, "createPurchaseIntent, onSuccess");
                // Получение объекта PurchaseIntentResult и вызов метода startResolutionForResult для открытия страницы оплаты.

                if(result == null) {
                    Log.e(TAG, "result is null");
                    return;
                }

                Status status = result.getStatus();
                if (status == null) {
                    Log.e(TAG, "status is null");
                    return;
                }

                // you should pull up the page to complete the payment process.
                if (status.hasResolution()) {
                    try {
                        // The page's result returns to onActivityResult under REQ_CODE_BUY.
                        status.startResolutionForResult(HuaweiPaymentActivity.this, REQ_CODE_BUY);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.e(TAG, exp.getMessage());
                        HuaweiContext.instance.orderFailed();
                        finish();
                    }
                } else {
                    Log.e(TAG, "intent is null");
                    HuaweiContext.instance.orderFailed();
                    finish();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any failure to create the intent shows its message, logs the IAP status code
                // when there is one, and reports orderFailed.
                Log.e(TAG, e.getMessage());
                Toast.makeText(HuaweiPaymentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Log.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                }
                HuaweiContext.instance.orderFailed();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        if (requestCode == REQ_CODE_BUY) {
            Log.i(TAG, "onActivityResult - REQ_CODE_BUY");
            // No result intent counts as a payment failure.
            if (data == null) {
                Log.i(TAG, "onActivityResult - data null");
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                HuaweiContext.instance.orderFailed();
                finish();
                return;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            // Success passes on the data and signature, cancel calls orderCanceled, owned reloads
            // owned purchases so they reach orderSuccess, and every other code reports
            // orderFailed.
            switch(purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    Log.i(TAG, "onActivityResult - ORDER_STATE_SUCCESS");
                    // TODO: check the purchaseResultInfo and pay the product.
                    HuaweiContext.instance.orderSuccess(purchaseResultInfo.getInAppPurchaseData(),
                            purchaseResultInfo.getInAppDataSignature());
                    break;
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    Log.i(TAG, "onActivityResult - ORDER_STATE_CANCEL");
                    // User cancels payment.
                    HuaweiContext.instance.orderCanceled();
                    break;
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    Log.i(TAG, "onActivityResult - ORDER_PRODUCT_OWNED");
                    // The product is already owned: reload owned purchases to deliver it.
                    HuaweiContext.instance.obtainOwnedPurchases();
                    break;
                default:
                    Log.i(TAG, "onActivityResult - Pay failed");
                    HuaweiContext.instance.orderFailed();
                    break;
            }
            // Finishes after any REQ_CODE_BUY result, so each payment activity handles one order.
            finish();
        }
    }

    /**
     * Lifecycle overrides only call through to Activity.
     */
    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
