/*
 * Callback contract for an invoice request: the url on success, else a code and message.
 */
package com.torderix.tjsdk.bwtinterface;

public interface OnGetInvoiceUrlCallBack {
    void success(String url);

    void error(String code, String msg);
}
