/*
 * Reports status query failures to the callback. The exception is code 0010 while the token is
 * marked invalid: that call goes to the session retry, which replays queryQrCodeStatus with the
 * same callback.
 */
package app.pay;

import com.torderix.tjsdk.bwtinterface.OnQrCodeStatusCallBack;

import app.network.ErrorCallback;

public class QrStatusErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager manager;
    public final OnQrCodeStatusCallBack callback;
    
    public QrStatusErrorHandler(final QrCodeManager manager, final OnQrCodeStatusCallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }
    
    @Override
    public void onError(String code, String msg) {
        if (QrCodeManager.interceptTokenError(this.manager, code, "queryQrCodeStatus", OnQrCodeStatusCallBack.class,
                this.callback))
            this.callback.error(code, msg);
    }
}
