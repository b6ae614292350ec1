/*
 * Passes the result data of a successful getAllPayChannelList response to the callback. The cast
 * checks only BaseResponseEntity at run time, so a mismatched element type shows up only where the
 * callback reads the list.
 */
package app.pay;

import app.network.ResponseHandler;

import com.torderix.tjsdk.bwtinterface.OnGetAllPayChannelListCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.PayChannelEntity;

import java.util.List;

public class GetAllPayChannelsSuccessHandler extends ResponseHandler {
    public final OnGetAllPayChannelListCallBack callback;

    public GetAllPayChannelsSuccessHandler(QrCodeManager sdk, OnGetAllPayChannelListCallBack callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        BaseResponseEntity<List<PayChannelEntity>> response = (BaseResponseEntity<List<PayChannelEntity>>) o;
        callback.success(response.getResultData());
    }
}
