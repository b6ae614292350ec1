/*
 * Drives rewarded video ads for JS, keeping one SDK ad object and one pending load promise per
 * caller-chosen instance id. create builds the ad with its request and a listener bound to the id;
 * loadAd, showAd and isReady look the ad up. destroy resolves any waiting promise, removes the id
 * and destroys the ad on the UI thread. Load promises resolve with null in every case, so the load
 * outcome, playback, clicks, rewards and closing all reach JS as events through the dispatcher.
 */
package com.velrilio.reactnative.ads;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.reactnative.callback.WindMillSdkCallbackPayloads;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.reward.WMRewardAdListener;
import com.velrilio.sdk.reward.WMRewardAdRequest;
import com.velrilio.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装激励广告（RewardVideo）业务：创建 / 加载 / 展示 / 是否就绪 / 销毁。
 */
public final class WindMillSdkRewardHelper {
    private final WindMillSdkCallbackDispatcher callbackDispatcher;

    private final HashMap<String, WMRewardAd> adPool = new HashMap<>();
    private final HashMap<String, Promise> loadPromises = new HashMap<>();

    public WindMillSdkRewardHelper(WindMillSdkCallbackDispatcher dispatcher) {
        this.callbackDispatcher = dispatcher;
    }

    public void create(String instanceId, Activity activity, String placementId, String userId,
                       Map<String, Object> options) {
        // The options go to the request as given, null included. A second create with the same id
        // replaces the stored ad.
        WMRewardAdRequest request = new WMRewardAdRequest(placementId, userId, options);
        WMRewardAd rewardAd = new WMRewardAd(activity, request);
        rewardAd.setRewardAdListener(new RewardAdListenerImpl(instanceId));
        adPool.put(instanceId, rewardAd);
    }

    /**
     * An unknown id resolves with null at once. Otherwise the promise waits for a load success or
     * error callback, or for destroy.
     */
    public void loadAd(String instanceId, Promise promise) {
        WMRewardAd rewardAd = adPool.get(instanceId);
        if (rewardAd == null) {
            promise.resolve(null);
            return;
        }
        loadPromises.put(instanceId, promise);
        rewardAd.loadAd();
    }

    /**
     * Nothing happens for ids without an ad. Whether the show worked is learned from the onAdShow
     * or onAdShowError events.
     */
    public void showAd(String instanceId, Activity activity, HashMap<String, String> options) {
        WMRewardAd rewardAd = adPool.get(instanceId);
        if (rewardAd != null) {
            rewardAd.showAd(activity, options);
        }
    }

    /**
     * Returns false for unknown ids and for ads the SDK reports as not ready, so callers can check
     * before calling showAd.
     */
    public boolean isReady(String instanceId) {
        WMRewardAd rewardAd = adPool.get(instanceId);
        return rewardAd != null && rewardAd.isReady();
    }

    public void destroy(String instanceId) {
        Promise pending = loadPromises.remove(instanceId);
        if (pending != null) {
            pending.resolve(null);
        }
        WMRewardAd rewardAd = adPool.remove(instanceId);
        final WMRewardAd finalAd = rewardAd;
        if (finalAd != null) {
            UiThreadUtil.runOnUiThread(finalAd::destroy);
        }
    }

    /**
     * Returns true from create until destroy, even if no ad has loaded yet.
     */
    public boolean hasAd(String instanceId) {
        return adPool.containsKey(instanceId);
    }

    /**
     * Reward 广告生命周期监听器；于 onVideoRewarded 时额外分发 onAdReward 事件。
     */
    private class RewardAdListenerImpl implements WMRewardAdListener {
        private final String instanceId;

        RewardAdListenerImpl(String instanceId) {
            this.instanceId = instanceId;
        }

        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            // Removing the promise ensures it resolves once; destroy or a later callback then
            // finds nothing.
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadSuccess",
                    WindMillSdkCallbackPayloads.adLoadSuccess(placementId));
        }

        @Override
        public void onVideoAdLoadError(WindMillError error, String placementId) {
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadError",
                    WindMillSdkCallbackPayloads.adLoadError(error, placementId));
        }

        @Override
        public void onVideoAdPlayStart(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdShow",
                    WindMillSdkCallbackPayloads.adPlayStart(adInfo));
        }

        @Override
        public void onVideoAdPlayError(WindMillError error, String placementId) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdShowError",
                    WindMillSdkCallbackPayloads.adPlayError(error, placementId));
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdComplete",
                    WindMillSdkCallbackPayloads.adPlayEnd(adInfo));
        }

        @Override
        public void onVideoAdClicked(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdClick",
                    WindMillSdkCallbackPayloads.adClicked(adInfo));
        }

        @Override
        public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
            // A reward has its own event, with a payload built from both the ad info and the
            // reward info, separate from onAdComplete and onAdClose.
            callbackDispatcher.sendAdEvent(instanceId, "onAdReward",
                    WindMillSdkCallbackPayloads.rewarded(adInfo, rewardInfo));
        }

        @Override
        public void onVideoAdClosed(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdClose",
                    WindMillSdkCallbackPayloads.adClosed(adInfo));
        }
    }
}
