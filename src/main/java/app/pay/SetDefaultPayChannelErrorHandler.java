/*
 * Routes a failed setDefaultPayChannel call. The error code, method name, callback interface,
 * channelId and callback go to QrCodeManager.interceptTokenError, and callback.error runs only
 * when that returns true. channelId is kept only to be handed on there.
 */
package app.pay;

import app.network.ErrorCallback;

import com.torderix.tjsdk.bwtinterface.OnSetDefaultPayChannelResultCallBack;

public class SetDefaultPayChannelErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager sdk;
    public final String channelId;
    public final OnSetDefaultPayChannelResultCallBack callback;

    public SetDefaultPayChannelErrorHandler(QrCodeManager sdk, String channelId, OnSetDefaultPayChannelResultCallBack callback) {
        super();
        this.sdk = sdk;
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        if (QrCodeManager.interceptTokenError(sdk, errCode, "setDefaultPayChannel", OnSetDefaultPayChannelResultCallBack.class, channelId, callback)) {
            this.callback.error(errCode, errMsg);
        }
    }
}
