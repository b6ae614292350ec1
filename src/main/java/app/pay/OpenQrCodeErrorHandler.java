/*
 * Error callback for the open-QR-code business request. onError hands the code, the request name,
 * the callback interface type and the business callback to QrCodeManager.interceptTokenError. Only
 * when that check returns true does it report the code and message to the business callback.
 */
package app.pay;

import app.network.ErrorCallback;
import com.torderix.tjsdk.bwtinterface.OnOpenQrCodeBusinessCallBack;

/**
 * 开启二维码业务的错误回调
 */
public class OpenQrCodeErrorHandler extends ErrorCallback<Throwable> {
  public final QrCodeManager service;
  public final OnOpenQrCodeBusinessCallBack callback;


  public OpenQrCodeErrorHandler(QrCodeManager service, OnOpenQrCodeBusinessCallBack callback) {
    this.service = service;
    this.callback = callback;
  }

  /**
   * 处理开启二维码请求的错误
   *
   * @param errorCode 错误码
   * @param errorMessage 错误信息
   */
  @Override
  public void onError(String errorCode, String errorMessage) {
    // 返回 true 时将错误回调给业务层
    if (QrCodeManager.interceptTokenError(service, errorCode, "openQrCodeBusiness", OnOpenQrCodeBusinessCallBack.class,
            callback)) {
      callback.error(errorCode, errorMessage);
    }
  }

}
