/*
 * Routes a failed getTripRecordDetail call. The error code, method name, callback interface,
 * tripId and callback go to QrCodeManager.interceptTokenError, and callback.error runs only when
 * that returns true. tripId is kept only to be handed on there.
 */
package app.pay;

import app.network.ErrorCallback;

import com.torderix.tjsdk.bwtinterface.OnGetTripRecordRecordCallBack;

public class GetTripRecordDetailErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager sdk;
    public final String tripId;
    public final OnGetTripRecordRecordCallBack callback;

    public GetTripRecordDetailErrorHandler(QrCodeManager sdk, String tripId, OnGetTripRecordRecordCallBack callback) {
        super();
        this.sdk = sdk;
        this.tripId = tripId;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        if (QrCodeManager.interceptTokenError(sdk, errCode, "getTripRecordDetail", OnGetTripRecordRecordCallBack.class, tripId, callback)) {
            this.callback.error(errCode, errMsg);
        }
    }
}
