// Stand-in for Huawei IAP's payment screen. It answers at once: an owned product gives
// ORDER_PRODUCT_OWNED; a product that a test's own call set as paid gives the new purchase; any
// other ends cancelled (unpaid).
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.entity.OrderStatusCode;

import org.json.JSONException;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String productId = getIntent().getStringExtra("productId");
		Intent result = new Intent();
		if (IapClient.ownedData(this, productId) != null) {
			result.putExtra(IapClient.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_PRODUCT_OWNED);
		} else if (IapClient.store(this).getBoolean("paid:" + productId, false)) {
			try {
				String data = IapClient.recordPurchase(this, productId, getIntent().getStringExtra("developerPayload"));
				result.putExtra(IapClient.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_SUCCESS)
						.putExtra(IapClient.EXTRA_DATA, data)
						.putExtra(IapClient.EXTRA_SIGNATURE, IapClient.sign(data));
			} catch (JSONException e) {
				result.putExtra(IapClient.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED);
			}
		} else {
			result.putExtra(IapClient.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
