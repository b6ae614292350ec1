// Stand-in for the Douyin Pay SDK's result callback (the SDK is not served here).
package com.ss.android.dypay.api;

import java.util.Map;

public interface IDyPayResultCallback {
    void onResult(Map<String, String> payResultJson);
}
