/*
 * Passes the URL from a successful invoice response to the callback.
 */
package app.pay;

import com.alibaba.fastjson.JSON;
import com.torderix.tjsdk.bwtinterface.OnGetInvoiceUrlCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;

import app.network.ResponseHandler;

public class InvoiceUrlObserver extends ResponseHandler<BaseResponseEntity> {
    public final OnGetInvoiceUrlCallBack callback;
    
    public InvoiceUrlObserver(final QrCodeManager manager, OnGetInvoiceUrlCallBack callback) {
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(BaseResponseEntity t) {
        // The result data is cast to a JSON string and parsed, and only its h5Url field is
        // forwarded; fastjson's getString yields null when that key is absent.
        this.callback.success(JSON.parseObject((String) t.getResultData()).getString("h5Url"));
    }
}
