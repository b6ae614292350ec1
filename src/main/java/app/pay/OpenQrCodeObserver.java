/*
 * Signals success to the open-business callback for any successful response; the response body is
 * not read.
 */
package app.pay;

import com.torderix.tjsdk.bwtinterface.OnOpenQrCodeBusinessCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;

import app.network.ResponseHandler;

public class OpenQrCodeObserver extends ResponseHandler<BaseResponseEntity> {
    public final OnOpenQrCodeBusinessCallBack callback;
    
    public OpenQrCodeObserver(final QrCodeManager manager, OnOpenQrCodeBusinessCallBack callback) {
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(BaseResponseEntity t) {
        this.callback.success();
    }
}
