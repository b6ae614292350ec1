// Stand-in for the WindMill SDK's interstitial: shown over the activity until closed.
package com.velrilio.sdk.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.velrilio.sdk.StandInAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd extends StandInAd {
    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super(request, "interstitial", 4, "插屏广告", Color.rgb(0x00, 0x69, 0x5C));
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is fetched in this stub: StandInAd loads it locally, unlike the SDK, which requests it
     * over the network.
     */
    public void loadAd() {
        load();
    }

    public void showAd(Activity activity, HashMap<String, String> options) {
        show((ViewGroup) activity.getWindow().getDecorView());
    }

    @Override protected void onLoaded(String placementId) { listener.onInterstitialAdLoadSuccess(placementId); }

    @Override protected void onLoadError(WindMillError error, String placementId) { listener.onInterstitialAdLoadError(error, placementId); }

    @Override protected void onShown(AdInfo adInfo) { listener.onInterstitialAdPlayStart(adInfo); }

    @Override protected void onShowError(WindMillError error, String placementId) { listener.onInterstitialAdPlayError(error, placementId); }

    @Override protected void onClicked(AdInfo adInfo) { listener.onInterstitialAdClicked(adInfo); }

    @Override
    protected void onClosed(AdInfo adInfo, String userId) {
        listener.onInterstitialAdPlayEnd(adInfo);
        listener.onInterstitialAdClosed(adInfo);
    }
}
