// Stand-in for the WindMill SDK's reward video: shown over the activity; closing it ends the video
// and rewards the user.
package com.velrilio.sdk.reward;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.velrilio.sdk.StandInAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd extends StandInAd {
    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super(request, "reward", 1, "激励视频广告", Color.rgb(0x6A, 0x1B, 0x9A));
    }

    public void setRewardAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load();
    }

    public void showAd(Activity activity, HashMap<String, String> options) {
        show((ViewGroup) activity.getWindow().getDecorView());
    }

    @Override protected void onLoaded(String placementId) { listener.onVideoAdLoadSuccess(placementId); }

    @Override protected void onLoadError(WindMillError error, String placementId) { listener.onVideoAdLoadError(error, placementId); }

    @Override protected void onShown(AdInfo adInfo) { listener.onVideoAdPlayStart(adInfo); }

    @Override protected void onShowError(WindMillError error, String placementId) { listener.onVideoAdPlayError(error, placementId); }

    @Override protected void onClicked(AdInfo adInfo) { listener.onVideoAdClicked(adInfo); }

    /**
     * Every close ends play and rewards the user in this stub, unlike the SDK, which rewards only
     * when its reward condition is met.
     */
    @Override
    protected void onClosed(AdInfo adInfo, String userId) {
        listener.onVideoAdPlayEnd(adInfo);
        listener.onVideoRewarded(adInfo, new WMRewardInfo(userId));
        listener.onVideoAdClosed(adInfo);
    }
}
