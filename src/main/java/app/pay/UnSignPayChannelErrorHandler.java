/*
 * Routes a failed unSignPayChannel call. The error code, method name, callback interface,
 * channelId, payParam and callback go to QrCodeManager.interceptTokenError, and callback.error
 * runs only when that returns true. Both values are kept only to be handed on there.
 */
package app.pay;

import app.network.ErrorCallback;

import com.torderix.tjsdk.bwtinterface.OnUnSignPayChannelResultCallBack;

public class UnSignPayChannelErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager sdk;
    public final String channelId;
    public final String payParam;
    public final OnUnSignPayChannelResultCallBack callback;

    public UnSignPayChannelErrorHandler(QrCodeManager sdk, String channelId, String payParam, OnUnSignPayChannelResultCallBack callback) {
        super();
        this.sdk = sdk;
        this.channelId = channelId;
        this.payParam = payParam;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        if (QrCodeManager.interceptTokenError(sdk, errCode, "unSignPayChannel", OnUnSignPayChannelResultCallBack.class, channelId, payParam, callback)) {
            this.callback.error(errCode, errMsg);
        }
    }
}
