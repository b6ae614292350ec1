/*
 * Callback contract for the QR riding state: whether it is opened and since when, or an error.
 */
package com.torderix.tjsdk.bwtinterface;

public interface OnQrCodeStatusCallBack {
    void success(boolean opened, String openTime);

    void error(String code, String msg);
}
