/*
 * Keeps banner views, their load requests, requested sizes and pending load promises in maps keyed
 * by an instance id chosen by the caller, so several banners can exist at once. create must run
 * before loadAd, isReady, setAnimated or getBannerView act on an id, and destroy clears every map
 * for it. Load promises always resolve with null: when the id is unknown, when a newer call
 * replaces them, on success, on failure and on destroy. The load outcome therefore reaches JS only
 * through the onAdLoadSuccess and onAdLoadError events that the per-instance listener sends to the
 * dispatcher.
 */
package com.velrilio.reactnative.ads;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.reactnative.callback.WindMillSdkCallbackPayloads;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.banner.WMBannerAdListener;
import com.velrilio.sdk.banner.WMBannerAdRequest;
import com.velrilio.sdk.banner.WMBannerView;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装 Banner 广告业务：创建 / 加载 / 自动动画 / 销毁 / 是否就绪。
 */
public final class WindMillSdkBannerHelper {
    private final WindMillSdkCallbackDispatcher callbackDispatcher;

    private final HashMap<String, WMBannerView> adPool = new HashMap<>();
    private final HashMap<String, WMBannerAdRequest> requestPool = new HashMap<>();
    private final HashMap<String, Promise> loadPromises = new HashMap<>();
    /**
     * Holds the width and height exactly as passed to create, including zero or negative values
     * that were kept out of the request options. These values are read back only to fill the
     * load-success payload.
     */
    private final HashMap<String, int[]> adSizePool = new HashMap<>();

    public WindMillSdkBannerHelper(WindMillSdkCallbackDispatcher dispatcher) {
        this.callbackDispatcher = dispatcher;
    }

    /**
     * Builds the request and view but starts no load. Only positive dimensions go into the
     * options, so width 320 and height 0 put just ad_key_width = 320 into the request, while the
     * size entry records {320, 0}.
     */
    public void create(String instanceId, Activity activity, String placementId, String userId,
                       Map<String, Object> options, int width, int height) {
        Map<String, Object> mutableOptions = options != null ? options : new HashMap<>();
        if (width > 0) {
            mutableOptions.put("ad_key_width", width);
        }
        if (height > 0) {
            mutableOptions.put("ad_key_height", height);
        }
        WMBannerAdRequest request = new WMBannerAdRequest(placementId, userId, mutableOptions);
        WMBannerView bannerView = new WMBannerView(activity);
        bannerView.setBannerAdListener(new BannerAdListenerImpl(instanceId));
        requestPool.put(instanceId, request);
        adPool.put(instanceId, bannerView);
        adSizePool.put(instanceId, new int[]{width, height});
    }

    /**
     * For an id with no view or request, this resolves at once with null. Otherwise the promise
     * stays stored until a load callback or destroy resolves it.
     */
    public void loadAd(String instanceId, Promise promise) {
        WMBannerView bannerView = adPool.get(instanceId);
        WMBannerAdRequest request = requestPool.get(instanceId);
        if (bannerView == null || request == null) {
            promise.resolve(null);
            return;
        }
        // Only one promise is kept per instance; a newer call resolves the stored one and takes
        // its place.
        Promise previous = loadPromises.put(instanceId, promise);
        if (previous != null) previous.resolve(null);
        bannerView.loadAd(request);
    }

    public WMBannerView getBannerView(String instanceId) {
        return adPool.get(instanceId);
    }

    public boolean isReady(String instanceId) {
        WMBannerView bannerView = adPool.get(instanceId);
        return bannerView != null && bannerView.isReady();
    }

    public void destroy(String instanceId) {
        Promise pending = loadPromises.remove(instanceId);
        if (pending != null) {
            pending.resolve(null);
        }
        WMBannerView bannerView = adPool.remove(instanceId);
        requestPool.remove(instanceId);
        adSizePool.remove(instanceId);
        final WMBannerView finalBanner = bannerView;
        if (finalBanner != null) {
            // The view's destroy is handed to the UI thread, which owns Android views. The maps
            // are already cleared by then, so a callback that arrives later finds no promise and
            // no stored size.
            UiThreadUtil.runOnUiThread(finalBanner::destroy);
        }
    }

    public void setAnimated(String instanceId, boolean animated) {
        WMBannerView bannerView = adPool.get(instanceId);
        if (bannerView != null) {
            bannerView.setAutoAnimation(animated);
        }
    }

    /**
     * Reports only that create ran and destroy has not removed the id, not whether an ad has
     * loaded; isReady answers that.
     */
    public boolean hasAd(String instanceId) {
        return adPool.containsKey(instanceId);
    }

    /**
     * Banner 广告生命周期监听器。
     */
    private class BannerAdListenerImpl implements WMBannerAdListener {
        private final String instanceId;

        BannerAdListenerImpl(String instanceId) {
            this.instanceId = instanceId;
        }

        @Override
        public void onAdLoadSuccess(String placementId) {
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            // The sizes come from create, not from the loaded ad. After destroy the entry is gone,
            // so both values fall back to 0.
            int[] sizes = adSizePool.get(instanceId);
            int width = sizes != null ? sizes[0] : 0;
            int height = sizes != null ? sizes[1] : 0;
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadSuccess",
                    WindMillSdkCallbackPayloads.bannerAdLoadSuccess(placementId, width, height));
        }

        @Override
        public void onAdLoadError(WindMillError error, String placementId) {
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadError",
                    WindMillSdkCallbackPayloads.adLoadError(error, placementId));
        }

        @Override
        public void onAdShown(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdShow",
                    WindMillSdkCallbackPayloads.adPlayStart(adInfo));
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdClick",
                    WindMillSdkCallbackPayloads.adClicked(adInfo));
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdClose",
                    WindMillSdkCallbackPayloads.adClosed(adInfo));
        }

        @Override
        public void onAdAutoRefreshed(AdInfo adInfo) {
            // An auto refresh reuses the play-start payload built from the supplied ad info, and
            // unlike a first load it touches no promise.
            callbackDispatcher.sendAdEvent(instanceId, "onAdAutoRefreshed",
                    WindMillSdkCallbackPayloads.adPlayStart(adInfo));
        }

        @Override
        public void onAdAutoRefreshFail(WindMillError error, String placementId) {
            // A refresh failure gets the same payload shape as a load error but its own event
            // name, and leaves any waiting load promise untouched.
            callbackDispatcher.sendAdEvent(instanceId, "onAdAutoRefreshFail",
                    WindMillSdkCallbackPayloads.adLoadError(error, placementId));
        }
    }
}
