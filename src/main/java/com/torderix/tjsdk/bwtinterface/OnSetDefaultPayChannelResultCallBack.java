/*
 * Callback contract for setting the default pay channel: success with no data, or a code and
 * message.
 */
package com.torderix.tjsdk.bwtinterface;

public interface OnSetDefaultPayChannelResultCallBack {
    void success();

    void error(String code, String msg);
}
