/*
 * Stores four-character codes other than 0001 and 9999 as the trip error, which forces the next
 * successful query back through validation. Every error then goes to the manager's retry-or-report
 * logic.
 */
package app.pay;

import com.alibaba.fastjson.JSON;
import com.torderix.tjsdk.api.ApiException;

import app.network.ByteCodec;
import app.network.ErrorCallback;

public class TripErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager manager;
    
    public TripErrorHandler(final QrCodeManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onError(String code, String msg) {
        if (code.length() == 4 && !"0001".equals(code) && !"9999".equals(code)) {
            ByteCodec.putString("QRCODETRIPERROR",
                JSON.toJSONString(new ApiException(code, msg)));
        }
        QrCodeManager.onRequestError(this.manager, code, msg);
    }
}
