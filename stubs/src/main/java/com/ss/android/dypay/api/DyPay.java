// Stand-in for the Douyin Pay SDK (not served; no Douyin app is on this host): the app is not
// usable, and a payment takes the request the app built and answers that the user did not pay
// (code 2, cancelled).
package com.ss.android.dypay.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DyPay {
    public DyPay(Activity activity) {
    }

    public boolean isDypayAppUsable(Context context) {
        return false;
    }

    public void pay(Map<String, String> payInfo, IDyPayResultCallback callback, boolean isShowLoading) {
        Log.i("DyPay", "pay " + payInfo);
        Map<String, String> result = new HashMap<>();
        result.put("code", "2");
        result.put("msg", "用户取消");
        callback.onResult(result);
    }
}
