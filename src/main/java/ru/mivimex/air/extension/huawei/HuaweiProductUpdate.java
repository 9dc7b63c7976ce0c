/*
 * Purchase outcome callback: signed purchase data on success, otherwise an error.
 */
package ru.mivimex.air.extension.huawei;

public interface HuaweiProductUpdate {
  public void onError(int responseCode, Boolean successAlreadyOwned, String message);
  public void onSuccess(String data, String sign);
}
