/*
 * Finishes the trip validation step of a query. On success it builds the code from the entity that
 * was current when validation started, clears the stored trip error and records the result with
 * its time.
 */
package app.pay;

import com.alibaba.fastjson.JSON;
import com.torderix.tjsdk.TJMetroSdk;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.QRCodeDataEntity;
import com.torderix.tjsdk.entity.TripValidateResult;

import app.network.ByteCodec;
import app.network.ResponseHandler;

public class TripAuthObserver extends ResponseHandler<BaseResponseEntity> {
    public final QrCodeManager manager;
    public final QRCodeDataEntity entity;
    
    public TripAuthObserver(final QrCodeManager manager, final QRCodeDataEntity entity) {
        this.manager = manager;
        this.entity = entity;
    }
    
    @Override
    public void onSuccess(BaseResponseEntity t) {
        // Cancels the timeout first so refreshTask does not re-run the query after this response.
        this.manager.mainHandler.removeCallbacks(this.manager.refreshTask);
        this.manager.buildQrCode(this.entity);
        ByteCodec.putString("QRCODETRIPERROR", "");
        ByteCodec.putString("QRCODETRIPAUTH",
            JSON.toJSONString(t.getResultData()));
        long at = System.currentTimeMillis();
        if (TJMetroSdk.getInstance().getContext() != null)
            ByteCodec.putPreference(TJMetroSdk.getInstance().getContext(), "tjsdk_ridecode", "QRCODETRIPAUTHTIME", Long.valueOf(at));
        // The trip result's build count becomes the total that QRCODEGENCOUNT is checked against.
        ByteCodec.putInt("QRCODETOTALCOUNT", ((TripValidateResult) t.getResultData()).getBuildCount());
    }
}
