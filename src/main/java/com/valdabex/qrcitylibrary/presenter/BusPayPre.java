/*
 * Sends a signed trip payment request and turns the server's JSON reply into a code and a message
 * for the IDPayCallBack. tripPay signs the request and sends it with id 0. onSuccess reads the
 * body, checks the top-level result, and reports either code "0" or the error code and text from
 * the response object. Read or network failures go through onError instead, and both paths end
 * with destory().
 */
package com.valdabex.qrcitylibrary.presenter;

import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.base.BaseResObject;
import com.valdabex.qrcitylibrary.bean.BusIdPayReq;
import com.valdabex.qrcitylibrary.callback.IDPayCallBack;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public class BusPayPre extends BasePresenter<IDPayCallBack, ResponseBody> {

    public BusPayPre(IDPayCallBack baseView) {
        super(baseView);
    }

    @Override
    public void subscribe(int id) {

    }

    @Override
    public void onSuccess(ResponseBody responseBody, int id) {
        String body = null;
        try {
            // ResponseBody.string() consumes the body, so it is read once here and parsed from
            // this local copy.
            body = responseBody.string();
        } catch (IOException e) {
            onError(ExceptionHandle.handleException(e).message, id);
            return;
        }
        JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
        JsonObject response = jsonObject.get("response").getAsJsonObject();
        String result = jsonObject.get("result").getAsString();
        Gson gson = new Gson();
        BaseResObject baseResObject = gson.fromJson(response, BaseResObject.class);
        if ("ok".equals(result)) {
            baseView.PayIdResult("0", "成功");
        } else {
            baseView.PayIdResult(baseResObject.getErrorCode(), baseResObject.getErrorText());
        }
        destory();
    }

    @Override
    public void onError(String errorMsg, int id) {
        baseView.PayIdResult(errorMsg, "网络连接失败");
        destory();
    }


    public void tripPay(BusIdPayReq req) {
        try {
            // If signing throws, the exception is only printed and the request is still sent with
            // whatever sign it already held.
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.tripPay(req), 0);
    }
}
