/*
 * Reports a successful setDefaultPayChannel call to the callback with no data. If the object is
 * not a BaseResponseEntity, the cast throws ClassCastException before success is called.
 */
package app.pay;

import app.network.ResponseHandler;

import com.torderix.tjsdk.bwtinterface.OnSetDefaultPayChannelResultCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;

public class SetDefaultPayChannelSuccessHandler extends ResponseHandler {
    public final OnSetDefaultPayChannelResultCallBack callback;

    public SetDefaultPayChannelSuccessHandler(QrCodeManager sdk, OnSetDefaultPayChannelResultCallBack callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        BaseResponseEntity response = (BaseResponseEntity) o;
        this.callback.success();
    }
}
