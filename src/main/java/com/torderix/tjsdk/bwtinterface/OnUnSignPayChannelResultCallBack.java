/*
 * Callback contract for unsigning a pay channel: success with no data, or an error code and
 * message.
 */
package com.torderix.tjsdk.bwtinterface;

public interface OnUnSignPayChannelResultCallBack {
    void success();

    void error(String code, String msg);
}
