// Stand-in for the WindMill SDK's native ad request.
package com.velrilio.sdk.natives;

import com.velrilio.sdk.WMAdRequest;

import java.util.Map;

public class WMNativeAdRequest extends WMAdRequest {
    public WMNativeAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
