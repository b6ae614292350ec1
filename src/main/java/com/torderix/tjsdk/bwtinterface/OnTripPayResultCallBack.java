/*
 * Callback contract for paying a trip: success with no data, or an error code and message.
 */
package com.torderix.tjsdk.bwtinterface;

public interface OnTripPayResultCallBack {
    void success();

    void error(String code, String msg);
}
