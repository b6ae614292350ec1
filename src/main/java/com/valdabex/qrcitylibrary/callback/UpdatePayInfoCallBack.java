/*
 * Callback for updating the pay channel: a status string and error text.
 */
package com.valdabex.qrcitylibrary.callback;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface UpdatePayInfoCallBack extends BaseView {
    void UpdatePayInfoResult(String status, String errorText);
}
