/*
 * Routes a failed getAllPayChannelList call. The error code, method name, callback interface and
 * callback go to QrCodeManager.interceptTokenError, and the caller's callback gets error only when
 * that returns true.
 */
package app.pay;

import app.network.ErrorCallback;

import com.torderix.tjsdk.bwtinterface.OnGetAllPayChannelListCallBack;

public class GetAllPayChannelsErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager sdk;
    public final OnGetAllPayChannelListCallBack callback;

    public GetAllPayChannelsErrorHandler(QrCodeManager sdk, OnGetAllPayChannelListCallBack callback) {
        super();
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        if (QrCodeManager.interceptTokenError(sdk, errCode, "getAllPayChannelList", OnGetAllPayChannelListCallBack.class, callback)) {
            this.callback.error(errCode, errMsg);
        }
    }
}
