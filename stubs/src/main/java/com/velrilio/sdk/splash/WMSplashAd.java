// Stand-in for the WindMill SDK's splash ad: shown into the container given until closed.
package com.velrilio.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.velrilio.sdk.StandInAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

public class WMSplashAd extends StandInAd {
    private WMSplashAdListener listener;

    public WMSplashAd(Activity activity, WMSplashAdRequest request) {
        super(request, "splash", 2, "开屏广告", Color.rgb(0xC6, 0x28, 0x28));
    }

    public void setSplashAdListener(WMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is fetched in this stub, unlike the SDK, which requests the splash over the network.
     */
    public void loadAdOnly() {
        load();
    }

    public void showAd(ViewGroup container) {
        show(container);
    }

    @Override protected void onLoaded(String placementId) { listener.onSplashAdSuccessLoad(placementId); }

    @Override protected void onLoadError(WindMillError error, String placementId) { listener.onSplashAdFailToLoad(error, placementId); }

    @Override protected void onShown(AdInfo adInfo) { listener.onSplashAdSuccessPresent(adInfo); }

    @Override protected void onShowError(WindMillError error, String placementId) { listener.onSplashAdFailToPresent(error, placementId); }

    @Override protected void onClicked(AdInfo adInfo) { listener.onSplashAdClicked(adInfo); }

    @Override protected void onClosed(AdInfo adInfo, String userId) { listener.onSplashClosed(adInfo); }
}
