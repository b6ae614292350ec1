/*
 * Callback for paying a trip by id: a status string and error text.
 */
package com.valdabex.qrcitylibrary.callback;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface IDPayCallBack extends BaseView {
    void PayIdResult(String status, String errorText);
}
