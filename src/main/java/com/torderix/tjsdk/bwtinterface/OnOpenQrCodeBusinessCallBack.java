/*
 * Callback contract for opening QR riding: a bare success, or an error code and message.
 */
package com.torderix.tjsdk.bwtinterface;

public interface OnOpenQrCodeBusinessCallBack {
    void success();

    void error(String code, String msg);
}
