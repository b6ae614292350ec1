/*
 * Callback for signing a pay channel: the status, the channel's pwId and error text.
 */
package com.valdabex.qrcitylibrary.callback;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface OnSignPayCallBack extends BaseView {
    void SignPayChannelResult(String status, String pwId, String errorText);
}
