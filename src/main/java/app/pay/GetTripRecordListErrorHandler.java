/*
 * Routes a failed getTripRecordList call. The error code, method name, callback interface,
 * pageIndex, pageSize and callback go to QrCodeManager.interceptTokenError, and callback.error
 * runs only when that returns true. The paging values are kept only to be handed on there.
 */
package app.pay;

import app.network.ErrorCallback;

import com.torderix.tjsdk.bwtinterface.OnGetTripRecordListCallBack;

public class GetTripRecordListErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager sdk;
    public final int pageIndex;
    public final int pageSize;
    public final OnGetTripRecordListCallBack callback;

    public GetTripRecordListErrorHandler(QrCodeManager sdk, int pageIndex, int pageSize, OnGetTripRecordListCallBack callback) {
        super();
        this.sdk = sdk;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        if (QrCodeManager.interceptTokenError(sdk, errCode, "getTripRecordList", OnGetTripRecordListCallBack.class, pageIndex, pageSize, callback)) {
            this.callback.error(errCode, errMsg);
        }
    }
}
