/*
 * Passes the result data of a successful getTripRecordDetail response to the callback. The cast
 * checks only BaseResponseEntity at run time, so a mismatched type argument shows up only where
 * the callback uses the entity.
 */
package app.pay;

import app.network.ResponseHandler;

import com.torderix.tjsdk.bwtinterface.OnGetTripRecordRecordCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.TripDetailEntity;

public class GetTripRecordDetailSuccessHandler extends ResponseHandler {
    public final OnGetTripRecordRecordCallBack callback;

    public GetTripRecordDetailSuccessHandler(QrCodeManager sdk, OnGetTripRecordRecordCallBack callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        BaseResponseEntity<TripDetailEntity> response = (BaseResponseEntity<TripDetailEntity>) o;
        callback.success(response.getResultData());
    }
}
