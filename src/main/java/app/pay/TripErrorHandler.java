package app.pay;

import com.alibaba.fastjson.JSON;
import com.torderix.tjsdk.api.ApiException;

import app.network.ByteCodec;
import app.network.ErrorCallback;

/**
 * Handles trip validation failure; the error is then handled like any authorization failure.
 */
public class TripErrorHandler extends ErrorCallback<Throwable> {
    public final QrCodeManager manager;
    
    public TripErrorHandler(final QrCodeManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onError(String c, String m) {
        // Only 4-character codes other than 0001 and 9999 are stored, which forces validation on
        // the next query.
        if (c.length() == 4 && !"0001".equals(c) && !"9999".equals(c)) {
            ByteCodec.putString("QRCODETRIPERROR",
                JSON.toJSONString(new ApiException(c, m)));
        }
        QrCodeManager.onRequestError(this.manager, c, m);
    }
}
