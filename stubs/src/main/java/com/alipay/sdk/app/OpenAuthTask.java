// Stand-in for the Alipay SDK's OpenAuthTask (not served; the Alipay app is not on this host): it
// answers at once that the user did not complete the authorisation (6001, user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class OpenAuthTask {
    public enum BizType {
        Deduct
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bizData);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> bizParams, Callback callback, boolean isShowLoading) {
        Log.i("OpenAuthTask", "execute " + scheme + " " + bizType + " " + bizParams);
        callback.onResult(6001, "用户取消", new Bundle());
    }
}
