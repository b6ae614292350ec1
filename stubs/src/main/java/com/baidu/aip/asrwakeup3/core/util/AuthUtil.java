// Stand-in for the Baidu speech demo's credentials class (the developer's app id, API key and
// secret key go here; none is invented, so they stay placeholders).
package com.baidu.aip.asrwakeup3.core.util;

import java.util.HashMap;
import java.util.Map;

public class AuthUtil {
    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static String getAk() {
        return "YOUR_API_KEY";
    }

    public static String getSk() {
        return "YOUR_SECRET_KEY";
    }

    public static Map<String, Object> getParam() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", getAppId());
        params.put("key", getAk());
        params.put("secret", getSk());
        return params;
    }
}
