/*
 * Reports invoice URL failures to the callback. The exception is code 0010 while the token is
 * marked invalid: that call goes to the session retry, which replays getInvoiceUrl with the same
 * callback.
 */
package app.pay;

import com.torderix.tjsdk.bwtinterface.OnGetInvoiceUrlCallBack;

import app.network.ErrorCallback;

public class InvoiceUrlErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager manager;
    public final OnGetInvoiceUrlCallBack callback;
    
    public InvoiceUrlErrorHandler(final QrCodeManager manager, final OnGetInvoiceUrlCallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }
    
    @Override
    public void onError(String code, String msg) {
        if (QrCodeManager.interceptTokenError(this.manager, code, "getInvoiceUrl", OnGetInvoiceUrlCallBack.class,
                this.callback))
            this.callback.error(code, msg);
    }
}
