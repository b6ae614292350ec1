// Part of the WindMill SDK stand-in: what reward, interstitial and splash ads share. load asks
// WindMillAd whether the placement loads and reports it on the main thread; show puts the
// placeholder into the given parent and reports it; a tap on it is a click, "关闭" closes it.
package com.velrilio.sdk;

import android.view.ViewGroup;

import com.velrilio.sdk.models.AdInfo;

public abstract class StandInAd {
    private final WMAdRequest request;
    private final String adType;
    private final int adTypeCode;
    private final String word;
    private final int color;
    private AdInfo adInfo;
    private boolean ready;
    private StandInAdView shown;

    protected StandInAd(WMAdRequest request, String adType, int adTypeCode, String word, int color) {
        this.request = request;
        this.adType = adType;
        this.adTypeCode = adTypeCode;
        this.word = word;
        this.color = color;
    }

    protected void load() {
        WindMillAd.sharedAds().handler().post(() -> {
            WindMillError error = WindMillAd.sharedAds().loadError(request.getPlacementId(), adType);
            if (error != null) {
                onLoadError(error, request.getPlacementId());
                return;
            }
            adInfo = new AdInfo(request.getPlacementId(), adTypeCode, request.getUserId());
            ready = true;
            onLoaded(request.getPlacementId());
        });
    }

    public boolean isReady() {
        return ready;
    }

    protected void show(ViewGroup parent) {
        if (!ready) {
            onShowError(new WindMillError(600004, "ad not ready"), request.getPlacementId());
            return;
        }
        ready = false;
        final AdInfo info = adInfo;
        shown = new StandInAdView(parent.getContext(), word, color, () -> onClicked(info), () -> {
            removeShown();
            onClosed(info, request.getUserId());
        });
        parent.addView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onShown(info);
    }

    public void destroy() {
        ready = false;
        removeShown();
    }

    private void removeShown() {
        if (shown != null && shown.getParent() != null) ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
    }

    protected abstract void onLoaded(String placementId);

    protected abstract void onLoadError(WindMillError error, String placementId);

    protected abstract void onShown(AdInfo adInfo);

    protected abstract void onShowError(WindMillError error, String placementId);

    protected abstract void onClicked(AdInfo adInfo);

    protected abstract void onClosed(AdInfo adInfo, String userId);
}
