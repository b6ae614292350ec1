/*
 * Callback that hands back the raw QR data as text rather than a bitmap.
 */
package com.valdabex.qrcitylibrary.callback;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface QRBitmapBusCallBack extends BaseView {
    void QRBitmapResult(String qrData);
}
