/*
 * Callback for unsigning a pay channel: a status string and error text.
 */
package com.valdabex.qrcitylibrary.callback;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface UnsignCallBack extends BaseView {
    void UnsignPayResult(String status, String errorText);
}
