/*
 * Reports trip payment failures to the callback. The exception is code 0010 while the token is
 * marked invalid: that call goes to the session retry with the trip id and callback, so tripPay
 * can be replayed with the same arguments.
 */
package app.pay;

import com.torderix.tjsdk.bwtinterface.OnTripPayResultCallBack;

import app.network.ErrorCallback;

public class TripPayErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager manager;
    public final String tripId;
    public final OnTripPayResultCallBack callback;
    
    public TripPayErrorHandler(final QrCodeManager manager, final String tripId, final OnTripPayResultCallBack callback) {
        this.manager = manager;
        this.tripId = tripId;
        this.callback = callback;
    }
    
    @Override
    public void onError(String code, String msg) {
        if (QrCodeManager.interceptTokenError(this.manager, code, "tripPay", OnTripPayResultCallBack.class,
                this.tripId, this.callback))
            this.callback.error(code, msg);
    }
}
