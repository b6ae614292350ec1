/*
 * Sends a signed request that updates the user's pay channel and reports the outcome to
 * UpdatePayInfoCallBack as a code and a message. setPayChannel signs the request and sends it with
 * id 0. onSuccess reads the body once and reports "0" when the top-level result is "ok"; otherwise
 * it reports the error code and text parsed from the response object. Read or network failures go
 * through onError, and each path ends with destory().
 */
package com.valdabex.qrcitylibrary.presenter;

import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.base.BaseResObject;
import com.valdabex.qrcitylibrary.bean.UpdateInfoReq;
import com.valdabex.qrcitylibrary.callback.UpdatePayInfoCallBack;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PayChannelPre extends BasePresenter<UpdatePayInfoCallBack, ResponseBody> {

    public PayChannelPre(UpdatePayInfoCallBack baseView) {
        super(baseView);
    }

    @Override
    public void subscribe(int id) {

    }

    @Override
    public void onSuccess(ResponseBody responseBody, int id) {
        String body = null;
        try {
            body = responseBody.string();
        } catch (IOException e) {
            onError(ExceptionHandle.handleException(e).message, id);
            return;
        }
        JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
        JsonObject response = jsonObject.get("response").getAsJsonObject();
        String result = jsonObject.get("result").getAsString();
        Gson gson = new Gson();
        // The response object is parsed before the result is checked, though only the failure
        // branch reads it.
        BaseResObject baseResObject = gson.fromJson(response, BaseResObject.class);
        if (result.equals("ok")) {
            baseView.UpdatePayInfoResult("0", "成功");
        } else {
            baseView.UpdatePayInfoResult(baseResObject.getErrorCode(), baseResObject.getErrorText());
        }
        destory();
    }

    @Override
    public void onError(String errorMsg, int id) {
        baseView.UpdatePayInfoResult(errorMsg, "网络连接失败");
        destory();
    }

    public void setPayChannel(UpdateInfoReq req) {
        try {
            // A signing exception is only printed; the request is sent anyway.
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.setPayChannel(req), 0);
    }

}
