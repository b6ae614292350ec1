/*
 * Bridges JavaScript to the DyPay payment SDK under the module name DyPayMoudle. Each bridge
 * method builds a new DyPay on the activity that is current at call time. pay and payLater copy
 * string fields from the JS params into a String map and hand it to DyPay.pay. The SDK's result
 * map is serialized with fastjson and returned through the JS callback under the key result.
 */
package com.cymeto.bustrip_tianjin;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.api.IDyPayResultCallback;

import java.util.HashMap;
import java.util.Map;

public class DyPayMoudle extends ReactContextBaseJavaModule  {
    /**
     * Set once in the constructor and used for the current-activity lookup and the usability
     * check.
     */
    private ReactApplicationContext mContext;
    public DyPayMoudle(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this exact name, so renaming it breaks every caller.
        return "DyPayMoudle";
    }

    @ReactMethod
    public void isDypayAppUsable(final Callback callback){
        // The availability check answers synchronously through the callback, as a map holding one
        // boolean, isSupported.
        DyPay dyPay =new DyPay(mContext.getCurrentActivity());
        boolean support = dyPay.isDypayAppUsable(mContext);
        WritableMap result = Arguments.createMap();
        result.putBoolean("isSupported",support);
        callback.invoke(result);
    }


    @ReactMethod
    public void pay(ReadableMap params,final Callback callback){
        String appid=params.getString("appid");
        String partnerid=params.getString("partnerid");
        String prepayid=params.getString("prepayid");
        String packageValue=params.getString("package");
        String noncestr=params.getString("noncestr");
        String timestamp=params.getString("timestamp");
        String sign=params.getString("sign");
        // The seven values go into the SDK map unchanged, with no parsing or validation here.
        Map<String, String> payParams = new HashMap<>();
        payParams.put("appid",appid);
        payParams.put("partnerid",partnerid);
        payParams.put("prepayid",prepayid);
        payParams.put("packageValue",packageValue);
        payParams.put("noncestr",noncestr);
        payParams.put("timestamp",timestamp);
        payParams.put("sign",sign);
        DyPay dyPay =new DyPay(mContext.getCurrentActivity());
        dyPay.pay(payParams,new IDyPayResultCallback(){
            @Override
            public void onResult(Map<String, String> payResultJson) {
                WritableMap result = Arguments.createMap();
                // The callback fires once per SDK result and carries the result map as one JSON
                // string, so JavaScript must parse result itself.
                result.putString("result",JSONObject.toJSONString(payResultJson));
                callback.invoke(result);
            }
        },true);
    }

    @ReactMethod
    public void payLater(ReadableMap params,final Callback callback){
        String appid=params.getString("appid");
        String partnerid=params.getString("partnerid");
        String payscoreApplyToken=params.getString("payscoreApplyToken");
        String packageValue=params.getString("package");
        String noncestr=params.getString("noncestr");
        String timestamp=params.getString("timestamp");
        String sign=params.getString("sign");
        Map<String, String> payParams = new HashMap<>();
        payParams.put("appid",appid);
        payParams.put("partnerid",partnerid);
        payParams.put("payscore_apply_token",payscoreApplyToken);
        payParams.put("package",packageValue);
        payParams.put("noncestr",noncestr);
        payParams.put("timestamp",timestamp);
        payParams.put("sign",sign);
        DyPay dyPay =new DyPay(mContext.getCurrentActivity());
        dyPay.pay(payParams,new IDyPayResultCallback(){
            @Override
            public void onResult(Map<String, String> payResultJson) {
                WritableMap result = Arguments.createMap();
                result.putString("result",JSONObject.toJSONString(payResultJson));
                callback.invoke(result);
            }
        },true);
    }
}
