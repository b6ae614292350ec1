/*
 * Routes a failed signPayChannel call. The error code, method name, callback interface, signParam,
 * channelParam and callback go to QrCodeManager.interceptTokenError, and callback.error runs only
 * when that returns true. Both params are kept only to be handed on there.
 */
package app.pay;

import app.network.ErrorCallback;

import com.torderix.tjsdk.bwtinterface.OnSignPayChannelResultCallBack;

public class SignPayChannelErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager sdk;
    public final String signParam;
    public final String channelParam;
    public final OnSignPayChannelResultCallBack callback;

    public SignPayChannelErrorHandler(QrCodeManager sdk, String signParam, String channelParam, OnSignPayChannelResultCallBack callback) {
        super();
        this.sdk = sdk;
        this.signParam = signParam;
        this.channelParam = channelParam;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        if (QrCodeManager.interceptTokenError(sdk, errCode, "signPayChannel", OnSignPayChannelResultCallBack.class, signParam, channelParam, callback)) {
            this.callback.error(errCode, errMsg);
        }
    }
}
