/*
 * Callback contract for signing a pay channel: success with no data, or an error code and message.
 */
package com.torderix.tjsdk.bwtinterface;

public interface OnSignPayChannelResultCallBack {
    void success();

    void error(String code, String msg);
}
