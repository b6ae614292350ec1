// Stand-in for the WindMill SDK's reward video request.
package com.velrilio.sdk.reward;

import com.velrilio.sdk.WMAdRequest;

import java.util.Map;

public class WMRewardAdRequest extends WMAdRequest {
    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
