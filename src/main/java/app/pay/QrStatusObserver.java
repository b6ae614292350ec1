/*
 * Caches the business state from a status query and passes its open flag and open time to the
 * callback.
 */
package app.pay;

import com.alibaba.fastjson.JSON;
import com.torderix.tjsdk.bwtinterface.OnQrCodeStatusCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.QrCodeBusinessStateEntity;

import app.network.ByteCodec;
import app.network.ResponseHandler;

public class QrStatusObserver extends ResponseHandler<BaseResponseEntity> {
    public final OnQrCodeStatusCallBack callback;
    
    public QrStatusObserver(final QrCodeManager manager, OnQrCodeStatusCallBack callback) {
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(BaseResponseEntity t) {
        QrCodeBusinessStateEntity entity = (QrCodeBusinessStateEntity) t.getResultData();
        String j = JSON.toJSONString(entity);
        // The state is written under OPENSTATE before the callback runs, so the cache already
        // holds it when the caller reacts.
        if (j != null) ByteCodec.putCache("OPENSTATE", j);
        this.callback.success(entity.isQrCodeBusinessOpened(), entity.getQrCodeOpenTime());
    }
}
