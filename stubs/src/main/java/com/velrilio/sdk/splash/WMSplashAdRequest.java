// Stand-in for the WindMill SDK's splash request.
package com.velrilio.sdk.splash;

import com.velrilio.sdk.WMAdRequest;

import java.util.Map;

public class WMSplashAdRequest extends WMAdRequest {
    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
