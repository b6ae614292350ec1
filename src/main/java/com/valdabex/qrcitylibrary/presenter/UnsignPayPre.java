/*
 * Cancels a signed pay channel. unsignPayChannel signs the request and posts it. Through
 * UnsignPayResult, onSuccess reports "0" with a fixed message when the JSON result is "ok", and
 * otherwise the errorCode and errorText from the response object. Both reply handlers call destory
 * after reporting.
 */
package com.valdabex.qrcitylibrary.presenter;

import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.base.BaseResObject;
import com.valdabex.qrcitylibrary.bean.UpdateInfoReq;
import com.valdabex.qrcitylibrary.callback.UnsignCallBack;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public class UnsignPayPre extends BasePresenter<UnsignCallBack, ResponseBody> {

    public UnsignPayPre(UnsignCallBack baseView) {
        super(baseView);
    }

    @Override
    public void onSuccess(ResponseBody responseBody, int key) {
        String str = null;
        try {
            str = responseBody.string();
        } catch (IOException e) {
            onError(ExceptionHandle.handleException(e).message, key);
            return;
        }
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(str).getAsJsonObject();
        // Both keys are read before result is checked, so a reply lacking a response object throws
        // even when result would be "ok".
        JsonObject response = root.get("response").getAsJsonObject();
        String result = root.get("result").getAsString();
        BaseResObject baseResObject = new Gson().fromJson(response, BaseResObject.class);
        if ("ok".equals(result)) {
            baseView.UnsignPayResult("0","成功解约");
        } else {
            baseView.UnsignPayResult(baseResObject.getErrorCode(),baseResObject.getErrorText());
        }
        destory();
    }

    @Override
    public void onError(String errorMsg, int key) {
        // Transport errors put the handled exception message in the code argument and pair it with
        // a fixed text.
        baseView.UnsignPayResult(errorMsg,"网络连接失败");
        destory();
    }

    @Override
    public void subscribe(int key) {

    }

    public void  unsignPayChannel(UpdateInfoReq req){
        try {
            // A signing failure is printed and the request is still sent.
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.unsignPayChannel(req),0);
    }
}
