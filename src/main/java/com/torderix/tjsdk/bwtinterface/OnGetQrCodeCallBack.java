/*
 * Callback contract for a ride code: the drawn bitmap on success, else a code and message.
 */
package com.torderix.tjsdk.bwtinterface;

import android.graphics.Bitmap;

public interface OnGetQrCodeCallBack {
    void onSuccess(Bitmap bitmap);

    void error(String code, String msg);
}
