/*
 * Manages interstitial ads for JS by keeping one SDK ad object and at most one pending load
 * promise per caller-chosen instance id. create builds the ad with its request and a listener
 * bound to the id; loadAd, showAd and isReady then look the ad up, and destroy removes it. Every
 * load promise resolves with null, so load results and later show, click, complete and close
 * activity reach JS only as events the dispatcher sends under that id.
 */
package com.velrilio.reactnative.ads;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.reactnative.callback.WindMillSdkCallbackPayloads;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.interstitial.WMInterstitialAdListener;
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装 Interstitial 广告业务：创建 / 加载 / 展示 / 销毁 / 是否就绪。
 */
public final class WindMillSdkInterstitialHelper {
    private final WindMillSdkCallbackDispatcher callbackDispatcher;

    private final HashMap<String, WMInterstitialAd> adPool = new HashMap<>();
    private final HashMap<String, Promise> loadPromises = new HashMap<>();

    public WindMillSdkInterstitialHelper(WindMillSdkCallbackDispatcher dispatcher) {
        this.callbackDispatcher = dispatcher;
    }

    public void create(String instanceId, Activity activity, String placementId, String userId,
                       Map<String, Object> options) {
        // The options reach the request unchanged, null included. The request is handed to the ad
        // object rather than stored, and a repeated id replaces the earlier ad in the pool.
        WMInterstitialAdRequest request = new WMInterstitialAdRequest(placementId, userId, options);
        WMInterstitialAd interstitialAd = new WMInterstitialAd(activity, request);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListenerImpl(instanceId));
        adPool.put(instanceId, interstitialAd);
    }

    /**
     * An unknown id resolves at once with null. Otherwise any earlier pending promise for the id
     * is resolved and replaced, so only the newest caller waits for the callbacks.
     */
    public void loadAd(String instanceId, Promise promise) {
        WMInterstitialAd interstitialAd = adPool.get(instanceId);
        if (interstitialAd == null) {
            promise.resolve(null);
            return;
        }
        Promise previous = loadPromises.put(instanceId, promise);
        if (previous != null) previous.resolve(null);
        interstitialAd.loadAd();
    }

    /**
     * This is ignored for ids with no ad. The show result comes back as onAdShow, onAdShowError,
     * onAdComplete and onAdClose events, not as a return value.
     */
    public void showAd(String instanceId, Activity activity, HashMap<String, String> options) {
        WMInterstitialAd interstitialAd = adPool.get(instanceId);
        if (interstitialAd != null) {
            interstitialAd.showAd(activity, options);
        }
    }

    public boolean isReady(String instanceId) {
        WMInterstitialAd interstitialAd = adPool.get(instanceId);
        return interstitialAd != null && interstitialAd.isReady();
    }

    /**
     * The waiting promise is resolved before removal so the JS caller is not left pending. The SDK
     * destroy is then handed to the UI thread after the id has left both maps.
     */
    public void destroy(String instanceId) {
        Promise pending = loadPromises.remove(instanceId);
        if (pending != null) {
            pending.resolve(null);
        }
        WMInterstitialAd interstitialAd = adPool.remove(instanceId);
        final WMInterstitialAd finalAd = interstitialAd;
        if (finalAd != null) {
            UiThreadUtil.runOnUiThread(finalAd::destroy);
        }
    }

    /**
     * Returns true from create until destroy, whether or not an ad has loaded.
     */
    public boolean hasAd(String instanceId) {
        return adPool.containsKey(instanceId);
    }

    /**
     * Interstitial 广告生命周期监听器。
     */
    private class InterstitialAdListenerImpl implements WMInterstitialAdListener {
        private final String instanceId;

        InterstitialAdListenerImpl(String instanceId) {
            this.instanceId = instanceId;
        }

        @Override
        public void onInterstitialAdLoadSuccess(String placementId) {
            // Removing the promise means it resolves once; a later callback or destroy for the
            // same id finds nothing to resolve.
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadSuccess",
                    WindMillSdkCallbackPayloads.adLoadSuccess(placementId));
        }

        @Override
        public void onInterstitialAdLoadError(WindMillError error, String placementId) {
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadError",
                    WindMillSdkCallbackPayloads.adLoadError(error, placementId));
        }

        @Override
        public void onInterstitialAdPlayStart(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdShow",
                    WindMillSdkCallbackPayloads.adPlayStart(adInfo));
        }

        @Override
        public void onInterstitialAdPlayError(WindMillError error, String placementId) {
            // A failed show is reported as onAdShowError with its own payload builder, separate
            // from load errors, and leaves the load promise alone.
            callbackDispatcher.sendAdEvent(instanceId, "onAdShowError",
                    WindMillSdkCallbackPayloads.adPlayError(error, placementId));
        }

        @Override
        public void onInterstitialAdPlayEnd(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdComplete",
                    WindMillSdkCallbackPayloads.adPlayEnd(adInfo));
        }

        @Override
        public void onInterstitialAdClicked(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdClick",
                    WindMillSdkCallbackPayloads.adClicked(adInfo));
        }

        @Override
        public void onInterstitialAdClosed(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdClose",
                    WindMillSdkCallbackPayloads.adClosed(adInfo));
        }
    }
}
