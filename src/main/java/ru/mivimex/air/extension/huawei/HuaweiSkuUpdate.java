/*
 * Callback for querySkuDetails: JSON of product details keyed by ID, or an error.
 */
package ru.mivimex.air.extension.huawei;

// Позволяет убедиться что товары загружены и получить их детали

public interface HuaweiSkuUpdate {
  public void onError(int responseCode, Boolean successAlreadyOwned, String message);
  public void onSuccess(String skuDetailsJSON);
}
