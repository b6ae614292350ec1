// Stand-in for the Baidu speech demo's setup check: it checks that the recognition parameters carry
// an app id, key and secret, and reports to the handler (what 100, obj this).
package com.baidu.aip.asrwakeup3.core.mini;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class AutoCheck {
    private final Handler handler;
    private String errorMessage = "";

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.handler = handler;
    }

    public void checkAsr(Map<String, Object> params) {
        StringBuilder errors = new StringBuilder();
        for (String key : new String[] {"appid", "key", "secret"}) {
            Object value = params.get(key);
            if (value == null || value.toString().isEmpty()) errors.append(key).append(" 未设置; ");
        }
        errorMessage = errors.length() == 0 ? "检查通过" : errors.toString();
        handler.sendMessage(Message.obtain(handler, 100, this));
    }

    public String obtainErrorMessage() {
        return errorMessage;
    }
}
