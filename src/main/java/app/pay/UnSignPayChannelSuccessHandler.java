/*
 * Reports a successful unSignPayChannel call. ByteCodec.reset runs first, so anything
 * callback.success triggers already sees ByteCodec reset. If the object is not a
 * BaseResponseEntity, the cast throws before either step.
 */
package app.pay;

import app.network.ByteCodec;
import app.network.ResponseHandler;

import com.torderix.tjsdk.bwtinterface.OnUnSignPayChannelResultCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;

public class UnSignPayChannelSuccessHandler extends ResponseHandler {
    public final OnUnSignPayChannelResultCallBack callback;

    public UnSignPayChannelSuccessHandler(QrCodeManager sdk, OnUnSignPayChannelResultCallBack callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        BaseResponseEntity response = (BaseResponseEntity) o;
        ByteCodec.reset();
        this.callback.success();
    }
}
