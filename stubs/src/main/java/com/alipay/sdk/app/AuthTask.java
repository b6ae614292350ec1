// Stand-in for the Alipay SDK's AuthTask (not served; no Alipay app is on this host): it takes the
// auth info the app built and answers that the user did not authorise (resultStatus 6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Log.i("AuthTask", "authV2 " + authInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
