// Stand-in for the WindMill SDK's native ad load listener.
package com.velrilio.sdk.natives;

import com.velrilio.sdk.WindMillError;

import java.util.List;

public interface WMNativeAdLoadListener {
    void onFeedAdLoad(List<WMNativeAdData> ads, String placementId);

    void onError(WindMillError error, String placementId);
}
