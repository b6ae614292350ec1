/*
 * Success handler for the pay-channel list request: onSuccess treats the response as a
 * BaseResponseEntity and hands its result data to the business callback as a raw List.
 */
package app.pay;

import app.network.ResponseHandler;
import com.torderix.tjsdk.bwtinterface.OnGetPayChannelListCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;

import java.util.List;

/**
 * 支付渠道列表成功回调
 * <p>
 * 将响应中的渠道列表数据传递给业务层回调
 * </p>
 */
public class PayChannelListSuccessCallback extends ResponseHandler {
    public final OnGetPayChannelListCallBack callback;

    public PayChannelListSuccessCallback(QrCodeManager qrCodeManager, OnGetPayChannelListCallBack callback) {
        this.callback = callback;
    }

    /**
     * 处理支付渠道列表成功回调
     *
     * @param result 响应实体对象
     */
    @Override
    public void onSuccess(Object result) {
        // A result that isn't a BaseResponseEntity, or result data that isn't a List, throws
        // ClassCastException here.
        BaseResponseEntity entity = (BaseResponseEntity) result;
        // 支付渠道列表获取成功，调用回调返回渠道列表数据
        this.callback.success((List) entity.getResultData());
    }

}
