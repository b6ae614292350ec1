/*
 * Error callback for the pay-channel list request. onError passes the service, code, request name,
 * callback interface type and business callback to QrCodeManager.interceptTokenError. The business
 * callback's error method is invoked only when that check returns true.
 */
package app.pay;

import app.network.ErrorCallback;
import com.torderix.tjsdk.bwtinterface.OnGetPayChannelListCallBack;

/**
 * 支付渠道列表错误回调
 */
public class PayChannelListErrorCallback extends ErrorCallback<Throwable> {
    public final QrCodeManager service;
    public final OnGetPayChannelListCallBack callback;

    public PayChannelListErrorCallback(QrCodeManager service, OnGetPayChannelListCallBack callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * 处理支付渠道列表请求的错误
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    @Override
    public void onError(String errorCode, String errorMessage) {
        // 返回 true 时将错误回调给业务层
        if (QrCodeManager.interceptTokenError(service, errorCode, "getPayChannelList", OnGetPayChannelListCallBack.class,
                callback)) {
            callback.error(errorCode, errorMessage);
        }
    }

}
