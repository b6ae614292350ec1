/*
 * Callback for a drawn ride code: the status, the bitmap (which may be absent) and error text.
 */
package com.valdabex.qrcitylibrary.callback;

import android.graphics.Bitmap;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface QRBitmapCallBack extends BaseView {
    void QRBitmapResult(String status, Bitmap bitmap, String errorText);
}
