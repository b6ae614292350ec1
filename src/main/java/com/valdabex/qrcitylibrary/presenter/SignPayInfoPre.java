/*
 * Fetches the list of pay channels a person has opened. payChannelList signs the request and posts
 * it. onSuccess maps the reply to onSignPayInfoResult: code "0" with the list, code "1" when the
 * list is null or empty, or else the server's error code and text. Every reply path and onError
 * end with destory.
 */
package com.valdabex.qrcitylibrary.presenter;

import com.valdabex.qrcitylibrary.base.BaseHttpResult;
import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.base.BaseReqDate;
import com.valdabex.qrcitylibrary.bean.AllPayInfoObject;
import com.valdabex.qrcitylibrary.callback.SignPayInfoCallBack;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 获取该人开通过的支付通道
 */
public class SignPayInfoPre extends BasePresenter<SignPayInfoCallBack, ResponseBody> {
    public SignPayInfoPre(SignPayInfoCallBack baseView) {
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

        // The TypeToken keeps the generic argument, so Gson builds bizModel as an AllPayInfoObject
        // rather than a plain map.
        Type type = new TypeToken<BaseHttpResult<AllPayInfoObject>>() {
        }.getType();
        BaseHttpResult<AllPayInfoObject> result = new Gson().fromJson(str, type);

        if (result.getResult().equals("ok")) {
            // A null list and an empty list are both reported as code "1" with a null list, so
            // callers never receive an empty list.
            if(result.getBizModel().getPayChannelList()==null||result.getBizModel().getPayChannelList().size()==0){
                baseView.onSignPayInfoResult("1", null,"无数据");
            }else {
                baseView.onSignPayInfoResult("0", result.getBizModel().getPayChannelList(),"成功");
            }
        } else {
            // On failure the error code and text come from the response section, and the list
            // passed is null.
            baseView.onSignPayInfoResult(result.getResponse().getErrorCode(), null,result.getResponse().getErrorText());
        }
        destory();
    }

    @Override
    public void onError(String errorMsg, int key) {
        baseView.onSignPayInfoResult(errorMsg, null,"网络连接超时");
        destory();
    }

    @Override
    public void subscribe(int key) {

    }

    public void payChannelList(BaseReqDate req) {
        try {
            // A signing exception is only printed; the request is sent regardless.
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.payChannelList(req), 0);
    }
}
