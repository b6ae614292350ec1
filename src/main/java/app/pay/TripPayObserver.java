/*
 * Signals success to the trip payment callback for any successful response; the response body is
 * not read.
 */
package app.pay;

import com.torderix.tjsdk.bwtinterface.OnTripPayResultCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;

import app.network.ResponseHandler;

public class TripPayObserver extends ResponseHandler<BaseResponseEntity> {
    public final OnTripPayResultCallBack callback;
    
    public TripPayObserver(final QrCodeManager manager, OnTripPayResultCallBack callback) {
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(BaseResponseEntity t) {
        this.callback.success();
    }
}
