/*
 * Runs a pay-channel signing in two stages. SignPayChannel signs the request and posts it.
 * onSuccess reads the JSON reply and, when result is "ok", passes the returned pre-sign id to an
 * OpenAuthTask of type Deduct; openAuthCallBack later reports that task's outcome through
 * SignPayChannelResult. When the server does not answer "ok", or the transport fails, the error
 * goes through the same callback and destory is called.
 */
package com.valdabex.qrcitylibrary.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alipay.sdk.app.OpenAuthTask;
import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.bean.UpdateInfoReq;
import com.valdabex.qrcitylibrary.bean.WXPayObject;
import com.valdabex.qrcitylibrary.callback.OnSignPayCallBack;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 签约
 */
public class SignPayChannelPre extends BasePresenter<OnSignPayCallBack,ResponseBody> {

    /**
     * Set by SignPayChannel from req.getPwId() and passed back in every SignPayChannelResult call,
     * including the later asynchronous ones from openAuthCallBack.
     */
    private String pwid;
    private String scheme;
    /**
     * Must be set through setActivity before a successful reply arrives, since ZFBSign builds its
     * OpenAuthTask from this field.
     */
    private Activity activity;
    public SignPayChannelPre(OnSignPayCallBack baseView,String scheme) {
        super(baseView);
        this.scheme=scheme;
    }

    public void  setActivity(Activity activity){
        this.activity=activity;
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
        // The reply must be a JSON object holding a "response" object and a "result" string; a
        // missing key or a non-object body throws here instead of reaching onError.
        JsonObject response = root.get("response").getAsJsonObject();
        String result = root.get("result").getAsString();
        WXPayObject wxPayObject = new Gson().fromJson(response, WXPayObject.class);
        if ("ok".equals(result)) {
            // Only preSignId from agreementSignInfo is used; it becomes the sign_params value
            // handed to the task.
            String pre_send = wxPayObject.getAgreementSignInfo().getPreSignId();
            ZFBSign(pre_send);
        } else {
           baseView.SignPayChannelResult(wxPayObject.getErrorCode(),pwid,wxPayObject.getErrorText());
           destory();
        }

    }

    private void ZFBSign(String orderStr) {
        Map<String, String> params = new HashMap<>();
        params.put("sign_params",orderStr);

        OpenAuthTask task = new OpenAuthTask(activity);
        task.execute(scheme,
                OpenAuthTask.BizType.Deduct,
                params,             // 业务参数
                openAuthCallBack,                                 // 回调通知
                true);
    }
    final OpenAuthTask.Callback openAuthCallBack = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int errorCode, String resultStr, Bundle bundle) {
            Log.e("RxRetrofit",resultStr+"@#"+errorCode+"@#"+bundle.toString());
            // errorCode 为 9000 表示签约成功
            if (errorCode==9000){
                // The task outcome is reduced to code "0" or "1" with fixed messages; resultStr
                // and bundle are only logged.
                baseView.SignPayChannelResult("0",pwid,"签约成功");
            }else {
                baseView.SignPayChannelResult("1",pwid,"签约失败");
            }
        }
    };
    @Override
    public void onError(String errorMsg, int key) {
        // The error text is passed in the error-code position.
        baseView.SignPayChannelResult(errorMsg,pwid,"网络连接超时");
        destory();
    }

    @Override
    public void subscribe(int key) {

    }

    public void  SignPayChannel(UpdateInfoReq req){
        // Recorded before sending so that onSuccess, onError and the auth callback can all report
        // it.
        pwid=req.getPwId();
        try {
            // If signing throws, the stack trace is printed and the request is still sent without
            // setSign having been called.
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Key 0 is passed to sendHttp; none of the handlers here branch on key.
        sendHttp(Api.signPayChannel(req),0);
    }
}
