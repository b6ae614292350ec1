// Stand-in for the WindMill SDK's banner view: a loaded banner shows its placeholder inside this
// view, reports it shown once on screen, a tap as a click, and "关闭" as closed.
package com.velrilio.sdk.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.velrilio.sdk.StandInAdView;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

public class WMBannerView extends FrameLayout {
    private WMBannerAdListener listener;
    private AdInfo adInfo;
    private boolean autoAnimation = true;

    public WMBannerView(Activity activity) {
        super(activity);
    }

    public void setBannerAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is fetched in this stub: WindMillAd's loadError decides the outcome, unlike the SDK,
     * which requests the banner over the network.
     */
    public void loadAd(WMBannerAdRequest request) {
        WindMillAd.sharedAds().handler().post(() -> {
            WindMillError error = WindMillAd.sharedAds().loadError(request.getPlacementId(), "banner");
            if (error != null) {
                listener.onAdLoadError(error, request.getPlacementId());
                return;
            }
            final AdInfo info = new AdInfo(request.getPlacementId(), 7, request.getUserId());
            adInfo = info;
            removeAllViews();
            addView(new StandInAdView(getContext(), "横幅广告", Color.rgb(0x15, 0x65, 0xC0), () -> listener.onAdClicked(info), () -> {
                removeAllViews();
                adInfo = null;
                listener.onAdClosed(info);
            }), new LayoutParams(dimension(request, "ad_key_width"), dimension(request, "ad_key_height")));
            // Nothing in this stub refreshes the banner, so onAdAutoRefreshed and
            // onAdAutoRefreshFail never fire, unlike the SDK's banner, which refreshes itself.
            listener.onAdLoadSuccess(request.getPlacementId());
            if (isAttachedToWindow()) listener.onAdShown(info);
        });
    }

    private static int dimension(WMBannerAdRequest request, String key) {
        Object value = request.getOptions().get(key);
        return value instanceof Integer ? (Integer) value : LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adInfo != null) listener.onAdShown(adInfo);
    }

    public boolean isReady() {
        return adInfo != null;
    }

    public void setAutoAnimation(boolean autoAnimation) {
        this.autoAnimation = autoAnimation;
    }

    public void destroy() {
        removeAllViews();
        adInfo = null;
    }
}
