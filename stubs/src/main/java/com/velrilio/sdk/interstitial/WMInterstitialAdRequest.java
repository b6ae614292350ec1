// Stand-in for the WindMill SDK's interstitial request.
package com.velrilio.sdk.interstitial;

import com.velrilio.sdk.WMAdRequest;

import java.util.Map;

public class WMInterstitialAdRequest extends WMAdRequest {
    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
