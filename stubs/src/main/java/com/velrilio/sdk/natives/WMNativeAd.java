// Stand-in for the WindMill SDK's native ad loader: count ads of the placement, or an error.
package com.velrilio.sdk.natives;

import android.app.Activity;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {
    private final Activity activity;
    private final WMNativeAdRequest request;
    private WMNativeAdLoadListener listener;

    public WMNativeAd(Activity activity, WMNativeAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setNativeAdLoadListener(WMNativeAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly count ads are built locally with no request in this stub, unlike the SDK, which
     * fetches them over the network.
     */
    public void loadAd(int count) {
        WindMillAd.sharedAds().handler().post(() -> {
            WindMillError error = WindMillAd.sharedAds().loadError(request.getPlacementId(), "native");
            if (error != null) {
                listener.onError(error, request.getPlacementId());
                return;
            }
            List<WMNativeAdData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new WMNativeAdData(activity, request.getPlacementId(), request.getUserId(), i,
                        WindMillAd.sharedAds().isExpress(request.getPlacementId())));
            }
            listener.onFeedAdLoad(ads, request.getPlacementId());
        });
    }

    public void destroy() {
    }
}
