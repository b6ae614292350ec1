/*
 * Passes the result data of a successful getTripRecordList response to the callback. The cast
 * checks only BaseResponseEntity at run time, so a mismatched element type shows up only where the
 * callback reads the list.
 */
package app.pay;

import app.network.ResponseHandler;

import com.torderix.tjsdk.bwtinterface.OnGetTripRecordListCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.TripEntity;

import java.util.List;

public class GetTripRecordListSuccessHandler extends ResponseHandler {
    public final OnGetTripRecordListCallBack callback;

    public GetTripRecordListSuccessHandler(QrCodeManager sdk, OnGetTripRecordListCallBack callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        BaseResponseEntity<List<TripEntity>> response = (BaseResponseEntity<List<TripEntity>>) o;
        callback.success(response.getResultData());
    }
}
