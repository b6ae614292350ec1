/*
 * Loads every pay channel for the user and passes the list to PayInfoCallBack. allPayChannelList
 * signs the caller's BaseReqDate, which it changes in place, and sends it with id 0. onSuccess
 * parses the whole reply as a BaseHttpResult of AllPayInfoObject. On "ok" the channel list is
 * passed through unfiltered and may be null. Otherwise the code comes from the top-level code
 * field and the text from the response object.
 */
package com.valdabex.qrcitylibrary.presenter;

import com.valdabex.qrcitylibrary.base.BaseHttpResult;
import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.base.BaseReqDate;
import com.valdabex.qrcitylibrary.bean.AllPayInfoObject;
import com.valdabex.qrcitylibrary.callback.PayInfoCallBack;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PayInfoPre extends BasePresenter<PayInfoCallBack, ResponseBody> {


    public PayInfoPre(PayInfoCallBack baseView) {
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
        Gson gson = new Gson();
        BaseHttpResult<AllPayInfoObject> baseHttpResult = gson.fromJson(body, new TypeToken<BaseHttpResult<AllPayInfoObject>>() {
        }.getType());
        if (baseHttpResult.getResult().equals("ok")) {
            baseView.onPayInfoResult("0", baseHttpResult.getBizModel().getPayChannelList(), "成功");
        } else {
            baseView.onPayInfoResult(baseHttpResult.getCode(), null, baseHttpResult.getResponse().getErrorText());
        }
        destory();
    }

    @Override
    public void onError(String errorMsg, int id) {
        // Network and read errors put the handled message in the code slot, add a fixed text, and
        // then call destory().
        baseView.onPayInfoResult(errorMsg, null, "网络连接错误");
        destory();
    }

    public void allPayChannelList(BaseReqDate baseReqDate) {
        try {
            baseReqDate.setSign(Signature.getSign(baseReqDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.allPayChannelList(baseReqDate), 0);
    }
}
